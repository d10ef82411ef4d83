/*
 * Describes the kind of a support action, its title and the parameters of its action view, all
 * read through the Jackson creator. The title has no getter, but its field annotation still has it
 * written back out under "title".
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.support.enums.SupportActionType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportActionInfo implements Serializable {
    /**
     * With Jackson's defaults, any "action_type" string other than the one SupportActionType
     * constant fails reading this object.
     */
    @JsonProperty("action_type")
    private SupportActionType mActionType;
    @JsonProperty("title")
    private String mTitle;
    private SupportActionParameters mActionParameters;

    @JsonCreator
    public SupportActionInfo(@JsonProperty("action_type") SupportActionType actionType,
                             @JsonProperty("title") String title,
                             @JsonProperty("action_parameters") SupportActionParameters actionParameters) {
        mActionType = actionType;
        mTitle = title;
        mActionParameters = actionParameters;
    }

    @JsonProperty("action_parameters")
    public SupportActionParameters getActionParameters() {
        return mActionParameters;
    }

    @JsonProperty("action_type")
    public SupportActionType getActionType() {
        return mActionType;
    }
}
