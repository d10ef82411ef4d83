// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle;

import java.util.UUID;

public class Session {
    private final String uuid = UUID.randomUUID().toString();

    public String getSessionUUID() {
        return uuid;
    }
}
