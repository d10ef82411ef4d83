/*
 * Adds one long, millisUntilFinished, to the empty ShowExpirySecondsEvent; it is set once at
 * construction and only read afterwards.
 */
package via.rider.eventbus.event;

public class CountdownTickEvent extends ShowExpirySecondsEvent {

    private final long millisUntilFinished;

    public CountdownTickEvent(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
    }

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }
}
