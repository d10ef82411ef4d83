package via.rider.components.timepicker.timeslots;

/** Hears the ride time picked on a {@link RideSchedulePicker}. */
public interface ScheduleListener {

    void onScheduleChanged(RideSchedule schedule);

    default void onPickerReady() {
    }
}
