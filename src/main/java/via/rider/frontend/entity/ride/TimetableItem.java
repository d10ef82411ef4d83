/*
 * Carries one timetable entry as read from JSON: a start and an end timestamp, a footer text and
 * whether to offer a select button. The creator constructor fills every field, and the getters
 * return them under the same keys, so the object round-trips through Jackson unchanged.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * One departure of a public-transport line.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimetableItem implements Serializable {
    private long mFromTimestampInMillis;
    private long mToTimestampInMillis;
    private String mFooter;
    private boolean mShowSelectButton;

    /**
     * The timestamps are kept exactly as sent under from_timestamp and to_timestamp, with no unit
     * conversion. A missing timestamp becomes 0 and a missing show_select_button becomes false.
     */
    @JsonCreator
    public TimetableItem(@JsonProperty("from_timestamp") long fromTimestampInMillis,
                         @JsonProperty("to_timestamp") long toTimestampInMillis,
                         @JsonProperty("footer") String footer,
                         @JsonProperty("show_select_button") boolean showSelectButton) {
        mFromTimestampInMillis = fromTimestampInMillis;
        mToTimestampInMillis = toTimestampInMillis;
        mFooter = footer;
        mShowSelectButton = showSelectButton;
    }

    @JsonProperty("from_timestamp")
    public long getFromTimestampInMillis() {
        return mFromTimestampInMillis;
    }

    @JsonProperty("to_timestamp")
    public long getToTimestampInMillis() {
        return mToTimestampInMillis;
    }

    @JsonProperty("footer")
    public String getFooter() {
        return mFooter;
    }

    @JsonProperty("show_select_button")
    public boolean isShowSelectButton() {
        return mShowSelectButton;
    }
}
