package app.core;

import static org.junit.Assert.assertEquals;

import app.engine.Display;

import org.junit.Test;

public class TickCounterTest {
	/** A position left of or above the screen folds into the nearest cell edge, as a positive one does. */
	@Test
	public void negativePositionFoldsToTheNearestCellEdge() {
		Display.width = 480;
		Display.height = 800;
		// Anonymous subclass with an empty onMove; only the offsets are checked.
		TickCounter counter = new TickCounter() {
			public void onMove(int newX, int newY) {
			}
		};
		counter.setXBase(-1000);
		counter.setYBase(-1000);
		counter.computeCellOffsets();
		// The same -440 on both axes, though width and height differ.
		assertEquals(-440, counter.cellOffsetX);
		assertEquals(-440, counter.cellOffsetY);
	}
}
