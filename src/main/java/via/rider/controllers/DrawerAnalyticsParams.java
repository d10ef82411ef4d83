/*
 * Builds the attribute map for a drawer analytics event from the controller's interaction type and
 * the drawer's slide state; any slide state other than 3 is reported as closed.
 */
package via.rider.controllers;

import java.util.HashMap;

class DrawerAnalyticsParams extends HashMap<String, String> {

    final RideController controller;

    DrawerAnalyticsParams(RideController controller, int slideState) {
        this.controller = controller;
        put("interaction_type", controller.interactionType);
        // state 3 is the expanded drawer
        put("drawer_state", (slideState == 3) ? "opened" : "closed");
    }
}
