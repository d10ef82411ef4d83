/*
 * One popup button, made of a label, a PopupActionType and a data string, read through the
 * constructor and written back from the annotated fields.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PopupAction implements Serializable {
    @JsonProperty("label")
    private String mLabel;
    /**
     * Jackson maps the type by constant name. Under its default settings, a value that matches no
     * PopupActionType constant fails the read of the whole popup.
     */
    @JsonProperty("type")
    private PopupActionType mType;
    @JsonProperty("data")
    private String mData;

    @JsonCreator
    public PopupAction(@JsonProperty("label") String label,
                       @JsonProperty("type") PopupActionType type,
                       @JsonProperty("data") String data) {
        mLabel = label;
        mType = type;
        mData = data;
    }

    public String getLabel() {
        return mLabel;
    }

    public PopupActionType getType() {
        return mType;
    }
}
