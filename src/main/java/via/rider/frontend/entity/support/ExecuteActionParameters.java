/*
 * Bundles a phone number, a support email and a URL, read through the Jackson creator into final
 * fields. Nothing here ties a field to an ExecuteAction type or checks which fields are present,
 * so any of them can be null and callers must pick the one their action type uses.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The number to call, the address to mail or the page to open, by the action's type. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecuteActionParameters implements Serializable {
    private final String mDriverPhoneNumber;
    private final String mSupportEmail;
    private final String mUrl;

    @JsonCreator
    public ExecuteActionParameters(@JsonProperty("driver_phone_number") String driverPhoneNumber,
                                   @JsonProperty("support_email") String supportEmail,
                                   @JsonProperty("url") String url) {
        mDriverPhoneNumber = driverPhoneNumber;
        mSupportEmail = supportEmail;
        mUrl = url;
    }

    public String getDriverPhoneNumber() {
        return mDriverPhoneNumber;
    }

    public String getSupportEmail() {
        return mSupportEmail;
    }

    public String getUrl() {
        return mUrl;
    }
}
