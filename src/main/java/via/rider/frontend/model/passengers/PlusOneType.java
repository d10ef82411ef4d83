/*
 * Jackson reads every field through the annotated constructor and writes them back through the
 * getters under the same snake_case keys, so a parsed instance serializes to the same shape. After
 * construction, only the current count can change.
 */
package via.rider.frontend.model.passengers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A kind of passenger the rider may add (e.g. child, wheelchair) and how many are chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlusOneType implements Serializable {
    private long mId;
    private String mTitle;
    private String mSubtitle;
    private String mIcon;
    /**
     * Together with mMaxPassengersCount, gives the bounds the chosen count is meant to stay
     * within.
     */
    private int mMinPassengersCount;
    private int mMaxPassengersCount;
    /**
     * The only mutable field; it starts from the server's "current_passengers_count" and changes
     * only through setCurrentPassengersCount.
     */
    private int mCurrentPassengersCount;

    /**
     * Under Jackson's default settings, a count or id missing from the JSON arrives as 0, because
     * these parameters are primitives.
     */
    @JsonCreator
    public PlusOneType(@JsonProperty("id") long id,
                       @JsonProperty("title") String title,
                       @JsonProperty("subtitle") String subtitle,
                       @JsonProperty("icon") String icon,
                       @JsonProperty("min_passengers_count") int minPassengersCount,
                       @JsonProperty("max_passengers_count") int maxPassengersCount,
                       @JsonProperty("current_passengers_count") int currentPassengersCount) {
        mId = id;
        mTitle = title;
        mSubtitle = subtitle;
        mIcon = icon;
        mMinPassengersCount = minPassengersCount;
        mMaxPassengersCount = maxPassengersCount;
        mCurrentPassengersCount = currentPassengersCount;
    }

    /**
     * Each getter carries the same key as its constructor parameter, so writing this object back
     * gives the keys it was read from.
     */
    @JsonProperty("id")
    public long getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return mSubtitle;
    }

    @JsonProperty("icon")
    public String getIcon() {
        return mIcon;
    }

    @JsonProperty("min_passengers_count")
    public int getMinPassengersCount() {
        return mMinPassengersCount;
    }

    @JsonProperty("max_passengers_count")
    public int getMaxPassengersCount() {
        return mMaxPassengersCount;
    }

    @JsonProperty("current_passengers_count")
    public int getCurrentPassengersCount() {
        return mCurrentPassengersCount;
    }

    /**
     * Stores whatever int it is given; the caller keeps it within getMinPassengersCount() and
     * getMaxPassengersCount(), and the next serialization sends this value.
     */
    public void setCurrentPassengersCount(int currentPassengersCount) {
        mCurrentPassengersCount = currentPassengersCount;
    }
}
