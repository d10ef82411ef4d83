package via.rider.components.timepicker.timeslots;

/** The pickers' default "ready" hook (which does nothing), for listeners that defer to it. */
public final class PickerCallbacks {

    private PickerCallbacks() {
    }

    public static void notifyPickerReady(Object listener) {
    }
}
