package via.rider.listeners;

/** Follows a long operation. */
public interface ProgressListener {
    void onStart();

    void onFinish();
}
