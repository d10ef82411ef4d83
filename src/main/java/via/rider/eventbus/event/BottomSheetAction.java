package via.rider.eventbus.event;

/**
 * The sheet actions, as the states they lead to.
 */
public final class BottomSheetAction {

    public static final BottomSheetState COLLAPSE = BottomSheetState.COLLAPSE;

    private BottomSheetAction() {
    }
}
