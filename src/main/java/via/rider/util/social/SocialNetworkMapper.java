package via.rider.util.social;

import android.text.TextUtils;

import java.util.Locale;

import via.rider.frontend.entity.social.FollowUsOption;

/** Maps the server's follow-us options to the networks the app has buttons for. */
public final class SocialNetworkMapper {
    private SocialNetworkMapper() {
    }

    /** The network named by the option (any case), or null for an unknown name or no page URL. */
    public static SocialNetwork fromOption(FollowUsOption option) {
        if (option == null || option.getName() == null || TextUtils.isEmpty(option.getUrl())) {
            return null;
        }
        try {
            return new SocialNetwork(SocialNetwork.Kind.valueOf(option.getName().trim().toUpperCase(Locale.US)), option.getUrl());
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
