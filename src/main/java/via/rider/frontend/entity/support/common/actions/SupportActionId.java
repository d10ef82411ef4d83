package via.rider.frontend.entity.support.common.actions;

/**
 * The kinds of help offered during a trip.
 */
public enum SupportActionId {
    CallDriver, OpenChat, OpenFAQ, OpenHelpCenter, NativeWeb
}
