/*
 * Holds whether wheelchair-accessible service applies, along with a message and an app's link and
 * package. Only the flag has a getter; the other three are still read in and written back out
 * through their field annotations.
 */
package via.rider.frontend.entity.wav;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Wheelchair-accessible (WAV) service for the rider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WavInfo implements Serializable {
    private boolean mWav;
    @JsonProperty("message")
    private String mMessage;
    @JsonProperty("app_url")
    private String mAppUrl;
    @JsonProperty("app_package")
    private String mAppPackage;

    /**
     * When "is_wav" is missing, the primitive parameter receives false under Jackson's defaults.
     */
    @JsonCreator
    public WavInfo(@JsonProperty("is_wav") boolean wav,
                   @JsonProperty("message") String message,
                   @JsonProperty("app_url") String appUrl,
                   @JsonProperty("app_package") String appPackage) {
        mWav = wav;
        mMessage = message;
        mAppUrl = appUrl;
        mAppPackage = appPackage;
    }

    @JsonProperty("is_wav")
    public boolean isWav() {
        return mWav;
    }
}
