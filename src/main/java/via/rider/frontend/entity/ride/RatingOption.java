/*
 * Describes one rating step of a feedback form: a title, a list of choice labels and three texts
 * for a free-text field. Jackson fills it through the constructor, and each getter writes the same
 * key back. FeedbackOptions holds a list of these.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * What the feedback dialog asks for one star rating.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RatingOption implements Serializable {
    private String mTitle;
    /**
     * Stored as the list Jackson built, in JSON order, or null when the key is absent. getLabels
     * returns this same list, so changes made through it reach this object.
     */
    private List<String> mLabels;
    private String mFreeTextTitle;
    private String mFreeTextPrompt;
    private String mFreeTextPlaceholder;

    @JsonCreator
    public RatingOption(@JsonProperty("title") String title,
                        @JsonProperty("labels") List<String> labels,
                        @JsonProperty("free_text_title") String freeTextTitle,
                        @JsonProperty("free_text_prompt") String freeTextPrompt,
                        @JsonProperty("free_text_placeholder") String freeTextPlaceholder) {
        mTitle = title;
        mLabels = labels;
        mFreeTextTitle = freeTextTitle;
        mFreeTextPrompt = freeTextPrompt;
        mFreeTextPlaceholder = freeTextPlaceholder;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("labels")
    public List<String> getLabels() {
        return mLabels;
    }

    @JsonProperty("free_text_title")
    public String getFreeTextTitle() {
        return mFreeTextTitle;
    }

    @JsonProperty("free_text_prompt")
    public String getFreeTextPrompt() {
        return mFreeTextPrompt;
    }

    @JsonProperty("free_text_placeholder")
    public String getFreeTextPlaceholder() {
        return mFreeTextPlaceholder;
    }
}
