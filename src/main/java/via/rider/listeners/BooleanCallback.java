package via.rider.listeners;

/** Receives a yes/no result. */
public interface BooleanCallback {
    void onResult(boolean result);
}
