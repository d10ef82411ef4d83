package via.rider.listeners;

/**
 * Void action listener
 */
public interface VoidListener {
    /**
     * Completion signal with no result value and no error path.
     */
    void onComplete();
}
