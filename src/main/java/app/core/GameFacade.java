/*
 * Static helpers that forward game commands to the engine. Per-unit calls act on an Actor's node
 * or pass through a SpriteWorld. World settings, mode changes and queued actions write fields of
 * the HeartsGameScreen singleton. Sound and click calls go to ResourceManager, and page tracking
 * goes to the Android game instance.
 */
package app.core;

import app.engine.HeartsGameScreen;
import app.engine.SpriteWorld;
import app.timer.TimerEvent;
import platforms.Android.SolonGame;
import platforms.engine.ResourceManager;

public final class GameFacade {
  private static final Object lock;

  private static final Object buffer[];

  public static final boolean isClickPlaying() {
    return ResourceManager.isClickPlaying();
  }

  public static final void prepareClick() {
    ResourceManager.claimSlot(2, 0, false);
  }

  public static final void resetViewX(SpriteWorld context) {
    context.resetViewX();
  }

  public static final void resetViewY(SpriteWorld context) {
    context.resetViewY();
  }

  public static final void destroyUnit(SpriteWorld context, int pid) {
    // The pid is marked for removal first, and then its removal handlers are scheduled under the
    // same pid.
    context.markForRemoval(pid);
    context.scheduleRemovalHandlers(pid);
  }

  public static final void setUnitX(Actor npc, int x) {
    // The current Y is read back through getY and passed in again, so only X changes.
    npc.node.setPosition(x, npc.node.getY());
  }

  public static final void setUnitY(Actor npc, int y) {
    npc.node.setPositionY(y);
  }

  public static final void setUnitRelative(Actor npc, boolean enabled) {
    npc.node.setRelativeMode(enabled);
  }

  public static final void showUnit(SpriteWorld context, Actor npc) {
    // Shows the unit through the same setSpriteState call as setUnitAnimation, but with animation
    // 9 and both flags true instead of false.
    context.setSpriteState(npc, 9, true, true);
  }

  public static final void setUnitAnimation(SpriteWorld context, Actor npc, int animation) {
    context.setSpriteState(npc, animation, false, false);
  }

  public static final void setUnitDepth(SpriteWorld context, Actor npc, int depth) {
    // The sprite is reinserted only when the depth really changes, sparing a needless reordering.
    if (npc.node.getDepth() != depth) {
      npc.node.setDepth(depth);
      context.reinsertSprite(npc);
    }
  }

  public static final void setUnitPosition(Actor npc, int x, int y) {
    npc.node.setPosition(x, y);
  }

  public static final void moveUnitBy(Actor npc, int x, int y) {
    npc.node.onMove(x, y);
  }

  public static final void setUnitSpeed(Actor npc, int dx, int dy) {
    npc.node.setDelta(dx, dy);
  }

  public static final void setWorldSize(int width, int height) {
    // Sizes are stored as 2880-unit multiples, e.g. 3 becomes 8640.
    HeartsGameScreen.instance.sceneWidth = 2880 * width;
    HeartsGameScreen.instance.sceneHeight = 2880 * height;
  }

  public static final void setBackgroundColor(int color) {
    HeartsGameScreen.instance.backgroundColor = color;
  }

  public static final void playSound(int sound, int high, int channel, boolean looped) {
    // high goes in the upper 16 bits and sound in the lower, so sound must fit in 16 bits or it spills
    // into high.
    ResourceManager.queueSound(high << 16 | sound, channel, looped, 0);
  }

  public static final void setMode(int status) {
    // Calling this while in the game state returns to the stored mode and ignores status.
    if (HeartsGameScreen.instance.stateId == HeartsGameScreen.stateGame) {
      HeartsGameScreen.instance.stateId = HeartsGameScreen.instance.storedMode;
    } else {
      // Outside the game state the request is stored and the current state is kept as
      // previousState. For example, setMode(5) from state 0 stores 5 and enters stateGame, and the
      // next call made while in stateGame sets stateId to 5.
      HeartsGameScreen.instance.storedMode = status;
      HeartsGameScreen.instance.previousState = HeartsGameScreen.instance.stateId;
      // Statuses below 2, negatives included, become the state directly; 2 and above all map to
      // stateGame.
      if (status < 2) {
        HeartsGameScreen.instance.stateId = status;
      } else {
        HeartsGameScreen.instance.stateId = HeartsGameScreen.stateGame;
      }
    }
    // Both branches end by loading the screen for whatever stateId now holds.
    HeartsGameScreen.instance.loadScreen(HeartsGameScreen.instance.stateId);
  }

  public static final void resetView() {
    HeartsGameScreen.setState(0);
  }

  public static final void addAction(int kind, int ownerId, int serial, int delay, boolean persistent) {
    // The action is only appended to pendingTasks here; nothing runs it at this point.
    HeartsGameScreen.instance.pendingTasks.addElement(new TimerEvent(kind, ownerId, serial, delay, persistent));
  }

  public static final void trackPage(String title) {
    SolonGame.instance.trackPage(title);
  }

  private GameFacade() {
  }

  static {
    lock = new Object();
    buffer = new Object[2];
  }
}
