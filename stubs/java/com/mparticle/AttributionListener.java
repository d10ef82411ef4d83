// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle;

public interface AttributionListener {
    void onResult(AttributionResult result);

    void onError(AttributionError error);
}
