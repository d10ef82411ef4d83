/*
 * Holds server-driven app settings: splash metadata and several on/off flags read by the should
 * and is accessors. The splash metadata and the name-swap flag come in through the creator
 * constructor. Jackson sets the remaining flags straight into their annotated fields after
 * construction. Any flag whose key is absent stays false.
 */
package via.rider.frontend.entity.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.splash.SplashMetadata;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfiguration implements Serializable {
    /**
     * Has no field annotation, so it is read through the creator and written through the annotated
     * getter under splash_metadata.
     */
    private SplashMetadata mSplashMetaData;
    @JsonProperty("swap_first_last_names")
    private boolean mSwapFirstLastNames;

    @JsonCreator
    public AppConfiguration(@JsonProperty("splash_metadata") SplashMetadata splashMetaData,
                            @JsonProperty("swap_first_last_names") boolean swapFirstLastNames) {
        mSplashMetaData = splashMetaData;
        mSwapFirstLastNames = swapFirstLastNames;
    }

    @JsonProperty("splash_metadata")
    public SplashMetadata getSplashMetaData() {
        return mSplashMetaData;
    }

    public boolean shouldSwapFirstLastNames() {
        return mSwapFirstLastNames;
    }

    @JsonProperty("display_wav_toggle_in_map")
    private boolean mDisplayWavToggleInMap;

    public boolean shouldDisplayWavToggleInMap() {
        return mDisplayWavToggleInMap;
    }

    @JsonProperty("autorefill_with_google_pay_enabled")
    private boolean mAutoRefillWithGooglePayEnabled;
    @JsonProperty("autorenew_with_google_pay_enabled")
    private boolean mAutoRenewWithGooglePayEnabled;

    public boolean isAutoRefillWithGooglePayEnabled() {
        return mAutoRefillWithGooglePayEnabled;
    }

    public boolean isAutoRenewWithGooglePayEnabled() {
        return mAutoRenewWithGooglePayEnabled;
    }
}
