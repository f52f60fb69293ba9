package app.core;

import app.engine.HeartsGameScreen;
import app.engine.SpriteWorld;
import app.timer.TimerEvent;
import platforms.Android.SolonGame;
import platforms.engine.ResourceManager;

public final class GameFacade {
  private static final Object lock;

  /**
   * Two slots are allocated in the static block.
   */
  private static final Object buffer[];

  public static final boolean isNativeReady() {
    return ResourceManager.hasActiveMusic();
  }

  public static final void flushFrame() {
    ResourceManager.claimSlot(2, 0, false);
  }

  public static final void updateViewport(SpriteWorld context) {
    context.resetViewX();
  }

  public static final void finishViewport(SpriteWorld context) {
    context.resetViewY();
  }

  public static final void setViewportZoom(SpriteWorld context, int zoomLevel) {
    context.markTickable(zoomLevel);
    context.scheduleUpdate(zoomLevel);
  }

  public static final void setUnitX(Actor npc, int x) {
    // Only X changes; the Y read here is the current adjusted Y.
    npc.node.setPosition(x, npc.node.getY());
  }

  public static final void setUnitY(Actor npc, int y) {
    npc.node.setPositionY(y);
  }

  public static final void setUnitRelative(Actor npc, boolean enabled) {
    npc.node.setRelativeMode(enabled);
  }

  public static final void showUnit(SpriteWorld context, Actor npc) {
    context.setSpriteState(npc, 9, true, true);
  }

  public static final void showUnitAt(SpriteWorld context, Actor npc, int state) {
    context.setSpriteState(npc, state, false, false);
  }

  public static final void setUnitFrame(SpriteWorld context, Actor npc, int newFrame) {
    // The sprite is reinserted only when the scale really changes, sparing a needless reordering.
    if (npc.node.getScale() != newFrame) {
      npc.node.setScale(newFrame);
      context.reinsertSprite(npc);
    }
  }

  public static final void setUnitTarget(Actor npc, int x, int y) {
    npc.node.setPosition(x, y);
  }

  public static final void moveUnitBy(Actor npc, int x, int y) {
    // This hands x and y straight to onMove, so subclasses treat them as a move rather than an
    // absolute position.
    npc.node.onMove(x, y);
  }

  public static final void setUnitOffset(Actor npc, int x, int y) {
    npc.node.setDelta(x, y);
  }

  public static final void setOrigin(int tileX, int tileY) {
    // Tile coordinates are stored as 2880-unit multiples, e.g. tile 3 becomes 8640.
    HeartsGameScreen.instance.levelIndex = 2880 * tileX;
    HeartsGameScreen.instance.optionIndex = 2880 * tileY;
  }

  public static final void setOriginX(int left) {
    HeartsGameScreen.instance.textColor = left;
  }

  public static final void sendCommand(int p1, int p2, int antialias, boolean turbo) {
    // p2 goes in the upper 16 bits and p1 in the lower, so p1 must fit in 16 bits or it spills
    // into p2.
    ResourceManager.queueSound(p2 << 16 | p1, antialias, turbo, 0);
  }

  public static final void setMode(int status) {
    // Calling this while in the game state returns to the stored level and ignores status.
    if (HeartsGameScreen.instance.stateId == HeartsGameScreen.stateGame) {
      HeartsGameScreen.instance.stateId = HeartsGameScreen.instance.currentLevel;
    } else {
      HeartsGameScreen.instance.currentLevel = status;
      HeartsGameScreen.instance.previousLevel = HeartsGameScreen.instance.stateId;
      // Statuses 0 and 1 are used directly as state ids; 2 and above all map to the game state.
      if (status < 2) {
        HeartsGameScreen.instance.stateId = status;
      } else {
        HeartsGameScreen.instance.stateId = HeartsGameScreen.stateGame;
      }
    }
    // The screen for the chosen state is loaded every time, even when it is unchanged.
    HeartsGameScreen.instance.loadScreen(HeartsGameScreen.instance.stateId);
  }

  public static final void resetView() {
    HeartsGameScreen.setState(0);
  }

  public static final void addAction(int start, int objId, int eventId, int delay, boolean pendingRemoval) {
    HeartsGameScreen.instance.pendingTasks.addElement(new TimerEvent(start, objId, eventId, delay, pendingRemoval));
  }

  public static final void showMessage(String title) {
    SolonGame.instance.trackPage(title);
  }

  private GameFacade() {
  }

  static {
    lock = new Object();
    buffer = new Object[2];
  }
}
