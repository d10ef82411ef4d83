// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle;

public class AttributionError {
    private final int serviceProviderId;
    private final String message;

    public AttributionError(int serviceProviderId, String message) {
        this.serviceProviderId = serviceProviderId;
        this.message = message;
    }

    public int getServiceProviderId() { return serviceProviderId; }
    public String getMessage() { return message; }
}
