/*
 * Holds the two splash images the server sends. Jackson reads them through the creator from
 * "default_splash" and "temporary_override_splash", and the annotated getters write them back
 * under the same keys. Unknown keys are skipped, a missing key leaves its image null, and nothing
 * here picks which image to show.
 */
package via.rider.frontend.entity.splash;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SplashMetadata implements Serializable {
    private SplashImage mDefaultSplash;
    private SplashImage mTemporaryOverrideSplash;

    @JsonCreator
    public SplashMetadata(@JsonProperty("default_splash") SplashImage defaultSplash,
                          @JsonProperty("temporary_override_splash") SplashImage temporaryOverrideSplash) {
        mDefaultSplash = defaultSplash;
        mTemporaryOverrideSplash = temporaryOverrideSplash;
    }

    @JsonProperty("default_splash")
    public SplashImage getDefaultSplash() {
        return mDefaultSplash;
    }

    @JsonProperty("temporary_override_splash")
    public SplashImage getTemporaryOverrideSplash() {
        return mTemporaryOverrideSplash;
    }
}
