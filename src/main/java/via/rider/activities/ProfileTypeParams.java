/*
 * A string map prefilled with a single entry setting "profile_type" to "Business".
 */
package via.rider.activities;

import java.util.HashMap;

class ProfileTypeParams extends HashMap<String, String> {

    final EditProfileActivity activity;

    ProfileTypeParams(EditProfileActivity activity){
        this.activity = activity;
        put("profile_type", "Business");
    }
}
