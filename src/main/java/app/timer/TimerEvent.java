package app.timer;

/**
 * A pending timed action; subId must match the owner's serial when it fires or the action is
 * dropped.
 */
public final class TimerEvent {
    public int kind;
    public int ownerId;
    public int subId;
    public long fireTime;
    public boolean persistent;

    /**
     * fireTime is given as an int and is widened to long here.
     */
    public TimerEvent(int kind, int ownerId, int subId, int fireTime, boolean persistent) {
        this.kind = kind;
        this.ownerId = ownerId;
        this.subId = subId;
        this.fireTime = fireTime;
        this.persistent = persistent;
    }
}
