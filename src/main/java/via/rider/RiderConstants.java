/*
 * Gathers app-wide defaults in static fields: timeouts, scale factors, kiosk timer lengths in
 * seconds, the battery threshold percent, the A/B test name list, a page size and ride status ids.
 * Several of them are the fallback values ViaRiderApplication passes to Var.define for its
 * remotely tuned Leanplum variables.
 */
package via.rider;

import io.card.payment.CreditCard;

import java.util.List;

import via.rider.frontend.entity.location.CoordinatePair;

public class RiderConstants {

    public static final Long defaultTimeoutMillis = 2000L;
    public static final CoordinatePair zeroCoordinates = new CoordinatePair(0.0, 0.0);
    /**
     * Same value as defaultTimeoutMillis, 2000 ms. It must stay declared after that field, since
     * Java forbids reading a static field by simple name in an initializer placed before its
     * declaration.
     */
    public static final Long defaultTimeout = defaultTimeoutMillis;
    public static final Integer defaultIntervalSeconds = 120;
    public static final Float unitScale = 1f;
    public static final Float minScale = 0f;
    public static final float SPLASH_MIN_SCALE = 0f;
    public static final Float halfScale = .5f;
    public static final Integer batteryThresholdPercent = 15;
    public static final Integer kioskInactivityTimeoutSec = 20;
    public static final Integer kioskAfterBookingTimeoutSec = 10;
    public static final Integer kioskCountdownAfterInactivitySec = 5;
    /**
     * Aliases kioskAfterBookingTimeoutSec, so both are 10 seconds; the same ordering rule applies
     * to drawerAutoCollapseSec, which copies the 5-second inactivity countdown.
     */
    public static final Integer kioskCountdownAfterBookingSec = kioskAfterBookingTimeoutSec;
    /**
     * Built once when the class loads, holding the ten rider_abNN names that match the Leanplum
     * variables.
     */
    public static final List<String> abTestNames = new AbTestNames();
    public static final CreditCard testCreditCard = new CreditCard("2223 0000 4840 0011", 11, 2022, "476", "000", "");
    public static final Integer drawerAutoCollapseSec = kioskCountdownAfterInactivitySec;
    public static final Integer defaultPageSize = 50;

    /**
     * Ride status ids as boxed Long values with UNKNOWN at -1. Compare them with equals, because
     * == on Long tests identity.
     */
    public static class RideStatusIds {

        public static final Long UNKNOWN = -1L;

        public static final Long ONE = 1L;
        public static final Long TWO = 2L;
        public static final Long THREE = 3L;
        public static final Long FOUR = 4L;
        public static final Long FIVE = 5L;
        public static final Long SIX = 6L;
        public static final Long SEVEN = 7L;
        public static final Long EIGHT = 8L;
        public static final Long TEN = 10L;
        public static final Long ELEVEN = 11L;
        public static final Long THIRTEEN = 13L;
        public static final Long FOURTEEN = 14L;
        public static final Long FIFTEEN = 15L;
        public static final Long SIXTEEN = 16L;
        public static final Long SEVENTEEN = 17L;
        public static final Long TWENTY_ONE = 21L;
    }
    /** Meters between where the drop-off pin started and where the request sends it, past which it is reported. */
    public static final Integer DROPOFF_MISMATCH_DISTANCE = 100;
}
