package via.rider.listeners;

/** Told when a task has finished. */
public interface SdkMonitorPlacementTask {
    void onFinished();
}
