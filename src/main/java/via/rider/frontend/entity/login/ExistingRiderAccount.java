/*
 * Wraps the Credentials of a rider who already has an account, under the JSON key whos_asking. The
 * creator reads it and the getter writes it, and it is null when the key is absent.
 */
package via.rider.frontend.entity.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.auth.Credentials;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExistingRiderAccount implements Serializable {
    private Credentials mWhosAsking;

    @JsonCreator
    public ExistingRiderAccount(@JsonProperty("whos_asking") Credentials whosAsking) {
        mWhosAsking = whosAsking;
    }

    @JsonProperty("whos_asking")
    public Credentials getWhosAsking() {
        return mWhosAsking;
    }
}
