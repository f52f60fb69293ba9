/*
 * Abstract position and motion state for a sprite node. In relative mode, positions are stored
 * minus the SpriteWorld view and the view is added back when read. Per-axis speeds turn elapsed
 * ticks into whole-unit steps delivered through the subclass's onMove. computeCellOffsets derives
 * how far the position sits from the nearest cell boundary. reset clears everything for reuse.
 */
package app.core;

import app.engine.Display;
import app.engine.SpriteWorld;

public abstract class TickCounter {
  public abstract void onMove(int dx, int dy);

  protected final void setXBase(int x) {
    if (!this.relative) {
      // In relative mode x is stored minus the view, e.g. view 100 and x 150 store 50, so getX
      // returns 150 while the view is unchanged.
      this.xBase = x;
    } else {
      this.xBase = x - SpriteWorld.getViewX();
    }
  }

  protected final void setOffsets(int offsetX, int offsetY) {
    this.offsetY = offsetY;
    this.offsetX = offsetX;
  }

  // Converts elapsed ticks into whole-unit moves per axis, carrying the remainder to the next call.
  private final void accumulateTicks(long ticks) {
    long accumulatedY = 0L;
    if (getDy() != 0) {
      this.accY += ticks;
      // Speed is in units per 1000 ticks. For example, dy 3 with 500 ticks carried gives 1500, so
      // the unit moves 1 and keeps 500 / 3 = 166 ticks of carry. A negative dy gives a negative
      // move but the same positive carry.
      int accVal = (int) (this.accY * getDy());
      accumulatedY = (accVal / 1000);
      this.accY = (accVal % 1000) / getDy();
    } else {
      // A zero speed drops any carry, so motion that restarts begins from no leftover ticks.
      this.accY = 0L;
    }
    long accumulatedX = 0L;
    if (getDx() != 0) {
      this.accX += ticks;
      int accVal = (int) (this.accX * getDx());
      accumulatedX = (accVal / 1000);
      this.accX = (accVal % 1000) / getDx();
    } else {
      this.accX = 0L;
    }
    // onMove is called only when at least one axis has moved a whole unit.
    if (accumulatedX != 0L || accumulatedY != 0L) {
      onMove((int) accumulatedX, (int) accumulatedY);
    }
  }

  public final int getX() {
    return !this.relative ? this.xBase : (this.xBase + SpriteWorld.getViewX());
  }

  public final int getY() {
    return !this.relative ? this.yBase : (this.yBase + SpriteWorld.getViewY());
  }

  protected final void setRelative(boolean isRelative) {
    this.relative = isRelative;
  }

  public final int getXUnadjusted() {
    // Gives the position relative to the view: absolute positions have viewX subtracted, and
    // relative ones are already stored that way.
    return !this.relative ? (this.xBase - SpriteWorld.viewX) : this.xBase;
  }

  public final int getYUnadjusted() {
    return !this.relative ? (this.yBase - SpriteWorld.viewY) : this.yBase;
  }

  public final int getDepth() {
    return this.depth;
  }

  protected void setDepth(int depth) {
    this.depth = depth;
  }

  private void addTicks(long ticks) {
    accumulateTicks(ticks);
  }

  public final int getOffsetX() {
    return this.offsetX;
  }

  public final int getOffsetY() {
    return this.offsetY;
  }

  private int getDx() {
    return this.dx;
  }

  public final void clearDx() {
    this.dx = 0;
  }

  private int getDy() {
    return this.dy;
  }

  public final void clearDy() {
    this.dy = 0;
  }

  public final void setDelta(int dx, int dy) {
    this.dx = dx;
    this.dy = dy;
  }

  public final void advance(long ticks) {
    addTicks(ticks);
  }

  // Folds the position into a signed offset within one 2880-unit cell, scaled back to screen units.
  public final void computeCellOffsets() {
    // The result is the position's remainder in a 2880 cell, e.g. 3000 maps to 120 and -120 to
    // 2760, and a remainder above 1440 becomes the distance to the next cell.
    this.cellOffsetX = (int)(((long) getX() * Display.width * 2880L / 691200L % 2880L + 2880L) % 2880L);
    // A remainder above 1440 becomes the positive distance to the next cell. Otherwise the
    // remainder is negated, e.g. 120 becomes -120 and 2760 becomes 120.
    if (this.cellOffsetX > 1440) {
      this.cellOffsetX = 2880 - this.cellOffsetX;
    } else {
      this.cellOffsetX = -this.cellOffsetX;
    }
    // Divides out the width factor applied before the modulo, returning the offset to position
    // units.
    this.cellOffsetX = this.cellOffsetX * 691200 / Display.width / 2880;
    // The Y axis repeats the X steps, using the display height and 1152000.
    this.cellOffsetY = (int)(((long) getY() * Display.height * 2880L / 1152000L % 2880L + 2880L) % 2880L);
    if (this.cellOffsetY > 1440) {
      this.cellOffsetY = 2880 - this.cellOffsetY;
    } else {
      this.cellOffsetY = -this.cellOffsetY;
    }
    this.cellOffsetY = this.cellOffsetY * 1152000 / Display.height / 2880;
  }

  public TickCounter() {
    reset(false);
  }

  public final void reset(boolean isRelative) {
    // Clears position, speeds, carry and cell offsets before the mode is set, so a reused counter starts
    // from zero.
    this.offsetY = this.offsetX = this.dy = this.dx = this.depth = this.yBase = this.xBase = 0;
    this.accY = this.accX = 0L;
    setRelative(isRelative);
    this.cellOffsetX = 0;
    this.cellOffsetY = 0;
  }

  private int xBase;

  private int yBase;

  private int depth;

  private int offsetX;

  private int offsetY;

  private int dx;

  private int dy;

  private long accX;

  private long accY;

  private boolean relative;

  protected int cellOffsetX = 0;

  protected int cellOffsetY = 0;

  protected final void setYBase(int y) {
    if (!this.relative) {
      this.yBase = y;
    } else {
      this.yBase = y - SpriteWorld.getViewY();
    }
  }
}
