package app.timer;

import app.Actions;
import app.Game;
import app.Registry;
import app.World;
import app.logic.Entity;
import app.logic.FixedPoint;
import app.logic.Globals;
import app.logic.Group;
import app.logic.Logic;
import app.logic.ScriptContext;
import app.core.Updatable;

import java.util.Enumeration;
import java.util.Stack;

public final class TimerManager implements Updatable {
    private static TimerManager instance = null;
    // ordered by fire time, the soonest on top
    private Stack timers = new Stack();
    private World world;
    private Game game;

    private TimerManager(World world, Game game) {
        this.world = world;
        this.game = game;
    }

    public static TimerManager getInstance() {
        return instance;
    }

    public static TimerManager getInstance(World world, Game game) {
        if(instance == null) {
            instance = new TimerManager(world, game);
        }
        return instance;
    }

    // every handler runs with Globals.currentId set to the timer's owner
    private final void spawnFromTemplate(int ownerId) {
        // The previous id is restored on normal return but not if a handler throws.
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Globals.vars[4] = Globals.vars[4] + 2880;
        Registry.add(this.world.spawn(Entity.create(Globals.templates[18], 40, 3, 100, 100, ScriptContext.getX(), ScriptContext.getY(), Integer.MAX_VALUE, null, false)));
        Globals.currentId = previousId;
    }

    private static void skipToPhaseTwelve(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Game.instance.setPhase(FixedPoint.toInt(34560L));
        Globals.currentId = previousId;
    }

    private static void skipToPhaseEleven(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Game.instance.setPhase(FixedPoint.toInt(31680L));
        Globals.currentId = previousId;
    }

    private final void hurtGroupMembers(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Group group = World.groups[19];
        // The lock count is raised while members are visited and clamped to zero after the
        // decrement.
        World.groupLocks[19]++;
        for(int i = 0; i < group.count; i++) {
            if(group.members[i] != -1) {
                int memberId = Globals.targetId = group.members[i];
                ScriptContext.random(2880L, 23040L);
                Actions.hurt(memberId, (int)(ScriptContext.lastRandom() + 0L));
            }
        }
        World.groupLocks[19]--;
        if(World.groupLocks[19] < 0) {
            World.groupLocks[19] = 0;
        }
        Globals.currentEntity = this.world.getEntity(Globals.currentId);
        int currentId = Globals.currentId;
        int serial = Globals.currentEntity.serial;
        ScriptContext.random(1152000L, 4032000L);
        // The handler re-arms itself as kind 3, so group damage repeats until the owner goes away.
        Logic.schedule(3, currentId, serial, FixedPoint.toInt(ScriptContext.lastRandom() + 0L), true);
        Globals.currentId = previousId;
    }

    private static void applyStoredPhase(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Globals.vars[4] = (int)(((Integer)Globals.values.get(Globals.currentId)).intValue() + 2880L);
        Game.instance.setPhase(FixedPoint.toInt(0L + ((Integer)Globals.values.get(Globals.currentId)).intValue() + 5760L));
        Globals.currentId = previousId;
    }

    private static void applyValueToGroup(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Group group = World.groups[12];
        World.groupLocks[12]++;
        for(int i = 0; i < group.count; i++) {
            if(group.members[i] != -1) {
                Actions.setValue(Globals.targetId = group.members[i], ((Integer)Globals.values.get(Globals.currentId)).intValue());
            }
        }
        World.groupLocks[12]--;
        if(World.groupLocks[12] < 0) {
            World.groupLocks[12] = 0;
        }
        Globals.currentId = previousId;
    }

    private static void repeatPhase(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Game.instance.setPhase(Game.instance.phase);
        Globals.currentId = previousId;
    }

    private static void selectPhaseByValue(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        if(((Integer)Globals.values.get(Globals.currentId)).intValue() == 5760L) {
            Game.instance.setPhase(Game.instance.phase);
        } else if(((Integer)Globals.values.get(Globals.currentId)).intValue() == 8640L) {
            Game.instance.setPhase(FixedPoint.toInt(34560L));
        } else if(((Integer)Globals.values.get(Globals.currentId)).intValue() == 11520L) {
            Game.instance.setPhase(FixedPoint.toInt(31680L));
        }
        Globals.currentId = previousId;
    }

    private final void advancePhaseOrFinish(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        // The phase only advances while vars[4] is at most 23040; past it, a fixed phase is set
        // instead.
        if(Globals.vars[4] <= 23040) {
            Game.instance.setPhase(Game.instance.phase + 1);
        } else {
            Game.instance.setPhase(FixedPoint.toInt(37440L));
        }
        Logic.complete(this.world, Globals.currentId);
        Globals.currentId = previousId;
    }

    private final void wander(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Globals.currentEntity = this.world.getEntity(Globals.currentId);
        // Kind 9 schedules itself again before moving, so wandering repeats every 100 units.
        Logic.schedule(9, Globals.currentId, Globals.currentEntity.serial, 100, true);
        Entity entity = Globals.currentEntity;
        ScriptContext.random(28800L);
        // Each offset is lastRandom minus 14400, moving the entity both ways around its spot.
        int dx = (int)(ScriptContext.lastRandom() + -14400L);
        ScriptContext.random(28800L);
        Logic.moveBy(entity, dx, (int)(ScriptContext.lastRandom() + -14400L));
        Globals.currentId = previousId;
    }

    private static void nextPhase(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        Game.instance.setPhase(Game.instance.phase + 1);
        Globals.currentId = previousId;
    }

    private final void accumulateValue(int ownerId) {
        int previousId = Globals.currentId;
        Globals.currentId = ownerId;
        // Values must already hold an entry for the owner, or the unboxing fails.
        Globals.values.put(Globals.currentId, new Integer(((Integer)Globals.values.get(Globals.currentId)).intValue() + 14400));
        Actions.setCounter(Globals.currentId, ((Integer)Globals.values.get(Globals.currentId)).intValue());
        // Each run adds 14400 and re-schedules itself only while the value stays at most 288000.
        if(((Integer)Globals.values.get(Globals.currentId)).intValue() <= 288000L) {
            Globals.currentEntity = this.world.getEntity(Globals.currentId);
            Logic.schedule(11, Globals.currentId, Globals.currentEntity.serial, 300, false);
        }
        Globals.currentId = previousId;
    }

    public final void cancelAll(int ownerId) {
        // Step back after a removal so the element that shifted into this slot is still checked.
        for(int i = 0; i < this.timers.size(); i++) {
            if(((TimerEvent)this.timers.elementAt(i)).ownerId == ownerId) {
                this.timers.removeElementAt(i);
                i--;
            }
        }
    }

    @Override
    public final void update(long elapsed) {
        // i stays 0 until the countdown loop below.
        int i = 0;
        Enumeration cancelled = Game.instance.cancelledTimers.elements();
        while(cancelled.hasMoreElements()) {
            TimerEvent cancelledEvent = (TimerEvent)cancelled.nextElement();
            // Only the first matching timer is removed for each cancel request.
            for(int j = 0; j < this.timers.size(); j++) {
                TimerEvent event = (TimerEvent)this.timers.elementAt(j);
                if(event.ownerId == cancelledEvent.ownerId && event.kind == cancelledEvent.kind && event.subId == cancelledEvent.subId) {
                    this.timers.removeElementAt(j);
                    break;
                }
            }
        }
        // Events are popped soonest first while due; due events whose owner is missing or whose
        // serial differs are discarded without running.
        while(this.getNextTime() <= elapsed) {
            TimerEvent event = (TimerEvent)this.timers.pop();
            Entity owner = this.world.getEntity(event.ownerId);
            // timers whose owner is gone or was replaced are dropped
            if(owner != null && owner.serial == event.subId) {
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
                        this.hurtGroupMembers(event.ownerId);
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
                    default:
                        // An unknown kind fails here only after its owner has been checked.
                        throw new RuntimeException("Invalid timer exception - no such timer" + event.kind);
                }
            }
        }
        // Remaining times shrink by elapsed, so fireTime counts down relative to now and elapsed
        // is the time since the last update.
        for(; i < this.timers.size(); i++) {
            ((TimerEvent)this.timers.elementAt(i)).fireTime -= elapsed;
        }
    }

    public final void add(TimerEvent event) {
        int i = 0;
        int size = this.timers.size();
        for(int j = 0; j < size; j++) {
            TimerEvent existing = (TimerEvent)this.timers.elementAt(j);
            // Adding replaces any timer with the same kind, owner and subId, so a timer never
            // exists twice.
            if(existing.kind == event.kind && existing.ownerId == event.ownerId && existing.subId == event.subId) {
                this.timers.removeElementAt(j);
                size--;
            }
        }
        // The stack stays sorted latest first, so the soonest is at the top; an equal time goes
        // before the existing one, so it fires after it.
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

    public final long getNextPersistentTime() {
        if(this.timers.size() != 0) {
            // Searches from the top, so this is the soonest persistent timer.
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

    public final long getNextTime() {
        return this.timers.size() == 0 ? Long.MAX_VALUE : ((TimerEvent)this.timers.peek()).fireTime;
    }
}
