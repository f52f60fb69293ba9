package app.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class PixelMaskTest {
	/**
	 * Alpha 0xff is solid; the other pixel, with alpha 0, counts as empty.
	 */
	private static final int SOLID = 0xff000000;

	/** Where the solid left pixel of a 2x1 frame lands under a rotation code. */
	private static boolean solidAt(int rotation, int x, int y) {
		// A frame 2 wide and 1 high with only the left pixel solid, tested against a solid 1x1 dot
		// at (x, y).
		PixelMask frame = new PixelMask(new int[] {SOLID, 0x00ffffff}, 2, 1, rotation);
		PixelMask dot = new PixelMask(new int[] {SOLID}, 1, 1, 0);
		return frame.overlaps(dot, x, y);
	}

	@Test
	public void solidPixelFollowsTheRotation() {
		assertTrue(solidAt(0, 0, 0));
		assertFalse(solidAt(0, 1, 0));
		assertTrue(solidAt(2, 1, 0));  // mirrored
		assertTrue(solidAt(3, 1, 0));  // 180 degrees
		assertTrue(solidAt(5, 0, 0));  // 90 degrees clockwise: left goes to the top
		assertFalse(solidAt(5, 0, 1));
		assertTrue(solidAt(6, 0, 1));  // 270 degrees: left goes to the bottom
	}

	@Test
	public void masksApartDoNotOverlap() {
		// (2, 0) is just right of the frame, (0, -1) just above it.
		assertFalse(solidAt(0, 2, 0));
		assertFalse(solidAt(0, 0, -1));
	}
}
