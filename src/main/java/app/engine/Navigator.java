/*
 * Turns pointer input into game events for one pointer. submit records press (1), move (2) and
 * release (4) samples in a six-slot ring, merging repeated input and splitting long jumps into two
 * strokes. update takes at most one sample per frame, clamps it to world coordinates and turns a
 * change of state into event 1, 2 or 4. For each event, checkActors walks the model's sorted
 * sprites from the end and hands each event bit to the first actor found that wants it and passes
 * the visibility test, and fireGroupEvents then runs group-wide reactions over SpriteWorld groups.
 * Both passes use GameData.currentId and targetId as implicit arguments to SceneController, and
 * they bracket each group walk with SpriteWorld.groupLocks.
 */
package app.engine;

import app.core.Actor;
import app.core.GameData;
import app.core.GameFacade;
import app.core.IndexedList;
import app.core.IntList;
import app.core.Node;
import app.core.Routes;
import app.core.TimeScale;

import java.util.Vector;

// Queues pointer samples and fires actor and group events as the position changes.
final class Navigator {
    /**
     * The board controller whose world, board node (the camera), centre, screen and slots are read
     * here.
     */
    private BoardController owner;
    /**
     * Ring buffer of six reusable samples, room for the two strokes of press, move and release
     * that submit lets wait. writeIndex and readIndex both start at -1, so the first enqueue and
     * the first dequeue both use slot 0.
     */
    private Sample[] samples;
    /**
     * The newest queued sample. submit reads its state to decide whether new input merges into it,
     * starts a stroke or is dropped. It is null until the first enqueue and again after reset.
     */
    private Sample writeSample;
    /**
     * The sample update last took from the queue. It stays set when the queue is empty, so update
     * sees its state again on later frames: a held move keeps producing event 2, while a held
     * press or release produces nothing more.
     */
    private Sample current;
    /**
     * True from the frame that fires event 1 until the frame that sees a release, so a move or
     * release without an earlier press fires no event.
     */
    private boolean moving;
    private boolean idle;
    /**
     * Set while the context menu is shown. submit then ignores all input, and update clears it
     * only after the menu hides and the queue has emptied.
     */
    private boolean blocked;
    /**
     * Number of samples written but not yet dequeued.
     */
    private int queuedCount;
    private int queuedStrokes;
    /**
     * Slot last written by enqueue. It steps by one modulo six, as readIndex does in dequeue.
     */
    private int writeIndex;
    private int readIndex;
    private Sample anchor;  // position of the last queued press sample
    /**
     * Pointer position in scaled world units, clamped by updatePosition. It keeps its value on
     * frames where no sample is dequeued.
     */
    private int worldX;
    private int worldY;
    /**
     * Wall-clock time in milliseconds of the latest submit call.
     */
    private long lastTime;

    /**
     * Node tested by checkVisible. setTarget replaces it and clears the cached check results in
     * the same step.
     */
    private Node target;
    private int targetX;               // worldX + view offset, set in updatePosition
    private int targetY;               // used by checkVisible for the camera test
    /**
     * Id of the actor last stored by setPendingRoute. clearRoute fires only while the pending
     * actor still carries this id, and it sets the field to -1 afterwards.
     */
    int lastRouteId;
    /**
     * Actor picked for bit 8 on a press when the owner had no slot for it. Each later move passes
     * it to triggerActor with event 8 while it lives and keeps its id, and the release passes it
     * with event 16 and drops it.
     */
    private Actor pendingRoute;
    private int checkFlags;         // which visibility checks were already done for the current target
    private int checkResults;       // results of those checks
    private int[] timerMarks;       // one x,y pair per repeating timer, used to skip retriggers at the same spot
    private long[] timers;          // accumulated elapsed time per timer, checked against 20
    private int lastX;
    private int lastY;
    /**
     * Every action below is gated on (pointer + 1) * 2880 == 2880, which holds only for pointer 0.
     */
    private final int pointer;

    /**
     * Creates the six pooled samples and a single repeating timer, so timerMarks needs just one
     * x,y pair. The queue starts empty and no stroke is open.
     */
    public Navigator(BoardController owner, int pointer) {
        this.checkFlags = 0;
        this.checkResults = 0;
        this.moving = false;
        this.idle = false;
        this.writeIndex = -1;
        this.readIndex = -1;
        this.queuedCount = 0;
        this.queuedStrokes = 0;
        this.lastTime = 0L;
        this.samples = new Sample[6];
        this.anchor = new Sample();
        this.timers = new long[1];
        this.timerMarks = new int[2];

        this.owner = owner;
        this.pointer = pointer;

        for (int i = 0; i < this.samples.length; ++i) {
            this.samples[i] = new Sample();
        }
    }

    /**
     * Squared distance in dp between a raw point and a queued sample. submit compares it
     * with 57600, which means a jump of more than 240 dp.
     */
    private static int dpDistanceSquared(int x, int y, Sample sample) {
        // Each axis difference is made absolute and converted to dp before squaring. For example,
        // 200 dp across and 150 dp down give 40000 + 22500 = 62500, which is above the jump limit.
        int dx = TimeScale.toDp(Math.abs(sample.x - x));
        int dy = TimeScale.toDp(Math.abs(sample.y - y));
        return dx * dx + dy * dy;
    }

    /**
     * The actor's first type, minus 5, indexes BoardController.triggerMasks. For example, type 5 maps to
     * index 0. An index outside the table gives mask 0, so the actor reacts to nothing.
     */
    private static int actorTriggerMask(Actor actor) {
        int index = actor.groupIds[0] - 5;
        return index < BoardController.triggerMasks.length && index >= 0 ? BoardController.triggerMasks[index] : 0;
    }

    /**
     * Runs group-wide reactions for event 1, 2 or 4 after checkActors has handled single actors.
     * Every group pass raises groupLocks while it iterates and lowers it afterwards, clamped at 0.
     * Slots holding -1 are empty, and members in newSprites (added this frame) are skipped.
     * GameData.currentId is set to each member before its reaction runs.
     */
    private void fireGroupEvents(int event) {
        // The world point is captured for the timer-mark comparison, and the world-plus-view point
        // from updatePosition is captured for placing sprites.
        int x = this.worldX;
        int y = this.worldY;
        int screenX = this.targetX;
        int screenY = this.targetY;
        // Same pointer gate as in triggerActor. Only pointer 0 yields 2880.
        int pointerNumber = (this.pointer + 1) * 2880;

        // On release, the passes over groups 5 and 6 set each member's values entry back to 0.
        // This undoes the 2880 that a press on a type-5 or type-6 actor stored, and it runs only
        // after checkActors has already read that value.
        if (event == 4) {
            IntList group = SpriteWorld.groups[5];
            SpriteWorld.groupLocks[5]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        SceneController.releaseLevelsButton(GameData.currentId);
                        GameData.values.put(GameData.currentId, new Integer(0));
                    }
                }
            }

            SpriteWorld.groupLocks[5]--;
            if (SpriteWorld.groupLocks[5] < 0) {
                SpriteWorld.groupLocks[5] = 0;
            }
        }

        if (event == 4) {
            IntList group = SpriteWorld.groups[6];
            SpriteWorld.groupLocks[6]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        SceneController.releaseHelpButton(GameData.currentId);
                        GameData.values.put(GameData.currentId, new Integer(0));
                    }
                }
            }

            SpriteWorld.groupLocks[6]--;
            if (SpriteWorld.groupLocks[6] < 0) {
                SpriteWorld.groupLocks[6] = 0;
            }
        }

        // On press, each live group 14 member spawns one variant-21 sprite.
        if (event == 1) {
            IntList group = SpriteWorld.groups[14];
            SpriteWorld.groupLocks[14]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        // currentId and parentId are swapped to the new sprite and its group member while
                        // the entity scripts and placement run. They are restored afterwards, so
                        // later iterations see the member values again.
                        int sprite = SpriteLoader.createSpriteVariant(21, Routes.originX(), Routes.originY(), Integer.MAX_VALUE, false, true);
                        int savedCurrentId = GameData.currentId;
                        int savedParentId = GameData.parentId;
                        GameData.parentId = GameData.currentId;
                        GameData.currentId = sprite;
                        SpriteLoader.applyEntityScripts(sprite);
                        // The new sprite is first created at the Routes origin, then moved to the
                        // pointer's world-plus-view point.
                        SceneController.placeAtOffset(GameData.currentId, screenX, screenY);
                        GameData.currentId = savedCurrentId;
                        GameData.parentId = savedParentId;
                    }
                }
            }

            SpriteWorld.groupLocks[14]--;
            if (SpriteWorld.groupLocks[14] < 0) {
                SpriteWorld.groupLocks[14] = 0;
            }
        }

        // The move pass is skipped while the pointer sits exactly on the point marked when the
        // timer last reached 20. After a press, resetTimers sets the x mark to -1, so the first
        // move always passes.
        if (event == 2 && (this.timerMarks[0] != x || this.timerMarks[1] != y)) {
            IntList group = SpriteWorld.groups[14];
            SpriteWorld.groupLocks[14]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        IntList members = SpriteWorld.groups[21];
                        SpriteWorld.groupLocks[21]++;

                        for (int k = 0; k < members.size; ++k) {
                            if (members.values[k] != -1) {
                                // Every group 21 member is moved to the pointer point, once for
                                // each live group 14 member, and targetId is left at the last
                                // member placed.
                                SceneController.placeAtOffset(GameData.targetId = members.values[k], screenX, screenY);
                            }
                        }

                        SpriteWorld.groupLocks[21]--;
                        if (SpriteWorld.groupLocks[21] < 0) {
                            SpriteWorld.groupLocks[21] = 0;
                        }
                    }
                }
            }

            SpriteWorld.groupLocks[14]--;
            if (SpriteWorld.groupLocks[14] < 0) {
                SpriteWorld.groupLocks[14] = 0;
            }
        }

        // On release, every group 21 member is destroyed through GameFacade, once for each live
        // group 14 member.
        if (event == 4) {
            IntList group = SpriteWorld.groups[14];
            SpriteWorld.groupLocks[14]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        IntList members = SpriteWorld.groups[21];
                        SpriteWorld.groupLocks[21]++;

                        for (int k = 0; k < members.size; ++k) {
                            if (members.values[k] != -1) {
                                GameData.targetId = members.values[k];
                                GameFacade.destroyUnit(this.owner.model, GameData.targetId);
                            }
                        }

                        SpriteWorld.groupLocks[21]--;
                        if (SpriteWorld.groupLocks[21] < 0) {
                            SpriteWorld.groupLocks[21] = 0;
                        }
                    }
                }
            }

            SpriteWorld.groupLocks[14]--;
            if (SpriteWorld.groupLocks[14] < 0) {
                SpriteWorld.groupLocks[14] = 0;
            }
        }

        // Each live group 21 member first starts levels or schedules a pending state, depending on
        // its secondaryData flag, and is then destroyed.
        if (event == 4) {
            IntList group = SpriteWorld.groups[21];
            SpriteWorld.groupLocks[21]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        // A zero flag in secondaryData means every used entry of the member's
                        // tertiary list is started (startOverlaidLevels). Any other value schedules a pending screen
                        // state instead.
                        if (((Integer) GameData.secondaryData.get(GameData.currentId)).intValue() == 0L) {
                            int savedTargetId = GameData.targetId;
                            IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
                            // The list is locked while it is walked. GameData.targetId is overwritten
                            // per entry and restored after unlock.
                            list.acquire();

                            for (int k = 0; k < list.getEntryCount(); ++k) {
                                if (list.isLive(k)) {
                                    SceneController.startOverlaidLevels(GameData.targetId = list.getKeyAt(k));
                                }
                            }

                            list.release();
                            GameData.targetId = savedTargetId;
                        } else {
                            HeartsGameScreen.instance.setPendingState(TimeScale.toInt(5760L));
                        }

                        // The member is destroyed whichever branch ran above.
                        GameFacade.destroyUnit(this.owner.model, GameData.currentId);
                    }
                }
            }

            SpriteWorld.groupLocks[21]--;
            if (SpriteWorld.groupLocks[21] < 0) {
                SpriteWorld.groupLocks[21] = 0;
            }
        }

        // On release, page buttons in group 27 are reset to 0, undoing the 2880 that a type-27
        // press set.
        if (event == 4) {
            IntList group = SpriteWorld.groups[27];
            SpriteWorld.groupLocks[27]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        SceneController.setPageButtonPressed(GameData.currentId, 0L);
                    }
                }
            }

            SpriteWorld.groupLocks[27]--;
            if (SpriteWorld.groupLocks[27] < 0) {
                SpriteWorld.groupLocks[27] = 0;
            }
        }

        // On release, each live group 28 member has releaseArrow called.
        if (event == 4) {
            IntList group = SpriteWorld.groups[28];
            SpriteWorld.groupLocks[28]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        SceneController.releaseArrow(GameData.currentId);
                    }
                }
            }

            SpriteWorld.groupLocks[28]--;
            if (SpriteWorld.groupLocks[28] < 0) {
                SpriteWorld.groupLocks[28] = 0;
            }
        }

        // On release, every live entry of each group 33 member's secondaryData list is set back to
        // 0. Unlike the type-33 press, this pass does not check vars[3].
        if (event == 4) {
            IntList group = SpriteWorld.groups[33];
            SpriteWorld.groupLocks[33]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        int savedTargetId = GameData.targetId;
                        IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.currentId);
                        list.acquire();

                        for (int k = 0; k < list.getEntryCount(); ++k) {
                            if (list.isLive(k)) {
                                SceneController.setControlPressed(GameData.targetId = list.getKeyAt(k), 0L);
                            }
                        }

                        list.release();
                        GameData.targetId = savedTargetId;
                    }
                }
            }

            SpriteWorld.groupLocks[33]--;
            if (SpriteWorld.groupLocks[33] < 0) {
                SpriteWorld.groupLocks[33] = 0;
            }
        }

        // On release, the pause items listed in each group 39 member's tertiaryData are set back
        // to 0.
        if (event == 4) {
            IntList group = SpriteWorld.groups[39];
            SpriteWorld.groupLocks[39]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        int savedTargetId = GameData.targetId;
                        IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
                        list.acquire();

                        for (int k = 0; k < list.getEntryCount(); ++k) {
                            if (list.isLive(k)) {
                                SceneController.setPauseItemPressed(GameData.targetId = list.getKeyAt(k), 0L);
                            }
                        }

                        list.release();
                        GameData.targetId = savedTargetId;
                    }
                }
            }

            SpriteWorld.groupLocks[39]--;
            if (SpriteWorld.groupLocks[39] < 0) {
                SpriteWorld.groupLocks[39] = 0;
            }
        }

        // setPendingState(2) is called once per live group 17 member, so several members call it
        // several times.
        if (event == 4) {
            IntList group = SpriteWorld.groups[17];
            SpriteWorld.groupLocks[17]++;

            for (int j = 0; j < group.size; ++j) {
                if (group.values[j] != -1 && !SpriteWorld.newSprites.containsKey(group.values[j])) {
                    GameData.currentId = group.values[j];
                    if (pointerNumber == 2880) {
                        HeartsGameScreen.instance.setPendingState(2);
                    }
                }
            }

            SpriteWorld.groupLocks[17]--;
            if (SpriteWorld.groupLocks[17] < 0) {
                SpriteWorld.groupLocks[17] = 0;
            }
        }
    }

    /**
     * Overwrites the newest queued sample instead of adding one, which keeps a run of moves from
     * filling the six-slot ring. The state changes only when setState is true. When the queue is
     * empty, the point is enqueued normally.
     */
    private void updateLastSample(int x, int y, int state, boolean setState) {
        // A positive queuedCount means writeSample is a queued slot that has not yet been
        // dequeued, so it can still be changed in place.
        if (this.queuedCount > 0) {
            this.writeSample.x = x;
            this.writeSample.y = y;
            if (setState) {
                this.writeSample.state = state;
            }

            // A sample that is still a press after the change moves the anchor with it, so anchor
            // stays at the latest press point.
            if (this.writeSample.state == 1) {
                this.anchor.x = this.writeSample.x;
                this.anchor.y = this.writeSample.y;
            }
        } else {
            this.enqueue(x, y, state);
        }

    }

    /**
     * Clearing both masks makes checkVisible run its tests again for the new node.
     */
    private void setTarget(Node node) {
        this.target = node;
        this.checkResults = 0;
        this.checkFlags = 0;
    }

    /**
     * Applies an actor's own reactions for each of its types, walking the types from last to
     * first. Event values 8 and 16, which come from route handling, match no branch below, so they
     * cause no action. GameData.currentId holds the actor's index in model for every callee.
     */
    private void triggerActor(Actor actor, int event) {
        // Each reaction below first runs Routes.beginRoute and then Routes.endRoute on the actor
        // before doing its own work.
        int pointerNumber = (this.pointer + 1) * 2880;
        GameData.currentId = this.owner.model.indexOf(actor);

        for (int t = actor.groupIds.length - 1; t >= 0; --t) {
            switch (actor.groupIds[t]) {
            case 5:
                if (event == 1 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    // The press stores 2880 in values. The release branch below reads that value,
                    // and the group 5 pass in fireGroupEvents resets it.
                    SceneController.pressLevelsButton(GameData.currentId);
                    GameData.values.put(GameData.currentId, new Integer(2880));
                }

                if (event == 4 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    // The level select opens only if a press on this actor earlier stored 2880
                    // in values.
                    if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 2880L) {
                        SceneController.openLevelSelect(GameData.currentId);
                        IntList group = SpriteWorld.groups[7];
                        SpriteWorld.groupLocks[7]++;

                        for (int j = 0; j < group.size; ++j) {
                            if (group.values[j] != -1) {
                                // playClick runs on each live group 7 member, and targetId is left
                                // at the last member.
                                SceneController.playClick(GameData.targetId = group.values[j]);
                            }
                        }

                        SpriteWorld.groupLocks[7]--;
                        if (SpriteWorld.groupLocks[7] < 0) {
                            SpriteWorld.groupLocks[7] = 0;
                        }
                    }
                }
                break;
            // Type 6 mirrors type 5 for the help button: the press stores 2880 and the release
            // opens help only if that value is still present.
            case 6:
                if (event == 4 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    if (((Integer) GameData.values.get(GameData.currentId)).intValue() == 2880L) {
                        SceneController.openHelp(GameData.currentId);
                        IntList group = SpriteWorld.groups[7];
                        SpriteWorld.groupLocks[7]++;

                        for (int j = 0; j < group.size; ++j) {
                            if (group.values[j] != -1) {
                                SceneController.playClick(GameData.targetId = group.values[j]);
                            }
                        }

                        SpriteWorld.groupLocks[7]--;
                        if (SpriteWorld.groupLocks[7] < 0) {
                            SpriteWorld.groupLocks[7] = 0;
                        }
                    }
                }

                if (event == 1 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    SceneController.pressHelpButton(GameData.currentId);
                    GameData.values.put(GameData.currentId, new Integer(2880));
                }
                break;
            // A type-27 press marks the page button pressed with 2880 and clicks. The release
            // queues action 5 with the actor's sprite id and 500.
            case 27:
                if (event == 1 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    SceneController.setPageButtonPressed(GameData.currentId, 2880L);
                    IntList group = SpriteWorld.groups[7];
                    SpriteWorld.groupLocks[7]++;

                    for (int j = 0; j < group.size; ++j) {
                        if (group.values[j] != -1) {
                            SceneController.playClick(GameData.targetId = group.values[j]);
                        }
                    }

                    SpriteWorld.groupLocks[7]--;
                    if (SpriteWorld.groupLocks[7] < 0) {
                        SpriteWorld.groupLocks[7] = 0;
                    }
                }

                if (event == 4 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    GameData.currentEntity = this.owner.model.getSprite(GameData.currentId);
                    GameFacade.addAction(5, GameData.currentId, GameData.currentEntity.id, 500, false);
                }
                break;
            // Both type-28 reactions test tertiaryData, which holds an Integer for these actors,
            // against 2880. The press shows the arrow pressed and clicks.
            case 28:
                if (event == 1 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    if (((Integer) GameData.tertiaryData.get(GameData.currentId)).intValue() == 2880L) {
                        SceneController.pressArrow(GameData.currentId);
                        IntList group = SpriteWorld.groups[7];
                        SpriteWorld.groupLocks[7]++;

                        for (int j = 0; j < group.size; ++j) {
                            if (group.values[j] != -1) {
                                SceneController.playClick(GameData.targetId = group.values[j]);
                            }
                        }

                        SpriteWorld.groupLocks[7]--;
                        if (SpriteWorld.groupLocks[7] < 0) {
                            SpriteWorld.groupLocks[7] = 0;
                        }
                    }
                }

                if (event == 4 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    if (((Integer) GameData.tertiaryData.get(GameData.currentId)).intValue() == 2880L) {
                        IntList group = SpriteWorld.groups[12];
                        SpriteWorld.groupLocks[12]++;

                        for (int j = 0; j < group.size; ++j) {
                            if (group.values[j] != -1) {
                                // The counter is adjusted by this actor's values entry for
                                // every member of group 12.
                                SceneController.adjustCounter(GameData.targetId = group.values[j], ((Integer) GameData.values.get(GameData.currentId)).intValue());
                            }
                        }

                        SpriteWorld.groupLocks[12]--;
                        if (SpriteWorld.groupLocks[12] < 0) {
                            SpriteWorld.groupLocks[12] = 0;
                        }
                    }
                }
                break;
            // Type 32 reacts to a press only.
            case 32:
                if (event == 1 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    SceneController.pressRestart(GameData.currentId);
                }
                break;
            case 33:
                if (event == 4 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    // Both type-33 reactions wait until vars[3] holds exactly 2880.
                    if (GameData.vars[3] == 2880L) {
                        SceneController.applyControl(GameData.currentId);
                    }
                }

                if (event == 1 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    if (GameData.vars[3] == 2880L) {
                        int savedTargetId = GameData.targetId;
                        // On press, every live entry of the actor's secondaryData list is marked
                        // pressed with 2880. The group 33 pass in fireGroupEvents sets them back
                        // to 0 on release.
                        IndexedList list = (IndexedList) GameData.secondaryData.get(GameData.currentId);
                        list.acquire();

                        for (int j = 0; j < list.getEntryCount(); ++j) {
                            if (list.isLive(j)) {
                                SceneController.setControlPressed(GameData.targetId = list.getKeyAt(j), 2880L);
                            }
                        }

                        list.release();
                        GameData.targetId = savedTargetId;
                    }
                }
                break;
            // Type 39 marks every pause item in the actor's tertiaryData list pressed on press. On
            // release it clears them and then chooses among them.
            case 39:
                if (event == 1 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    int savedTargetId = GameData.targetId;
                    IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
                    list.acquire();

                    for (int j = 0; j < list.getEntryCount(); ++j) {
                        if (list.isLive(j)) {
                            SceneController.setPauseItemPressed(GameData.targetId = list.getKeyAt(j), 2880L);
                        }
                    }

                    list.release();
                    GameData.targetId = savedTargetId;
                }

                if (event == 4 && pointerNumber == 2880) {
                    Routes.beginRoute(this.owner.model, GameData.currentId);
                    Routes.endRoute(this.owner.model, GameData.currentId);
                    int savedTargetId = GameData.targetId;
                    IndexedList list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
                    list.acquire();

                    for (int j = 0; j < list.getEntryCount(); ++j) {
                        if (list.isLive(j)) {
                            SceneController.setPauseItemPressed(GameData.targetId = list.getKeyAt(j), 0L);
                        }
                    }

                    list.release();
                    GameData.targetId = savedTargetId;
                    // The second pass reads the list again, so the frame reset above is complete
                    // before choosePauseItem runs.
                    list = (IndexedList) GameData.tertiaryData.get(GameData.currentId);
                    list.acquire();

                    for (int j = 0; j < list.getEntryCount(); ++j) {
                        if (list.isLive(j)) {
                            SceneController.choosePauseItem(GameData.targetId = list.getKeyAt(j));
                        }
                    }

                    list.release();
                    GameData.targetId = savedTargetId;
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Zeroes each timer and sets only the x half of its mark to -1. Because worldX is clamped to
     * at least 0, the first move after a press never matches the mark.
     */
    private void resetTimers() {
        for (int i = 0; i < this.timers.length; ++i) {
            this.timers[i] = 0L;
            this.timerMarks[i * 2] = -1;
        }

    }

    /**
     * Hands an event to at most one actor per event bit and manages the pending route across a
     * stroke. Only the event's wanted bits are pending, and each bit is cleared once an actor
     * takes it.
     */
    private void checkActors(int event) {
        Vector actors = this.owner.model.sortedSprites;
        int index = actors.size();
        int pending = 0;
        if (event == 1) {
            // A press looks for bit 1, a direct press, and bit 8, a route candidate, since 9 is 1
            // | 8.
            pending = 9;
        } else if (event == 2) {
            // A move handles only the pending route and leaves pending at 0, so the loop below
            // does not run for event 2.
            if (this.pendingRoute != null) {
                if (this.lastRouteId == this.pendingRoute.id && !this.pendingRoute.destroyed) {
                    this.triggerActor(this.pendingRoute, 8);
                } else {
                    this.pendingRoute = null;
                }
            }
        } else if (event == 4) {
            // On release, the pending route is fired with event 16 first, then bit 4 is looked
            // for.
            this.clearRoute();
            pending = 4;
        }

        --index;

        // The walk runs from the end of sortedSprites and stops once every pending bit is taken.
        // For example, if two visible actors both want bit 1, only the one later in the vector
        // gets the press.
        while (index >= 0 && pending != 0) {
            Actor actor = (Actor) actors.elementAt(index);
            Node node = actor.node;
            if (node != null && !actor.destroyed) {
                int mask = actorTriggerMask(actor);
                // high half selects the camera check, low half the events the actor reacts to
                int checkMode = mask >> 16;
                int bits = (mask & 0xFFFF) & pending;
                if (bits != 0) {
                    this.setTarget(node);
                    if (event == 1) {
                        if ((bits & 1) != 0 && this.checkVisible(checkMode & 1)) {
                            this.triggerActor(actor, 1);
                            pending &= ~1;
                        }

                        // The route candidate is kept only when the owner has no slot for the
                        // actor.
                        if ((bits & 8) != 0 && this.checkVisible(checkMode & 8) && !this.owner.hasSlotFor(actor)) {
                            this.setPendingRoute(actor);
                            pending &= ~8;
                        }
                    } else if (event == 2) {
                        ;
                    } else if (event == 4) {
                        if ((bits & 4) != 0 && this.checkVisible(checkMode & 4)) {
                            this.triggerActor(actor, 4);
                            pending &= ~4;
                        }
                    }
                }
            }

            --index;
        }

        // Drops the node so no stale target remains between events.
        this.setTarget(null);
    }

    /**
     * Writes into the next pooled slot and overwrites whatever sample was there. lastX and lastY
     * follow the raw input point.
     */
    private void enqueue(int x, int y, int state) {
        this.lastX = x;
        this.lastY = y;
        // Wraps over the six slots. For example, writeIndex 5 becomes 0.
        this.writeIndex = (this.writeIndex + 1) % this.samples.length;
        this.writeSample = this.samples[this.writeIndex];
        this.writeSample.set(x, y, state);
        if (state == 1) {
            this.anchor.x = x;
            this.anchor.y = y;
        }

        // queuedStrokes counts the queued strokes: a state-1 sample adds one and dequeue takes it
        // off at the stroke's state-4 sample, which submit queues only after a press or move.
        // submit uses it to limit how many strokes can wait in the queue.
        this.queuedCount += 1;
        if (state == 1) {
            ++this.queuedStrokes;
        }

    }

    /**
     * Adds the frame's elapsed value to every timer.
     */
    private void advanceTimers(long elapsed) {
        for (int i = 0; i < this.timers.length; ++i) {
            this.timers[i] += elapsed;
        }
    }

    /**
     * A null actor clears the route but leaves lastRouteId unchanged.
     */
    private void setPendingRoute(Actor actor) {
        this.pendingRoute = actor;
        if (actor != null) {
            this.lastRouteId = actor.id;
        }
    }

    private void updatePosition() {
        // Takes at most one sample per frame, so queued samples are processed one frame each.
        Sample sample = this.dequeue();
        if (sample != null) {
            // Scaled values are clamped, for example -5 becomes 0 and 700000 becomes 691200 on the
            // x axis.
            this.worldX = Math.min(691200, Math.max(TimeScale.toScaledX(sample.x), 0));
            this.worldY = Math.min(1152000, Math.max(TimeScale.toScaledY(sample.y), 0));
            this.current = sample;
        }

        // This is recomputed even when no sample was taken, so a change of SpriteWorld.viewX or
        // viewY moves the target point on its own.
        this.targetX = this.worldX + SpriteWorld.viewX;
        this.targetY = this.worldY + SpriteWorld.viewY;
    }

    /**
     * A nonzero mode tests the target node against the board node placed at the pointer. Mode 0
     * tests the node's bounds against a view rectangle of 2 * centerX by 2 * centerY around the
     * pointer, and caches the result in bit 1 until setTarget.
     */
    private boolean checkVisible(int mode) {
        boolean visible = true;
        if (mode != 0) {
            if ((this.checkFlags & 4) != 0) {
                if ((this.checkResults & 4) == 0) {
                    visible = false;
                }
            } else {
                this.checkResults |= 4;
                // The board's origin is set to the target point minus the owner's centre, and the
                // actor's node is then asked whether it intersects the board.
                this.owner.board.setPosition(this.targetX - this.owner.centerX, this.targetY - this.owner.centerY);
                visible = this.target.intersects(this.owner.board, true);
                if (visible) {
                    this.checkResults |= 4;
                }
            }

            return visible;
        } else {
            if ((this.checkFlags & 1) != 0) {
                if ((this.checkResults & 1) == 0) {
                    visible = false;
                }
            } else {
                int left = this.target.getX();
                int right = this.target.getWidth() + left;
                int top = this.target.getY();
                int bottom = this.target.getHeight() + top;
                // For example, with worldX 100, viewX 0 and centerX 50, the view spans x from 50
                // to 150.
                int viewLeft = this.worldX + SpriteWorld.viewX - this.owner.centerX;
                int viewTop = this.worldY + SpriteWorld.viewY - this.owner.centerY;
                int viewRight = this.owner.centerX * 2 + viewLeft;
                int viewBottom = this.owner.centerY * 2 + viewTop;
                // Strict comparisons mean rectangles that only touch still count as visible. For
                // example, viewRight equal to left passes.
                if (viewRight < left || viewLeft > right || viewTop > bottom || viewBottom < top) {
                    visible = false;
                }

                this.checkFlags |= 1;
                if (visible) {
                    this.checkResults |= 1;
                }
            }

            return visible;
        }
    }

    /**
     * Fires only while the stored actor is alive and still has the recorded id. Otherwise
     * pendingRoute and lastRouteId stay as they are.
     */
    private void clearRoute() {
        if (this.pendingRoute != null && this.pendingRoute.id == this.lastRouteId && !this.pendingRoute.destroyed) {
            this.triggerActor(this.pendingRoute, 16);
            this.pendingRoute = null;
            this.lastRouteId = -1;
        }

    }

    /**
     * Returns the ring slot itself rather than a copy, so the sample is overwritten once
     * writeIndex wraps round to it. Taking a release off the queue ends its stroke in
     * queuedStrokes.
     */
    private synchronized Sample dequeue() {
        Sample sample;
        if (this.queuedCount == 0) {
            sample = null;
        } else {
            this.readIndex = (this.readIndex + 1) % this.samples.length;
            sample = this.samples[this.readIndex];
            --this.queuedCount;
            if (sample.state == 4) {
                --this.queuedStrokes;
            }

            sample = this.samples[this.readIndex];
        }

        return sample;
    }

    /**
     * Empties the queue and drops the route and target. blocked, the timers, the world position
     * and lastRouteId are left as they are.
     */
    public final synchronized void reset() {
        this.moving = false;
        this.current = null;
        this.writeSample = null;
        this.writeIndex = -1;
        this.readIndex = -1;
        this.queuedStrokes = 0;
        this.queuedCount = 0;
        this.writeSample = null;
        this.setPendingRoute(null);
        this.setTarget(null);
    }

    /**
     * Accepts raw pointer input with state 1 for press, 2 for move and 4 for release, and shapes
     * it into strokes before queueing.
     */
    public final void submit(int x, int y, int state) {
        this.lastTime = System.currentTimeMillis();
        // Input is ignored while more than one stroke is queued and the newest sample is already a
        // state-4 sample, or while an overlay has blocked input. writeSample is non-null here
        // whenever queuedStrokes exceeds 1.
        if ((this.queuedStrokes <= 1 || this.writeSample.state != 4) && !this.blocked) {
            // A press starts a stroke when nothing has been written yet or the newest sample is a
            // release. A repeated press only moves the queued press, because setState false keeps
            // state 1. A press right after a move is dropped.
            if (state == 1) {
                if (this.writeSample == null) {
                    this.enqueue(x, y, state);
                } else if (this.writeSample.state == 4) {
                    this.enqueue(x, y, state);
                } else if (this.writeSample.state == 1) {
                    this.updateLastSample(x, y, 2, false);
                }
            } else if (this.writeSample != null) {
                // Moves before any press, while writeSample is still null, fall through and are
                // ignored.
                if (state == 2) {
                    if (this.writeSample.state <= 2) {
                        int freeSlots = 4 - this.queuedCount;
                        // With a single route slot, at least two free slots and a jump of more
                        // than 240 dp, the old stroke is closed at its last point and a new
                        // stroke begins at the new point. freeSlots counts against four, not the
                        // ring size of six.
                        if (this.owner.slots.length == 1 && freeSlots >= 2 && dpDistanceSquared(x, y, this.writeSample) > 57600) {
                            // Example: with one slot, two samples queued and a jump of 62500 dp
                            // squared, the newest sample becomes a release at its own point and a
                            // fresh press is queued at the new point.
                            this.updateLastSample(this.writeSample.x, this.writeSample.y, 4, true);
                            this.enqueue(x, y, 1);
                        } else if (this.writeSample.state == 2) {
                            // Consecutive moves collapse into one queued sample at the latest
                            // point.
                            this.updateLastSample(x, y, state, false);
                        } else {
                            this.enqueue(x, y, 2);
                        }
                    } else if (this.writeSample.state == 4) {
                        // After a release, the move is queued as its own state-2 sample. update
                        // fires no event for it, because moving is already false by then.
                        if (this.writeSample.state == 2) {
                            this.updateLastSample(x, y, state, false);
                        } else {
                            this.enqueue(x, y, 2);
                        }
                    }
                } else if (state == 4 && this.writeSample.state < 4) {
                    this.enqueue(x, y, 4);
                }
            }
        }
    }

    /**
     * Runs once per frame with the frame's elapsed value. It freezes input while the menu is shown
     * and otherwise advances one sample and fires its event.
     */
    public final void update(long elapsed) {
        if (this.owner.context.getMenu() != null && this.owner.context.getMenu().isShown()) {
            if (!this.blocked && this.current != null) {
                // The closing release is submitted before blocked is set, because submit would
                // drop it once blocked is true. This ends an open stroke at its last point.
                this.submit(this.current.x, this.current.y, 4);
            }

            this.blocked = true;
        } else {
            // While blocked, samples still drain here one per frame, and new input stays ignored
            // until the queue is empty.
            if (this.blocked && this.queuedCount == 0) {
                this.blocked = false;
            }

            this.updatePosition();
            if (this.current != null) {
                int event = 0;
                // A press fires event 1 only on its first frame, because moving stays true
                // afterwards.
                if (this.current.state == 1) {
                    if (!this.moving) {
                        this.moving = true;
                        this.resetTimers();
                        event = 1;
                    }
                } else if (this.current.state == 2) {
                    // Timers advance on every frame whose current sample is a move, even when
                    // moving is false.
                    this.advanceTimers(elapsed);
                    if (this.moving) {
                        event = 2;
                    }
                }

                if (this.current.state == 4) {
                    if (this.moving) {
                        event = 4;
                    }

                    this.moving = false;
                }

                if (event != 0) {
                    // checkActors runs before fireGroupEvents, so actor reactions read the press
                    // flags before the release passes over groups 5 and 6 reset them.
                    this.checkActors(event);
                    this.fireGroupEvents(event);
                    // Example: timers[0] at 27 becomes 7, and the mark is set to the current world
                    // point, so the next move pass over group 14 is skipped if the pointer has not
                    // moved.
                    if (event == 2 && this.timers[0] >= 20L) {
                        this.timers[0] %= 20L;
                        this.timerMarks[0] = this.worldX;
                        this.timerMarks[1] = this.worldY;
                    }

                    // lastX and lastY end at the world point of the last frame that fired an
                    // event.
                    this.lastX = this.worldX;
                    this.lastY = this.worldY;
                }

            }
        }
    }
}
