/*
 * Builds an analytics attribute map for an actions list with a single entry, the number of support
 * actions as a decimal string, and keeps the activity and list it was built from.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.response.ActionsList;
import via.rider.util.CollectionUtils;

/* package */ class ActionsListEventMap extends HashMap<String, String> {

    /* package */ final MapActivity activity;
    /* package */ final ActionsList actionsList;

    /* package */ ActionsListEventMap(MapActivity activity, ActionsList actionsList) {
        this.activity = activity;
        this.actionsList = actionsList;
        // Map values are strings, so the count is stored as text: for example, three support
        // actions give "3".
        put("num_items_in_list", String.valueOf(CollectionUtils.getCollectionSize(actionsList.getSupportActionsList())));
    }
}
