/*
 * Names the button kinds a PopupAction can carry, matched by constant name.
 */
package via.rider.frontend.entity.ride;

public enum PopupActionType {
    DISMISS, OPEN_CAMERA_PERMISSION
}
