/*
 * Builds an analytics attribute map for a chosen trip support action: the name of its action id,
 * its title, and its 1-based position in the support actions list.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.entity.support.actions.TripSupportAction;
import via.rider.frontend.response.ActionsList;

class SupportActionParams extends HashMap<String, String> {

    final MapActivity activity;
    final TripSupportAction action;
    final ActionsList supportContent;

    SupportActionParams(MapActivity activity, TripSupportAction action,
                        ActionsList supportContent) {
        this.activity = activity;
        this.action = action;
        this.supportContent = supportContent;

        final String actionType = action.getActionId().name();
        put("action_type", actionType);
        put("action_title", action.getItemTitle());
        // Adding one to indexOf gives a 1-based position, e.g. the third action yields "3". An
        // action missing from the list gives -1 + 1 = "0".
        final String positionIndex = String.valueOf(supportContent.getSupportActionsList().indexOf(action) + 1);
        put("index_in_list", positionIndex);
    }

}
