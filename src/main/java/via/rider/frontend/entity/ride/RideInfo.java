/*
 * Collects a ride's ids, driver and van details, origin and destination, pickup and dropoff stops,
 * timing and price values, and display flags. Jackson fills eighteen of these through the
 * constructor, then sets passengers_count and public_transport_info into their annotated fields.
 * Every getter returns the stored value unchanged, and nested objects such as RideStop and
 * PersonalMeter are read by their own classes.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.RideLocation;

/**
 * A ride's route, van, driver and price.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideInfo implements Serializable {
    /**
     * The four ids are boxed Longs and stay null whenever their key is missing.
     */
    private Long mId;
    private Long mRiderId;
    private Long mDriverId;
    private Long mVanId;
    private DriverInfo mDriverInfo;
    private VanInfo mVanInfo;
    private RideLocation mOrigin;
    private RideLocation mDestination;
    /**
     * Pickup and dropoff are RideStop objects that bring their own ETA and walking distance,
     * separate from the plain origin and destination locations.
     */
    private RideStop mPickup;
    private RideStop mDropoff;
    /**
     * Boxed, so a missing seconds_to_no_show is null rather than 0; callers must check before
     * unboxing.
     */
    private Integer mSecondsToNoShow;
    /**
     * Ride cost and original price are whole numbers taken as sent, with no unit or currency
     * applied here. PersonalMeter carries its own currency.
     */
    private Integer mRideCost;
    private Integer mOriginalPrice;
    private String mTollRoadText;
    private PersonalMeter mPersonalMeter;
    /**
     * Primitive, so under Jackson's defaults a missing show_tipping or show_walk_to_destination
     * key reads as false.
     */
    private boolean mShowTipping;
    private boolean mShowWalkToDestination;
    /**
     * Boxed, unlike the flags above, so null for an absent key stays distinct from an explicit
     * false.
     */
    private Boolean mShouldShowBookingConfirmation;

    @JsonCreator
    public RideInfo(@JsonProperty("id") Long id,
                    @JsonProperty("rider_id") Long riderId,
                    @JsonProperty("driver_id") Long driverId,
                    @JsonProperty("van_id") Long vanId,
                    @JsonProperty("driver_info") DriverInfo driverInfo,
                    @JsonProperty("van_info") VanInfo vanInfo,
                    @JsonProperty("origin") RideLocation origin,
                    @JsonProperty("destination") RideLocation destination,
                    @JsonProperty("pickup") RideStop pickup,
                    @JsonProperty("dropoff") RideStop dropoff,
                    @JsonProperty("seconds_to_no_show") Integer secondsToNoShow,
                    @JsonProperty("ride_cost") Integer rideCost,
                    @JsonProperty("original_price") Integer originalPrice,
                    @JsonProperty("toll_road_text") String tollRoadText,
                    @JsonProperty("personal_meter") PersonalMeter personalMeter,
                    @JsonProperty("show_tipping") boolean showTipping,
                    @JsonProperty("show_walk_to_destination") boolean showWalkToDestination,
                    @JsonProperty("should_show_booking_confirmation") Boolean shouldShowBookingConfirmation) {
        mId = id;
        mRiderId = riderId;
        mDriverId = driverId;
        mVanId = vanId;
        mDriverInfo = driverInfo;
        mVanInfo = vanInfo;
        mOrigin = origin;
        mDestination = destination;
        mPickup = pickup;
        mDropoff = dropoff;
        mSecondsToNoShow = secondsToNoShow;
        mRideCost = rideCost;
        mOriginalPrice = originalPrice;
        mTollRoadText = tollRoadText;
        mPersonalMeter = personalMeter;
        mShowTipping = showTipping;
        mShowWalkToDestination = showWalkToDestination;
        mShouldShowBookingConfirmation = shouldShowBookingConfirmation;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return mRiderId;
    }

    @JsonProperty("driver_id")
    public Long getDriverId() {
        return mDriverId;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return mVanId;
    }

    @JsonProperty("driver_info")
    public DriverInfo getDriverInfo() {
        return mDriverInfo;
    }

    @JsonProperty("van_info")
    public VanInfo getVanInfo() {
        return mVanInfo;
    }

    @JsonProperty("origin")
    public RideLocation getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public RideLocation getDestination() {
        return mDestination;
    }

    @JsonProperty("pickup")
    public RideStop getPickup() {
        return mPickup;
    }

    @JsonProperty("dropoff")
    public RideStop getDropoff() {
        return mDropoff;
    }

    @JsonProperty("seconds_to_no_show")
    public Integer getSecondsToNoShow() {
        return mSecondsToNoShow;
    }

    @JsonProperty("ride_cost")
    public Integer getRideCost() {
        return mRideCost;
    }

    @JsonProperty("original_price")
    public Integer getOriginalPrice() {
        return mOriginalPrice;
    }

    @JsonProperty("toll_road_text")
    public String getTollRoadText() {
        return mTollRoadText;
    }

    @JsonProperty("personal_meter")
    public PersonalMeter getPersonalMeter() {
        return mPersonalMeter;
    }

    @JsonProperty("show_tipping")
    public boolean isShowTipping() {
        return mShowTipping;
    }

    @JsonProperty("show_walk_to_destination")
    public boolean isShowWalkToDestination() {
        return mShowWalkToDestination;
    }

    @JsonProperty("should_show_booking_confirmation")
    public Boolean getShouldShowBookingConfirmation() {
        return mShouldShowBookingConfirmation;
    }

    /**
     * Declared after the getters but filled like any annotated field: Jackson sets it by
     * reflection once the constructor has returned, and leaves it null when the key is missing.
     */
    @JsonProperty("public_transport_info")
    private PublicTransportInfo mPublicTransportInfo;

    /**
     * Also set into the field by Jackson. Being boxed, a missing count is null rather than 0.
     */
    @JsonProperty("passengers_count")
    private Integer mPassengersCount;

    /** The passengers the ride is booked for; null when the answer doesn't say. */
    public Integer getPassengersCount() {
        return mPassengersCount;
    }

    /** The line and departure of a public transport proposal; null for other rides. */
    public PublicTransportInfo getPublicTransportInfo() {
        return mPublicTransportInfo;
    }
}
