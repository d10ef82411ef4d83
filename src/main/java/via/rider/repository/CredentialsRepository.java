package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.util.Optional;

/** The signed-in rider's id and auth token; empty while logged out. */
public class CredentialsRepository extends BaseRepository {

    private static final String ID = "via.rider.repository.CREDENTIALS_ID";
    private static final String TOKEN = "via.rider.repository.CREDENTIALS_AUTH_TOKEN";
    private static final String CHAT_KEY = "via.rider.repository.ZOPIM_CHAT_ACCOUNT_KEY";

    public CredentialsRepository(Context context) {
        super(context, "via.rider.repository.CREDENTIALS_PREFS");
    }

    public Optional<Credentials> getCredentials() {
        String token = getString(TOKEN, null);
        if (!preferences.contains(ID) || token == null) {
            return Optional.empty();
        }
        return Optional.of(new Credentials(getLong(ID, 0), token));
    }

    public void saveCredentials(long id, String authToken) {
        preferences.edit().putLong(ID, id).putString(TOKEN, authToken).apply();
    }

    public Long getRiderId() {
        return preferences.contains(ID) ? getLong(ID, 0) : null;
    }

    public String getZopimChatAccountKey() {
        return getString(CHAT_KEY, null);
    }

    /** The chat account key the support actions name; the chat is set up with it. */
    public void setZopimChatAccountKey(String key) {
        setString(CHAT_KEY, key);
    }

    private static final String WELCOME_SHOWN = "via.rider.repository.WELCOME_MESSAGE_SHOWN";

    /** Whether this rider has seen the welcome message; the map screen then queues it no more. */
    public boolean isWelcomeMessageShown() {
        return getBoolean(WELCOME_SHOWN, false);
    }

    public void setWelcomeMessageShown(boolean shown) {
        setBoolean(WELCOME_SHOWN, shown);
    }

    public boolean hasCredentials() {
        return getCredentials().isPresent();
    }
}
