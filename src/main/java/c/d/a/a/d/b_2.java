package c.d.a.a.d;

/** The account identifiers the app can give the device-signal SDK. */
public enum b_2 {
    MERCHANT_ACCOUNT_ID
}
