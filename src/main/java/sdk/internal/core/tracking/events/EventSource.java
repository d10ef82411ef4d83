package sdk.internal.core.tracking.events;

/** Where a tracked event comes from. */
public enum EventSource {
    APP
}
