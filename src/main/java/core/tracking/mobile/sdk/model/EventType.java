package core.tracking.mobile.sdk.model;

/**
 * Types of the generic events; the wire type is "app/" plus the lower-case name.
 */
public enum EventType {
    ACCOUNT_ID_SET
}
