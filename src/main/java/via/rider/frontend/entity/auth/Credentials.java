package via.rider.frontend.entity.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * The rider's session: account id and auth token, sent as whos_asking.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Credentials implements Serializable {
    private Long mId;
    private String mAuthToken;

    @JsonCreator
    public Credentials(@JsonProperty("id") Long id,
                       @JsonProperty("auth_token") String authToken) {
        mId = id;
        mAuthToken = authToken;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("auth_token")
    public String getAuthToken() {
        return mAuthToken;
    }

    /** Stored credentials count only with both an id and a non-empty token. */
    @JsonIgnore
    public boolean isValid() {
        return mId != null && mAuthToken != null && !mAuthToken.isEmpty();
    }
}
