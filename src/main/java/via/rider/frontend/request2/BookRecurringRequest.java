package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.ride.stop.DropoffDetails;
import via.rider.frontend.model.ride.stop.PickupDetails;

public class BookRecurringRequest extends BaseRequest {

    private final Credentials mCredentials;
    private final Long mProduct;
    private final PickupDetails mPickup;
    private final DropoffDetails mDropoff;
    private final Long mContactNumberId;

    @JsonCreator
    public BookRecurringRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("product") Long product,
            @JsonProperty("pickup") PickupDetails pickup,
            @JsonProperty("dropoff") DropoffDetails dropoff,
            @JsonProperty("contact_number_id") Long contactNumberId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        super(clientDetails);
        mCredentials = whosAsking;
        mProduct = product;
        mPickup = pickup;
        mDropoff = dropoff;
        mContactNumberId = contactNumberId;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("product")
    public Long getProduct() {
        return mProduct;
    }

    @JsonProperty("pickup")
    public PickupDetails getPickup() {
        return mPickup;
    }

    @JsonProperty("dropoff")
    public DropoffDetails getDropoff() {
        return mDropoff;
    }

    @JsonProperty("contact_number_id")
    public Long getContactNumberId() {
        return mContactNumberId;
    }
}
