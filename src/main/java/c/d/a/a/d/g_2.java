package c.d.a.a.d;

/** The user actions the app reports to the device-signal SDK. */
public enum g_2 {
    TAP, APP_ACTIVE
}
