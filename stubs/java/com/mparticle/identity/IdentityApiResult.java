// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle.identity;

public class IdentityApiResult {
    private final MParticleUser user;

    IdentityApiResult(MParticleUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "IdentityApiResult{user=" + (user == null ? null : user.getUserAttributes()) + "}";
    }
}
