package via.rider.listeners;

/**
 * Notifies a listener when itself visibility changes
 */
public interface VisibilityListener {
    /**
     * Paired callbacks, one for becoming shown and one for becoming hidden.
     */
    void onShow();
    void onHide();

}
