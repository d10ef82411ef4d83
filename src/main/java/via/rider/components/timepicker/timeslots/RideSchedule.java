package via.rider.components.timepicker.timeslots;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.ride.prescheduled.TimeslotFormatType;
import via.rider.frontend.entity.ride.schedule.RidePricingDescriptor;

/**
 * The time the rider picked for a ride booked ahead: the pickup window (start and end), how it
 * repeats and until when, and the server's text or date for the time slot.
 */
public class RideSchedule implements Serializable {

    private Date startDate;
    private Date endDate;
    private Date scheduledDate;
    private Date recurrenceEnd;
    private Date timeslotDate;
    private String timeslotText;
    private RepeatType repeatType;
    private TimeslotFormatType timeslotFormatType;
    private long medianOffset;
    private RidePricingDescriptor pricingDescriptor;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /** Start of the pickup window. */
    public Date getStartTime() {
        return startDate;
    }

    /** End of the pickup window. */
    public Date getEndTime() {
        return endDate;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public RepeatType getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(RepeatType repeatType) {
        this.repeatType = repeatType;
    }

    public Date getRecurrenceEnd() {
        return recurrenceEnd;
    }

    public void setRecurrenceEnd(Date recurrenceEnd) {
        this.recurrenceEnd = recurrenceEnd;
    }

    /** Last day of a repeating ride. */
    public Date getRepeatUntil() {
        return recurrenceEnd;
    }

    public Date getTimeslotDate() {
        return timeslotDate;
    }

    public void setTimeslotDate(Date timeslotDate) {
        this.timeslotDate = timeslotDate;
    }

    public String getTimeslotText() {
        return timeslotText;
    }

    public void setTimeslotText(String timeslotText) {
        this.timeslotText = timeslotText;
    }

    public TimeslotFormatType getTimeslotFormatType() {
        return timeslotFormatType;
    }

    public void setTimeslotFormatType(TimeslotFormatType timeslotFormatType) {
        this.timeslotFormatType = timeslotFormatType;
    }

    /** Milliseconds from a slot's start to its middle, shown instead of the start for MEDIAN slots. */
    public void setMedianOffset(long medianOffset) {
        this.medianOffset = medianOffset;
    }

    /**
     * The pickup time as shown: the server's slot text when there is one; for MEDIAN slots the
     * middle of the slot; otherwise the window "start - end" (or the start alone).
     */
    public String getDisplayDate() {
        if (timeslotText != null) {
            return timeslotText;
        }
        if (startDate == null) {
            return "";
        }
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        if (TimeslotFormatType.MEDIAN.equals(timeslotFormatType)) {
            return format.format(new Date(startDate.getTime() + medianOffset));
        }
        if (endDate == null || endDate.getTime() == startDate.getTime()) {
            return format.format(startDate);
        }
        return format.format(startDate) + " - " + format.format(endDate);
    }

    /** The pricing the server gave the chosen time slot; null when it named none. */
    public RidePricingDescriptor getPricingDescriptor() {
        return pricingDescriptor;
    }
}
