package via.rider.components.timepicker.timeslots;

import java.util.Date;

/** A picked time slot: its window and the pickup time shown for it. */
public class TimeslotSelection {

    private final Date windowStart;
    private final Date windowEnd;
    private final Date pickupTime;

    public TimeslotSelection(Date windowStart, Date windowEnd, Date pickupTime) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.pickupTime = pickupTime;
    }

    public Date getWindowStart() {
        return windowStart;
    }

    public Date getWindowEnd() {
        return windowEnd;
    }

    public Date getPickupTime() {
        return pickupTime;
    }
}
