/*
 * Holds one stop of a ride as Jackson reads it: a RideLocation, two forms of ETA, an internal ETA
 * and a walking distance. Every getter is annotated with its key, so a stop that is written back
 * keeps the same names.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.RideLocation;

/**
 * A ride's pickup or dropoff: the place and when the van gets there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideStop implements Serializable {
    private RideLocation mLocation;
    /**
     * Boxed Double, null when eta_time is absent. The text form in mEtaDescription is separate,
     * and nothing here derives one from the other.
     */
    private Double mEtaTime;
    private String mEtaDescription;
    /**
     * Primitive long, so under Jackson's defaults a missing internal_eta reads as 0.
     */
    private long mInternalEta;
    /**
     * Boxed, so a missing distance is null rather than 0 meters.
     */
    private Integer mWalkingDistanceInMeters;

    @JsonCreator
    public RideStop(@JsonProperty("location") RideLocation location,
                    @JsonProperty("eta_time") Double etaTime,
                    @JsonProperty("eta_description") String etaDescription,
                    @JsonProperty("internal_eta") long internalEta,
                    @JsonProperty("walking_distance_in_meters") Integer walkingDistanceInMeters) {
        mLocation = location;
        mEtaTime = etaTime;
        mEtaDescription = etaDescription;
        mInternalEta = internalEta;
        mWalkingDistanceInMeters = walkingDistanceInMeters;
    }

    @JsonProperty("location")
    public RideLocation getLocation() {
        return mLocation;
    }

    @JsonProperty("eta_time")
    public Double getEtaTime() {
        return mEtaTime;
    }

    @JsonProperty("eta_description")
    public String getEtaDescription() {
        return mEtaDescription;
    }

    @JsonProperty("internal_eta")
    public long getInternalEta() {
        return mInternalEta;
    }

    @JsonProperty("walking_distance_in_meters")
    public Integer getWalkingDistanceInMeters() {
        return mWalkingDistanceInMeters;
    }
}
