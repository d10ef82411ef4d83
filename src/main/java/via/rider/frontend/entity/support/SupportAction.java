/*
 * Models one support center entry: an id, a title, a subtitle, a SupportActionInfo describing what
 * the entry opens, the ride it concerns and an optional trip action. Five keys come through the
 * Jackson creator. "action" is not a creator parameter, so Jackson fills it from the annotated
 * field after construction.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.support.actions.TripAction;

/**
 * An entry of the support center.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportAction implements Serializable {
    private String mActionId;
    @JsonProperty("title")
    private String mTitle;
    /**
     * No getter reads the subtitle, but its field annotation still makes Jackson read it in and
     * write it back out under "subtitle".
     */
    @JsonProperty("subtitle")
    private String mSubtitle;
    private SupportActionInfo mActionInfo;
    @JsonProperty("ride_id")
    private Long mRideId;
    @JsonProperty("action")
    private TripAction mAction;

    /**
     * A missing key leaves its field null; because the ride id is a boxed Long, an absent ride
     * stays null instead of becoming 0.
     */
    @JsonCreator
    public SupportAction(@JsonProperty("action_id") String actionId,
                         @JsonProperty("title") String title,
                         @JsonProperty("subtitle") String subtitle,
                         @JsonProperty("action_info") SupportActionInfo actionInfo,
                         @JsonProperty("ride_id") Long rideId) {
        mActionId = actionId;
        mTitle = title;
        mSubtitle = subtitle;
        mActionInfo = actionInfo;
        mRideId = rideId;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return mActionId;
    }

    @JsonProperty("action_info")
    public SupportActionInfo getActionInfo() {
        return mActionInfo;
    }

    /** What the action does in a ride (e.g. the chat's account key); null when it names nothing. */
    @JsonProperty("action")
    public TripAction getAction() {
        return mAction;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    /** The ride the action is about; null for none. */
    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

}
