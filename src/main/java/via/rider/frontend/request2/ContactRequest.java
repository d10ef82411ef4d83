/*
 * Serializes a contact request made of email, phone, city id and the device details held by
 * BaseRequest. Jackson maps each getter to a plain key, and it can rebuild the request from JSON
 * through the annotated constructor.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.address.AddressLookup;

/**
 * Contact request
 */
public class ContactRequest extends BaseRequest {
    private final String email;
    private final String phone;
    /**
     * Unlike email and phone, this field is not final, but it is only set in the constructor.
     */
    private Long cityId;

    /**
     * No caller credentials are taken, so this body extends BaseRequest rather than
     * CityScopedRequest.
     */
    @JsonCreator
    public ContactRequest(@JsonProperty("email") String email,
                          @JsonProperty("phone") String phone,
                          @JsonProperty("client_details") AddressLookup addressLookup,
                          @JsonProperty("city_id") Long cityId) {
        super(addressLookup);
        this.email = email;
        this.phone = phone;
        this.cityId = cityId;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }
}
