/*
 * Checks the walk over a sprite group that the game's handlers use. While groupLocks[12] is
 * raised, the walk skips the -1 slot left by a removed sprite. A sprite added during the walk
 * joins the group, but that walk does not visit it. A later world.update then settles the group.
 * The data files and the screen are built only when no earlier test of the process has built them.
 */
package app.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.Actor;
import app.core.GameData;
import app.core.IntList;
import platforms.Android.SolonGame;

@RunWith(RobolectricTestRunner.class)
public class GroupWalkTest {

	@Test
	public void walkSkipsVacantSlotsAndSeesChangesOnlyAfterIt() {
		if (GameData.levels == null)
			Robolectric.buildActivity(SolonGame.class).create(); // loads the data files
		if (HeartsGameScreen.instance == null)
			HeartsGameScreen.init(null); // no view: nothing here draws
		SpriteWorld world = HeartsGameScreen.instance.gameWorld;
		// clearAll followed by update(0) leaves group 12 with only this test's sprites, so the
		// counts asserted below hold.
		world.clearAll();
		world.update(0);
		// spriteFlags is static and shared with other tests, so the entry is saved here and
		// restored in finally.
		int savedFlags = SpriteWorld.spriteFlags[12];
		SpriteWorld.spriteFlags[12] = 2; // members join group 12
		try {
			short[] member = { 12 };
			int a = world.addSprite(Actor.create(member));
			int b = world.addSprite(Actor.create(member));
			int c = world.addSprite(Actor.create(member));
			// Marking b and then removing the marked sprites leaves b's slot vacant (-1) between a
			// and c.
			world.markForRemoval(b);
			world.removeMarked();

			// the walk as the game's handlers write it, adding a member on its first step
			int[] seen = new int[3];
			int visits = 0;
			int added = -1;
			IntList group = SpriteWorld.groups[12];
			// With the lock raised, the walk sees only a and c, even though the sprite added on
			// its first step is already reported as a member.
			SpriteWorld.groupLocks[12]++;
			for (int i = 0; i < group.size; i++) {
				if (group.values[i] != -1) {
					seen[visits++] = group.values[i];
					if (added == -1)
						added = world.addSprite(Actor.create(member));
				}
			}
			SpriteWorld.groupLocks[12]--;
			// The lock is clamped at 0, so an unbalanced decrement never leaves it negative.
			if (SpriteWorld.groupLocks[12] < 0)
				SpriteWorld.groupLocks[12] = 0;

			assertArrayEquals(new int[] { a, c }, Arrays.copyOf(seen, visits));
			assertTrue(SpriteWorld.groups[12].contains(added));
			world.update(0);
			// After the update there are three slots for a, c and the added sprite, so b's vacant
			// slot is gone.
			assertEquals(3, SpriteWorld.groups[12].size);
		} finally {
			SpriteWorld.spriteFlags[12] = savedFlags;
		}
	}
}
