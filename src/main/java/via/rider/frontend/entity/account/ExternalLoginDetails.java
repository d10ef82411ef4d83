/*
 * Names the outside account service and the rider's id at that service, read from
 * account_service_name and external_id.
 */
package via.rider.frontend.entity.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * The outside account service (single sign-on) a rider came from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalLoginDetails implements Serializable {
    private String mAccountServiceName;
    /**
     * This field has no getter, so its annotation is what keeps external_id in the written JSON.
     */
    @JsonProperty("external_id")
    private String mExternalId;

    @JsonCreator
    public ExternalLoginDetails(@JsonProperty("account_service_name") String accountServiceName,
                                @JsonProperty("external_id") String externalId) {
        mAccountServiceName = accountServiceName;
        mExternalId = externalId;
    }

    @JsonProperty("account_service_name")
    public String getAccountServiceName() {
        return mAccountServiceName;
    }
}
