/*
 * Request body for accepting a ride proposal. The city-scoped base holds the credentials, city and
 * client details, and this class adds the product, supplier, payment, instance id and route key.
 * Jackson builds it through the annotated constructor and writes it out through the annotated
 * getters, so each JSON name appears in two places and both must match.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request2.CityScopedRequest;

public class AcceptProposalRequestBody extends CityScopedRequest {

    private final Long mProductId;
    private final RideSupplier mRideSupplier;
    private final PaymentInfo mPayment;
    private final String mInstanceId;
    private final String mRouteKey;

    /**
     * The parameter order is not the JSON field order: client_details comes fifth, between
     * ride_supplier and payment.
     */
    @JsonCreator
    public AcceptProposalRequestBody(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("product_id") Long productId,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("payment") PaymentInfo payment,
            @JsonProperty("instance_id") String instanceId,
            @JsonProperty("route_key") String routeKey) {
        // The base keeps whos_asking, city_id and client_details; only the five added values are
        // stored in this class.
        super(whosAsking, cityId, clientDetails);
        mProductId = productId;
        mRideSupplier = rideSupplier;
        mPayment = payment;
        mInstanceId = instanceId;
        mRouteKey = routeKey;
    }

    @JsonProperty("product_id")
    public Long getProductId() {
        return mProductId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("payment")
    public PaymentInfo getPayment() {
        return mPayment;
    }

    @JsonProperty("instance_id")
    public String getInstanceId() {
        return mInstanceId;
    }

    @JsonProperty("route_key")
    public String getRouteKey() {
        return mRouteKey;
    }
}
