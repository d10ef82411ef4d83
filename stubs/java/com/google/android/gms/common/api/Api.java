// Stand-in for Google Play services base (a host program of the device, not runnable here): only the members the app calls; services are always available.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
