/*
 * Body naming a product and one instance of it, with the caller's credentials. It extends the
 * plain BaseRequest, so it sends no city_id and keeps whos_asking in its own field.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.BaseRequest;

public class RouteRequestBody extends BaseRequest {

    private final Credentials mCredentials;
    private final Long mProductId;
    /**
     * The instance id is a String, while the product id is a Long.
     */
    private final String mProductInstanceId;

    @JsonCreator
    public RouteRequestBody(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("product_id") Long productId,
            @JsonProperty("product_instance_id") String productInstanceId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        // Only client details go to the base; the other values are stored here.
        super(clientDetails);
        mCredentials = whosAsking;
        mProductId = productId;
        mProductInstanceId = productInstanceId;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("product_id")
    public Long getProductId() {
        return mProductId;
    }

    @JsonProperty("product_instance_id")
    public String getProductInstanceId() {
        return mProductInstanceId;
    }
}
