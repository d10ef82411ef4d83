/*
 * Two constants, EXPAND and COLLAPSE, declared in that order.
 */
package via.rider.eventbus.event;

public enum BottomSheetState {
    EXPAND, COLLAPSE
}
