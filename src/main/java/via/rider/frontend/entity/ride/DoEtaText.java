/*
 * One name and text pair inside a DoEtaInfo list, read by Jackson through the constructor and
 * written back under the same two keys. Either value is null when its key is missing.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DoEtaText implements Serializable {
    private String mName;
    private String mText;

    @JsonCreator
    public DoEtaText(@JsonProperty("name") String name,
                     @JsonProperty("text") String text) {
        mName = name;
        mText = text;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("text")
    public String getText() {
        return mText;
    }
}
