package via.rider.util.social;

import java.util.Locale;

/** A social network the service can be followed on, and the service's page there. */
public class SocialNetwork {
    public enum Kind {
        FACEBOOK, TWITTER, INSTAGRAM, LINKEDIN, YOUTUBE
    }

    private final Kind kind;
    private final String url;

    public SocialNetwork(Kind kind, String url) {
        this.kind = kind;
        this.url = url;
    }

    public Kind getKind() {
        return kind;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return kind.name().toLowerCase(Locale.US) + ": " + url;
    }
}
