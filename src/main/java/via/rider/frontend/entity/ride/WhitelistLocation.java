/*
 * Holds one allowed place as an id, a label and a coordinate pair, built by Jackson through the
 * annotated constructor.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;

/**
 * A point a rider may pick among the allowed (whitelisted) places.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WhitelistLocation implements Serializable {
    /**
     * With no getter for the id, this annotation alone maps the field to the id key when the
     * object is serialized. The label and coordinates go out through their getters.
     */
    @JsonProperty("id")
    private Long mId;
    private String mLabel;
    private CoordinatePair mLatlng;

    @JsonCreator
    public WhitelistLocation(@JsonProperty("id") Long id,
                             @JsonProperty("label") String label,
                             @JsonProperty("latlng") CoordinatePair latlng) {
        mId = id;
        mLabel = label;
        mLatlng = latlng;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("latlng")
    public CoordinatePair getLatlng() {
        return mLatlng;
    }
}
