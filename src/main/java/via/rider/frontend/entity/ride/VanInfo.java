/*
 * Carries a vehicle's id, its QR code number and its current location as read from JSON. There are
 * no setters.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.RideLocation;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VanInfo implements Serializable {
    /**
     * The id has no getter, so this field annotation is what lets Jackson write it out under id.
     * No method in this class reads it.
     */
    @JsonProperty("id")
    private Long mId;
    private Integer mQrCode;
    private RideLocation mCurrentLocation;

    @JsonCreator
    public VanInfo(@JsonProperty("id") Long id,
                   @JsonProperty("qr_code") Integer qrCode,
                   @JsonProperty("current_location") RideLocation currentLocation) {
        mId = id;
        mQrCode = qrCode;
        mCurrentLocation = currentLocation;
    }

    @JsonProperty("qr_code")
    public Integer getQrCode() {
        return mQrCode;
    }

    @JsonProperty("current_location")
    public RideLocation getCurrentLocation() {
        return mCurrentLocation;
    }
}
