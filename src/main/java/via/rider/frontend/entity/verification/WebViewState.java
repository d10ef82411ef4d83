/*
 * Holds the "env" and "stage" strings of a web view's state, read through the Jackson creator and
 * written back under the same keys. Nothing here interprets either value, and a missing key leaves
 * it null.
 */
package via.rider.frontend.entity.verification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WebViewState implements Serializable {
    private String mEnv;
    private String mStage;

    @JsonCreator
    public WebViewState(@JsonProperty("env") String env,
                        @JsonProperty("stage") String stage) {
        mEnv = env;
        mStage = stage;
    }

    @JsonProperty("env")
    public String getEnv() {
        return mEnv;
    }

    @JsonProperty("stage")
    public String getStage() {
        return mStage;
    }
}
