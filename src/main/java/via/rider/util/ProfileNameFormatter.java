/*
 * Formats a profile's display name with the profile_user_name string. The last name goes first
 * when the app configuration asks for a swap; with no configuration stored, the first name goes
 * first.
 */
package via.rider.util;

import android.content.Context;

import via.rider.frontend.entity.config.AppConfiguration;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.repository.RiderConfigurationRepository;

import viavan.rider.R;

public class ProfileNameFormatter {
    public static String getDisplayName(Context context, RiderConfigurationRepository repository, AddressInfo profileInfo) {
        AppConfiguration appConfiguration = repository.getAppConfigurationMap();
        // Example: with the swap set, first name F and last name L pass (L, F) to the format.
        if (appConfiguration != null && appConfiguration.shouldSwapFirstLastNames()) {
            return context.getString(R.string.profile_user_name, profileInfo.getLastName(), profileInfo.getFirstName());
        } else {
            return context.getString(R.string.profile_user_name, profileInfo.getFirstName(), profileInfo.getLastName());
        }
    }
}
