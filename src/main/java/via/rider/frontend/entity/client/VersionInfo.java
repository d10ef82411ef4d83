/*
 * Holds the app's version as a name and a code, both kept as strings and mapped to version_name
 * and version_code.
 */
package via.rider.frontend.entity.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo implements Serializable {
    @JsonProperty("version_name")
    private String mVersionName;
    /**
     * Kept as a String, not a number, so the code passes through exactly as sent, with no parsing.
     */
    @JsonProperty("version_code")
    private String mVersionCode;

    @JsonCreator
    public VersionInfo(@JsonProperty("version_name") String versionName,
                       @JsonProperty("version_code") String versionCode) {
        mVersionName = versionName;
        mVersionCode = versionCode;
    }
}
