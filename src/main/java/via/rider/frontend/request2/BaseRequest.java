package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.address.AddressLookup;

/**
 * Base of every request body: the client's details go with each call.
 */
public class BaseRequest {

    private final AddressLookup mClientDetails;

    public BaseRequest(AddressLookup clientDetails) {
        mClientDetails = clientDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("client_details")
    public AddressLookup getClientDetails() {
        return mClientDetails;
    }
}
