// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle.identity;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

public class MParticleUser {
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<MParticle.IdentityType, String> identities = new HashMap<>();

    public Map<String, Object> getUserAttributes() { return attributes; }
    public Map<MParticle.IdentityType, String> getUserIdentities() { return identities; }

    public boolean setUserAttribute(String key, Object value) {
        attributes.put(key, value);
        return true;
    }
}
