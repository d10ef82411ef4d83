// Stand-in for Google Play services auth (a host program of the device, not runnable here): the app only names this type.
package com.google.android.gms.auth.api.credentials;

public class Credential {
}
