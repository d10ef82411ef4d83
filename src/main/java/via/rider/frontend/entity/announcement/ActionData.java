/*
 * The target of an action, read from url and package_name through the constructor and written back
 * through the getters. Either value is null when its key is absent.
 */
package via.rider.frontend.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Where an announcement button or a menu item leads: a web address or an app package.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionData implements Serializable {
    private String mUrl;
    private String mPackageName;

    @JsonCreator
    public ActionData(@JsonProperty("url") String url,
                      @JsonProperty("package_name") String packageName) {
        mUrl = url;
        mPackageName = packageName;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("package_name")
    public String getPackageName() {
        return mPackageName;
    }
}
