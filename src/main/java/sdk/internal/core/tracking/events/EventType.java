package sdk.internal.core.tracking.events;

/** Kinds of referral; the wire type is "app/" plus the lower-case name. */
public enum EventType {
    REFERRER
}
