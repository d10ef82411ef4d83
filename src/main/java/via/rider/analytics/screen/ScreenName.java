/*
 * Screen identifiers for analytics, each carrying the string reported for it through getValue;
 * NotAvailable reports "N/A".
 */
package via.rider.analytics.screen;

public enum  ScreenName {
    NotAvailable("N/A"),
    SignUp("SignUpPaymentMethods"),
    WaitForRide("Wait_for_ride"),
    ViaPass("ViaPass"),
    ViaPassActive("viapass_active"),
    ViaPassList("viapass_list"),
    ViaPassItem("viapass_item"),
    InRide("In_ride"),
    Proposal("Proposal"),
    Billing("Billing"),
    SetPickup("Set_PU"),
    SetDropoff("Set_DO"),
    Account("Account"),
    RideCredit("Ride_Credit");

    private final String value;

    ScreenName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
