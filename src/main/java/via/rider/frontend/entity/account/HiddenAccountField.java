/*
 * One account field named by its key, which is the only value parsed or written.
 */
package via.rider.frontend.entity.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HiddenAccountField implements Serializable {
    private String mKey;

    @JsonCreator
    public HiddenAccountField(@JsonProperty("key") String key) {
        mKey = key;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }
}
