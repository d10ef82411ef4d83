package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.support.SupportAction;

public class ActionsList extends ApiResponse {

    private final List<SupportAction> mSupportActionsList;

    @JsonCreator
    public ActionsList(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("support_actions_list") List<SupportAction> supportActionsList) {
        super(uuid);
        mSupportActionsList = supportActionsList;
    }

    @JsonProperty("support_actions_list")
    public List<SupportAction> getSupportActionsList() {
        return mSupportActionsList;
    }
}
