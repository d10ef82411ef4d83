// Stand-in for Google Play services auth (a host program of the device, not runnable here): the app reads the saved id and names.
package com.google.android.gms.auth.api.credentials;

public class Credential {
    private String id;
    private String givenName;
    private String familyName;

    /** The account id (an email) the credential was saved for. */
    public String getId() {
        return id;
    }

    /** The first name saved with the credential, if any. */
    public String getGivenName() {
        return givenName;
    }

    /** The last name saved with the credential, if any. */
    public String getFamilyName() {
        return familyName;
    }
}
