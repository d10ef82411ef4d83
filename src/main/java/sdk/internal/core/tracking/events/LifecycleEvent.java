package sdk.internal.core.tracking.events;

/** The activity lifecycle steps the SDK records. */
public enum LifecycleEvent {
    ON_CREATED, ON_STARTED, ON_RESUMED, ON_PAUSED, ON_STOPPED, ON_SAVE_INSTANCE_STATE, ON_DESTROYED
}
