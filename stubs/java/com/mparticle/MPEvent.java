// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle;

import java.util.Map;

public class MPEvent {
    final String name;
    final MParticle.EventType type;
    final Map<String, String> info;

    MPEvent(Builder b) {
        name = b.name;
        type = b.type;
        info = b.info;
    }

    @Override
    public String toString() {
        return name + " (" + type + ") " + info;
    }

    public static class Builder {
        final String name;
        final MParticle.EventType type;
        Map<String, String> info;

        public Builder(String name, MParticle.EventType type) {
            this.name = name;
            this.type = type;
        }

        public Builder info(Map<String, String> info) {
            this.info = info;
            return this;
        }

        public MPEvent build() {
            return new MPEvent(this);
        }
    }
}
