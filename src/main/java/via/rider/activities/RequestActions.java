/*
 * Builds the ordered list of startup action names for a home activity. The heartbeat action is
 * added first and only when credentials are present; the feature-toggle and rider-config actions
 * are always added. The owner and credentials are kept for whoever runs these actions.
 */
package via.rider.activities;

import java.util.ArrayList;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.util.Optional;

class RequestActions extends ArrayList<String> {

    final AbstractHomeActivity owner;
    final Optional<Credentials> credentials;

    RequestActions(AbstractHomeActivity owner, Optional<Credentials> credentials) {
        super();

        this.owner = owner;
        this.credentials = credentials;

        if (credentials.isPresent()) {
            this.add("actionHeartbeat");
        }

        this.add("actionFetchFeatureToggles");

        this.add("actionRiderConfig");
    }
}
