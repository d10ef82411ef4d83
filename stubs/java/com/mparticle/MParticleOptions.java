// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle;

import android.content.Context;

import com.mparticle.identity.BaseIdentityTask;
import com.mparticle.identity.IdentityApiRequest;

public class MParticleOptions {
    final Context context;
    String key;
    String secret;
    MParticle.LogLevel logLevel;
    AttributionListener attributionListener;
    BaseIdentityTask identifyTask;
    int sessionTimeout;
    IdentityApiRequest identify;

    private MParticleOptions(Context context) {
        this.context = context;
    }

    public static Builder builder(Context context) {
        return new Builder(new MParticleOptions(context));
    }

    public static class Builder {
        private final MParticleOptions o;

        Builder(MParticleOptions o) {
            this.o = o;
        }

        public Builder credentials(String key, String secret) { o.key = key; o.secret = secret; return this; }
        public Builder logLevel(MParticle.LogLevel level) { o.logLevel = level; return this; }
        public Builder attributionListener(AttributionListener l) { o.attributionListener = l; return this; }
        public Builder identifyTask(BaseIdentityTask task) { o.identifyTask = task; return this; }
        public Builder sessionTimeout(int seconds) { o.sessionTimeout = seconds; return this; }
        public Builder identify(IdentityApiRequest request) { o.identify = request; return this; }
        /**
         * Returns the one options object with no checks, so builder calls made after build still
         * change it; the SDK's build makes a new object.
         */
        public MParticleOptions build() { return o; }
    }
}
