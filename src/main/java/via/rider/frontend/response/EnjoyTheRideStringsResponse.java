/*
 * Reuses the fields of SpreadTheLoveResponse but declares its own Jackson creator, because a Java
 * subclass does not inherit its parent's constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The enjoy-the-ride texts: the spread-the-love box of the in-ride view (the same keys as SpreadTheLoveResponse). */
public class EnjoyTheRideStringsResponse extends SpreadTheLoveResponse {

    /**
     * Passes the uuid and the three header keys, in the same order, straight to the parent
     * constructor's arguments.
     */
    @JsonCreator
    public EnjoyTheRideStringsResponse(@JsonProperty("uuid") String uuid,
                                       @JsonProperty("buy_more_ride_credit_header") String buyMoreRideCreditHeader,
                                       @JsonProperty("spread_the_love_header") String spreadTheLoveBoxHeader,
                                       @JsonProperty("spread_the_love_sub_header") String spreadTheLoveBoxSubHeader) {
        super(uuid, buyMoreRideCreditHeader, spreadTheLoveBoxHeader, spreadTheLoveBoxSubHeader);
    }
}
