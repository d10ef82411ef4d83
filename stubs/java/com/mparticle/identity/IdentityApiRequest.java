// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle.identity;

import com.mparticle.MParticle;

public class IdentityApiRequest {
    final String email;
    final String customerId;

    IdentityApiRequest(Builder b) {
        email = b.email;
        customerId = b.customerId;
    }

    MParticleUser apply(MParticleUser user) {
        if (email != null) {
            user.setUserAttribute("email", email);
        }
        if (customerId != null) {
            user.getUserIdentities().put(MParticle.IdentityType.CustomerId, customerId);
        }
        return user;
    }

    public static Builder withEmptyUser() {
        return new Builder();
    }

    /**
     * Ignores the user, unlike the SDK, which seeds the request with that user's identities.
     */
    public static Builder withUser(MParticleUser user) {
        return new Builder();
    }

    public static class Builder {
        String email;
        String customerId;

        public Builder email(String email) { this.email = email; return this; }
        public Builder customerId(String customerId) { this.customerId = customerId; return this; }
        public IdentityApiRequest build() { return new IdentityApiRequest(this); }
    }
}
