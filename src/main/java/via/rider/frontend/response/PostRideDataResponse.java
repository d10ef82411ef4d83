package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.ride.RatingOption;
import via.rider.frontend.entity.ride.TippingParams;

/** What the rating dialog of a finished ride offers: a rating option per star (one to five) and the tips. */
public class PostRideDataResponse extends ApiResponse {

    private final List<RatingOption> mRatingOptions;
    private final TippingParams mTippingParams;

    @JsonCreator
    public PostRideDataResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("rating_options") List<RatingOption> ratingOptions,
                                @JsonProperty("tipping_params") TippingParams tippingParams) {
        super(uuid);
        mRatingOptions = ratingOptions != null ? ratingOptions : Collections.emptyList();
        mTippingParams = tippingParams != null ? tippingParams : new TippingParams(null, null, null);
    }

    /** Index 0 is for one star. */
    @JsonProperty("rating_options")
    public List<RatingOption> getRatingOptions() {
        return mRatingOptions;
    }

    @JsonProperty("tipping_params")
    public TippingParams getTippingParams() {
        return mTippingParams;
    }
}
