// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle;

import org.json.JSONObject;

public class AttributionResult {
    private final int serviceProviderId;
    private final JSONObject parameters;

    public AttributionResult(int serviceProviderId, JSONObject parameters) {
        this.serviceProviderId = serviceProviderId;
        this.parameters = parameters;
    }

    public int getServiceProviderId() { return serviceProviderId; }
    public JSONObject getParameters() { return parameters; }
}
