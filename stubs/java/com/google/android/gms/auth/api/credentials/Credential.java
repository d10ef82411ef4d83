// Stand-in for Google Play services auth (a host program of the device, not runnable here): the app only names this type.
package com.google.android.gms.auth.api.credentials;

public class Credential {
    private String id;

    /** The account id (an email) the credential was saved for. */
    public String getId() {
        return id;
    }
}
