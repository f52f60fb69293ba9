/*
 * Calls SceneController.applyControl and SpriteWorld.resetViewX directly on a paused screen, in a
 * world built by hand. Raising spriteFlags puts the control (type 8), the wall (type 9) and the
 * pieces (type 10) into their groups, and finally restores the flags. The control's number in
 * GameData.values picks the direction: 5760 moves right and 8640 moves down.
 */
package app.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.RunningProgram;
import app.core.Actor;
import app.core.GameData;
import app.core.Routes;
import app.core.TimeScale;

public class MoveRuleTest extends RunningProgram {
	/**
	 * One grid cell, 20 reference units times 2880 (20 * 2880 = 57600), which matches the 20 x 20
	 * size that the pieces are created with.
	 */
	private static final int CELL = 57600;

	@Test
	public void aWallInFrontOfOnePieceHoldsTheWholeGroup() throws Exception {
		// once the resources are loaded the loop stops playing; the pieces below are the world's only sprites
		showScene(0);
		// The frame loop is paused, so only the calls below move the sprites between the
		// assertions.
		screen.pause();
		SpriteWorld world = screen.gameWorld;
		world.clearAll();
		world.update(0);
		int[] saved = { SpriteWorld.spriteFlags[8], SpriteWorld.spriteFlags[9], SpriteWorld.spriteFlags[10] };
		SpriteWorld.spriteFlags[8] = SpriteWorld.spriteFlags[9] = SpriteWorld.spriteFlags[10] = 2;
		try {
			int control = world.addSprite(Actor.create(new short[] { 8 }));
			// The pieces sit at columns 1 and 3 of row 1, and the wall at column 4, directly right
			// of the right piece.
			int left = world.addSprite(Actor.create(new short[] { 10 }, 20, 20, CELL, CELL, 0, null, false));
			int right = world.addSprite(Actor.create(new short[] { 10 }, 20, 20, 3 * CELL, CELL, 0, null, false));
			world.addSprite(Actor.create(new short[] { 9 }, 20, 20, 4 * CELL, CELL, 0, null, false));

			GameData.values.put(control, new Integer(5760)); // right: the wall is in the way
			// Moving right would put the right piece on the wall at 4 * CELL, so neither piece
			// moves, not even the left one, which has room.
			SceneController.applyControl(control);
			assertEquals(CELL, Routes.getX(world, left));
			assertEquals(3 * CELL, Routes.getX(world, right));

			GameData.values.put(control, new Integer(8640)); // down: free
			// Down is free, so both pieces go from y = CELL to y = 2 * CELL together.
			SceneController.applyControl(control);
			assertEquals(2 * CELL, Routes.getY(world, left));
			assertEquals(2 * CELL, Routes.getY(world, right));
		} finally {
			SpriteWorld.spriteFlags[8] = saved[0];
			SpriteWorld.spriteFlags[9] = saved[1];
			SpriteWorld.spriteFlags[10] = saved[2];
		}
	}

	@Test
	public void piecesAreLaidOutAgainWhenTheViewIsReset() throws Exception {
		showScene(0);
		screen.pause();
		SpriteWorld world = screen.gameWorld;
		world.clearAll();
		world.update(0);
		SpriteWorld.viewX = CELL; // the view one cell to the right
		try {
			int piece = world.addSprite(Actor.create(new short[] { 10 }, 20, 20, 2 * CELL, CELL, 0, null, false));
			// With viewX at CELL, a piece at world x 2 * CELL is drawn at the pixel x of CELL,
			// which is world x minus view x.
			assertEquals(TimeScale.toPixelsX(CELL, false), world.getSprite(piece).node.x());
			// After resetViewX the piece's node sits at the pixel x of 2 * CELL, as if there were
			// no view offset.
			world.resetViewX();
			assertEquals(TimeScale.toPixelsX(2 * CELL, false), world.getSprite(piece).node.x());
		} finally {
			// viewX is static, so it is set back to 0 for the tests that follow.
			SpriteWorld.viewX = 0;
		}
	}
}
