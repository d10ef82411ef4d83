/*
 * Holds a first, a last and a middle name read from JSON, and builds a display name from the first
 * two.
 */
package via.rider.frontend.entity.signup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A person's name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressInfo implements Serializable {
    private String mFirstName;
    private String mLastName;
    /**
     * The middle name has no getter, so this annotation alone writes it back to JSON, and
     * getFullName leaves it out.
     */
    @JsonProperty("middle_name")
    private String mMiddleName;

    @JsonCreator
    public AddressInfo(@JsonProperty("first_name") String firstName,
                       @JsonProperty("last_name") String lastName,
                       @JsonProperty("middle_name") String middleName) {
        mFirstName = firstName;
        mLastName = lastName;
        mMiddleName = middleName;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return mFirstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return mLastName;
    }

    @JsonIgnore
    public String getFullName() {
        if (mFirstName == null || mFirstName.isEmpty()) return mLastName;
        if (mLastName == null || mLastName.isEmpty()) return mFirstName;
        return mFirstName + " " + mLastName;
    }
}
