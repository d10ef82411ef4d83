// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle;

import android.location.Location;

import com.mparticle.identity.IdentityApi;

import java.util.ArrayList;
import java.util.List;

public class MParticle {

    public enum EventType { Navigation, Transaction, UserPreference, Other }

    public enum LogLevel { NONE }

    public enum IdentityType { CustomerId }

    private static MParticle instance;

    final MParticleOptions options;
    final List<MPEvent> events = new ArrayList<>();
    private final IdentityApi identity = new IdentityApi();
    private final Session session = new Session();
    private Location location;

    private MParticle(MParticleOptions options) {
        this.options = options;
    }

    /** Starts the SDK; an identify request in the options becomes the current user. */
    public static void start(MParticleOptions options) {
        instance = new MParticle(options);
        instance.identity.identify(options.identify, options.identifyTask);
    }

    public static MParticle getInstance() {
        return instance;
    }

    public void logEvent(MPEvent event) {
        events.add(event);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public IdentityApi Identity() {
        return identity;
    }

    public Session getCurrentSession() {
        return session;
    }
}
