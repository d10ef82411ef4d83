package via.rider.frontend.entity.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * Which account fields an outside account service fills in and locks, or hides.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Integration implements Serializable {
    private List<DisabledAccountField> mDisabledAccountFields;
    private List<HiddenAccountField> mHiddenAccountFields;

    @JsonCreator
    public Integration(@JsonProperty("disabled_account_fields") List<DisabledAccountField> disabledAccountFields,
                       @JsonProperty("hidden_account_fields") List<HiddenAccountField> hiddenAccountFields) {
        mDisabledAccountFields = disabledAccountFields;
        mHiddenAccountFields = hiddenAccountFields;
    }

    @JsonProperty("disabled_account_fields")
    public List<DisabledAccountField> getDisabledAccountFields() {
        return mDisabledAccountFields;
    }

    @JsonProperty("hidden_account_fields")
    public List<HiddenAccountField> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }
}
