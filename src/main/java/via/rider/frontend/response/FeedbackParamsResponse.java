package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.RatingOption;
import via.rider.frontend.entity.ride.TippingParams;

/** The feedback params of a finished ride: the rating dialog's data, as the post-ride data path gives it. */
public class FeedbackParamsResponse extends PostRideDataResponse {

    @JsonCreator
    public FeedbackParamsResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("rating_options") List<RatingOption> ratingOptions,
                                  @JsonProperty("tipping_params") TippingParams tippingParams) {
        super(uuid, ratingOptions, tippingParams);
    }
}
