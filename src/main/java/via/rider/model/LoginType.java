package via.rider.model;

/** How the rider signed in. */
public enum LoginType {
    MANUAL, WEB
}
