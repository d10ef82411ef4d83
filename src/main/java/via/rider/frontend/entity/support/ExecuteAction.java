/*
 * Pairs an action type with the parameters the action needs. Both are read once through the
 * Jackson creator into final fields, and deciding which parameter applies to which type is left to
 * the caller.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** What the action screen's button does, and what it needs to do it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecuteAction implements Serializable {
    /**
     * Jackson matches the "action_details_type" string to these constant names exactly, so with
     * its default settings any other spelling fails reading the whole object.
     */
    public enum ActionDetailsType { ActionDetailsCall, ActionDetailsServer, ActionDetailsEmail, ActionDetailsWeb }

    private final ActionDetailsType mActionDetailsType;
    private final ExecuteActionParameters mExecuteActionParameters;

    @JsonCreator
    public ExecuteAction(@JsonProperty("action_details_type") ActionDetailsType actionDetailsType,
                         @JsonProperty("execute_action_parameters") ExecuteActionParameters executeActionParameters) {
        mActionDetailsType = actionDetailsType;
        mExecuteActionParameters = executeActionParameters;
    }

    public ActionDetailsType getActionDetailsType() {
        return mActionDetailsType;
    }

    public ExecuteActionParameters getExecuteActionParameters() {
        return mExecuteActionParameters;
    }
}
