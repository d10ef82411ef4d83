package via.rider.eventbus.event;

/**
 * The in-ride sheet takes the same states as the other bottom sheets.
 */
public final class InRideSheetState {

    public static final BottomSheetState EXPAND = BottomSheetState.EXPAND;
    public static final BottomSheetState COLLAPSE = BottomSheetState.COLLAPSE;

    private InRideSheetState() {
    }
}
