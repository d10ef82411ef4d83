// Stand-in for Google Play services location (a host program of the device, not runnable here): only the members the app calls.
package com.google.android.gms.location;

public abstract class LocationCallback {
}
