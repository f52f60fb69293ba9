package app.timer;

/**
 * A pending timed action; serial must match the owner's when it fires or the action is
 * dropped.
 */
public final class TimerEvent {
    public int kind;
    public int ownerId;
    public int serial;
    public long fireTime;
    public boolean persistent;

    /**
     * fireTime is given as an int and is widened to long here.
     */
    public TimerEvent(int kind, int ownerId, int serial, int fireTime, boolean persistent) {
        this.kind = kind;
        this.ownerId = ownerId;
        this.serial = serial;
        this.fireTime = fireTime;
        this.persistent = persistent;
    }
}
