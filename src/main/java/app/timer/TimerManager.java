/*
 * Runs delayed, numbered actions for game entities. add keeps a stack of TimerEvents sorted so the
 * soonest sits on top. update is called with the time since the previous update. It first drops
 * timers listed in the screen's cancelledTimers, then pops and dispatches every timer whose
 * remaining time is at most that elapsed time, and finally subtracts the elapsed time from all
 * timers that remain. Each handler points GameData.currentId at the owner for its duration and
 * changes shared GameData, SpriteWorld groups or the HeartsGameScreen pending state; several of
 * them schedule a follow-up through GameFacade.addAction.
 */
package app.timer;

import app.engine.SceneController;
import app.engine.HeartsGameScreen;
import app.engine.SpriteLoader;
import app.engine.SpriteWorld;
import app.core.Actor;
import app.core.TimeScale;
import app.core.GameData;
import app.core.IntList;
import app.core.GameFacade;
import app.core.Routes;
import app.core.Updatable;

import java.util.Enumeration;
import java.util.Stack;

public final class TimerManager implements Updatable {
    /**
     * Stays null until the two-argument getInstance runs, so the no-argument getInstance returns
     * null before then.
     */
    private static TimerManager instance = null;
    // ordered by fire time, the soonest on top
    private Stack timers = new Stack();
    private SpriteWorld world;
    private HeartsGameScreen game;

    private TimerManager(SpriteWorld world, HeartsGameScreen game) {
        this.world = world;
        this.game = game;
    }

    public static TimerManager getInstance() {
        return instance;
    }

    /**
     * Creates the singleton on the first call only; later calls return the same instance and
     * ignore their arguments.
     */
    public static TimerManager getInstance(SpriteWorld world, HeartsGameScreen game) {
        if(instance == null) {
            instance = new TimerManager(world, game);
        }
        return instance;
    }

    // every handler runs with GameData.currentId set to the timer's owner
    private final void spawnFromTemplate(int ownerId) {
        // Saving and restoring previousId keeps the caller's currentId intact, and every handler
        // below repeats this save, set and restore pattern around its work.
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        // Raises vars[4] by 2880 before spawning; advancePhaseOrFinish later compares vars[4]
        // against 23040.
        GameData.vars[4] = GameData.vars[4] + 2880;
        // Creates an actor from sprite group 18, adds it to the world and runs the entity scripts
        // on the sprite that addSprite returns.
        SpriteLoader.applyEntityScripts(this.world.addSprite(Actor.create(GameData.spriteGroups[18], 40, 3, 100, 100, Routes.minX(), Routes.minY(), Integer.MAX_VALUE, null, false)));
        GameData.currentId = previousId;
    }

    private static void skipToPhaseTwelve(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        HeartsGameScreen.instance.setPendingState(TimeScale.toInt(34560L));
        GameData.currentId = previousId;
    }

    private static void skipToPhaseEleven(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        HeartsGameScreen.instance.setPendingState(TimeScale.toInt(31680L));
        GameData.currentId = previousId;
    }

    private final void showRandomGroupMembers(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        IntList group = SpriteWorld.groups[19];
        // The lock count on group 19 is raised for the loop and lowered afterwards, and it is
        // floored at zero so it cannot go negative.
        SpriteWorld.groupLocks[19]++;
        for(int i = 0; i < group.size; i++) {
            // Slots holding -1 are empty and skipped.
            if(group.values[i] != -1) {
                int memberId = GameData.targetId = group.values[i];
                // The range is set to the span between the two bounds and the lower bound is added
                // back, so each member gets 2880 plus whatever nextValue yields within a 20160
                // range.
                Routes.setRange(23040L - 2880L);
                SceneController.checkMatchingCount(memberId, (int)(2880L + Routes.nextValue() + 0L));
            }
        }
        SpriteWorld.groupLocks[19]--;
        if(SpriteWorld.groupLocks[19] < 0) {
            SpriteWorld.groupLocks[19] = 0;
        }
        // The owner sprite is fetched again so its current id can serve as the serial of the
        // re-armed timer, tying that timer to this same owner.
        GameData.currentEntity = this.world.getSprite(GameData.currentId);
        int currentId = GameData.currentId;
        int serial = GameData.currentEntity.id;
        // Same span-and-offset pattern: the delay is 1152000 plus a value from a 2880000 range,
        // passed through TimeScale.toInt.
        Routes.setRange(4032000L - 1152000L);
        // The handler re-arms itself as kind 3, so the random showing repeats until the owner goes away.
        GameFacade.addAction(3, currentId, serial, TimeScale.toInt(1152000L + Routes.nextValue() + 0L), true);
        GameData.currentId = previousId;
    }

    private static void applyStoredPhase(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        // Reads the owner's stored Integer from GameData.values, so the owner needs an entry there
        // or the unboxing throws. With a stored 2880, vars[4] becomes 5760 and the pending state
        // becomes TimeScale.toInt(8640).
        GameData.vars[4] = (int)(((Integer)GameData.values.get(GameData.currentId)).intValue() + 2880L);
        HeartsGameScreen.instance.setPendingState(TimeScale.toInt(0L + ((Integer)GameData.values.get(GameData.currentId)).intValue() + 5760L));
        GameData.currentId = previousId;
    }

    private static void applyValueToGroup(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        IntList group = SpriteWorld.groups[12];
        SpriteWorld.groupLocks[12]++;
        for(int i = 0; i < group.size; i++) {
            if(group.values[i] != -1) {
                // Each non-empty member of group 12 gets adjustCounter with the owner's stored
                // value; GameData.targetId is left at the last member visited.
                SceneController.adjustCounter(GameData.targetId = group.values[i], ((Integer)GameData.values.get(GameData.currentId)).intValue());
            }
        }
        SpriteWorld.groupLocks[12]--;
        if(SpriteWorld.groupLocks[12] < 0) {
            SpriteWorld.groupLocks[12] = 0;
        }
        GameData.currentId = previousId;
    }

    private static void repeatPhase(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        // Requests again the phase the screen is already in.
        HeartsGameScreen.instance.setPendingState(HeartsGameScreen.instance.phase);
        GameData.currentId = previousId;
    }

    private static void selectPhaseByValue(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        // Only the stored values 5760, 8640 and 11520 change anything. They repeat the current
        // phase or request the same states as kinds 1 and 2, and any other value does nothing.
        if(((Integer)GameData.values.get(GameData.currentId)).intValue() == 5760L) {
            HeartsGameScreen.instance.setPendingState(HeartsGameScreen.instance.phase);
        } else if(((Integer)GameData.values.get(GameData.currentId)).intValue() == 8640L) {
            HeartsGameScreen.instance.setPendingState(TimeScale.toInt(34560L));
        } else if(((Integer)GameData.values.get(GameData.currentId)).intValue() == 11520L) {
            HeartsGameScreen.instance.setPendingState(TimeScale.toInt(31680L));
        }
        GameData.currentId = previousId;
    }

    private final void advancePhaseOrFinish(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        // At or below 23040 the next phase is requested; above it the state converted from 37440
        // is requested.
        if(GameData.vars[4] <= 23040) {
            HeartsGameScreen.instance.setPendingState(HeartsGameScreen.instance.phase + 1);
        } else {
            HeartsGameScreen.instance.setPendingState(TimeScale.toInt(37440L));
        }
        // The owner unit is destroyed in both branches.
        GameFacade.destroyUnit(this.world, GameData.currentId);
        GameData.currentId = previousId;
    }

    private final void wander(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        // The owner sprite is fetched so its id can become the serial of the re-armed timer.
        GameData.currentEntity = this.world.getSprite(GameData.currentId);
        // Kind 9 schedules itself again before moving, so wandering repeats every 100 ms.
        GameFacade.addAction(9, GameData.currentId, GameData.currentEntity.id, 100, true);
        Actor entity = GameData.currentEntity;
        Routes.setRange(28800L);
        // Each offset is nextValue minus 14400, moving the entity both ways around its spot.
        int dx = (int)(Routes.nextValue() + -14400L);
        Routes.setRange(28800L);
        GameFacade.moveUnitBy(entity, dx, (int)(Routes.nextValue() + -14400L));
        GameData.currentId = previousId;
    }

    private static void nextPhase(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        HeartsGameScreen.instance.setPendingState(HeartsGameScreen.instance.phase + 1);
        GameData.currentId = previousId;
    }

    private final void accumulateValue(int ownerId) {
        int previousId = GameData.currentId;
        GameData.currentId = ownerId;
        // Adds 14400 to the owner's stored value, boxed into a new Integer.
        GameData.values.put(GameData.currentId, new Integer(((Integer)GameData.values.get(GameData.currentId)).intValue() + 14400));
        SceneController.fillLoadingBar(GameData.currentId, ((Integer)GameData.values.get(GameData.currentId)).intValue());
        // Re-arms after 300 while the value is at most 288000, and the new timer is not
        // persistent. Starting from a stored 0, the handler runs 21 times, and the last run leaves
        // 302400.
        if(((Integer)GameData.values.get(GameData.currentId)).intValue() <= 288000L) {
            GameData.currentEntity = this.world.getSprite(GameData.currentId);
            GameFacade.addAction(11, GameData.currentId, GameData.currentEntity.id, 300, false);
        }
        GameData.currentId = previousId;
    }

    /**
     * Removes every timer for ownerId; i is stepped back after each removal so the element that
     * shifted into that slot is checked too.
     */
    public final void cancelAll(int ownerId) {
        for(int i = 0; i < this.timers.size(); i++) {
            if(((TimerEvent)this.timers.elementAt(i)).ownerId == ownerId) {
                this.timers.removeElementAt(i);
                i--;
            }
        }
    }

    @Override
    public final void update(long elapsed) {
        int i = 0;
        // Each entry in the screen's cancelledTimers removes at most one timer: the first one with
        // the same owner, kind and serial. The cancelled list itself is not cleared here.
        Enumeration cancelled = HeartsGameScreen.instance.cancelledTimers.elements();
        while(cancelled.hasMoreElements()) {
            TimerEvent cancelledEvent = (TimerEvent)cancelled.nextElement();
            for(int j = 0; j < this.timers.size(); j++) {
                TimerEvent event = (TimerEvent)this.timers.elementAt(j);
                if(event.ownerId == cancelledEvent.ownerId && event.kind == cancelledEvent.kind && event.serial == cancelledEvent.serial) {
                    this.timers.removeElementAt(j);
                    break;
                }
            }
        }
        // Timers fire while the soonest remaining time is at most elapsed; an empty stack reports
        // Long.MAX_VALUE, which normally ends the loop.
        while(this.getNextTime() <= elapsed) {
            // The timer leaves the stack whether or not its handler runs.
            TimerEvent event = (TimerEvent)this.timers.pop();
            Actor owner = this.world.getSprite(event.ownerId);
            // timers whose owner is gone or was replaced are dropped
            if(owner != null && owner.id == event.serial) {
                switch(event.kind) {
                    case 0:
                        this.spawnFromTemplate(event.ownerId);
                        continue;
                    case 1:
                        skipToPhaseTwelve(event.ownerId);
                        continue;
                    case 2:
                        skipToPhaseEleven(event.ownerId);
                        continue;
                    case 3:
                        this.showRandomGroupMembers(event.ownerId);
                        continue;
                    case 4:
                        applyStoredPhase(event.ownerId);
                        continue;
                    case 5:
                        applyValueToGroup(event.ownerId);
                        continue;
                    case 6:
                        repeatPhase(event.ownerId);
                        continue;
                    case 7:
                        selectPhaseByValue(event.ownerId);
                        continue;
                    case 8:
                        this.advancePhaseOrFinish(event.ownerId);
                        continue;
                    case 9:
                        this.wander(event.ownerId);
                        continue;
                    case 10:
                        nextPhase(event.ownerId);
                        continue;
                    case 11:
                        this.accumulateValue(event.ownerId);
                        continue;
                    // An unknown kind throws, which aborts the rest of this update.
                    default:
                        throw new RuntimeException("Invalid timer exception - no such timer" + event.kind);
                }
            }
        }
        // fireTime holds time remaining rather than an absolute time, so each surviving timer is
        // counted down. With timers at 500 and 300 and an elapsed of 200, neither fires and they
        // become 300 and 100.
        for(; i < this.timers.size(); i++) {
            ((TimerEvent)this.timers.elementAt(i)).fireTime -= elapsed;
        }
    }

    public final void add(TimerEvent event) {
        int i = 0;
        int size = this.timers.size();
        for(int j = 0; j < size; j++) {
            TimerEvent existing = (TimerEvent)this.timers.elementAt(j);
            // Adding replaces any timer with the same kind, owner and serial, so a timer never
            // exists twice.
            if(existing.kind == event.kind && existing.ownerId == event.ownerId && existing.serial == event.serial) {
                this.timers.removeElementAt(j);
                size--;
            }
        }
        // Inserts before the first timer whose fireTime is not greater, so times fall toward the
        // top. With 500, 300, 100 from the bottom, adding 200 lands at index 2, and a time below
        // all of them is pushed on top. An equal time goes beneath the existing timer, so the
        // older one fires first.
        for(; i < size; i++) {
            if(event.fireTime >= ((TimerEvent)this.timers.elementAt(i)).fireTime) {
                this.timers.insertElementAt(event, i);
                return;
            }
        }
        this.timers.push(event);
    }

    public final void clear() {
        this.timers.removeAllElements();
    }

    /**
     * Searches from the top down, so it returns the remaining time of the soonest persistent
     * timer. It gives Long.MAX_VALUE when there is no persistent timer or the stack is empty.
     */
    public final long getNextPersistentTime() {
        if(this.timers.size() != 0) {
            for(int i = this.timers.size() - 1; i >= 0; i--) {
                TimerEvent event = (TimerEvent)this.timers.elementAt(i);
                if(event.persistent) {
                    return event.fireTime;
                }
            }
            return Long.MAX_VALUE;
        }
        return Long.MAX_VALUE;
    }

    /**
     * The top element is the soonest timer; Long.MAX_VALUE signals that none is pending.
     */
    public final long getNextTime() {
        return this.timers.size() == 0 ? Long.MAX_VALUE : ((TimerEvent)this.timers.peek()).fireTime;
    }
}
