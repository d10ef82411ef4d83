package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** When a ride took place: the server's own text, or only the time (seconds) to format. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideOccurrenceDescription implements Serializable {
    private final String mText;
    private final Double mTimestamp;

    @JsonCreator
    public RideOccurrenceDescription(@JsonProperty("text") String text, @JsonProperty("timestamp") Double timestamp) {
        mText = text;
        mTimestamp = timestamp;
    }

    public String getText() {
        return mText;
    }

    public Double getTimestamp() {
        return mTimestamp;
    }
}
