package via.rider.settings;

import android.content.Context;
import android.content.SharedPreferences;

import viavan.rider.R;

/**
 * App-wide settings: the backend server URL and the Google web API URL. A value stored in the
 * preferences wins over the built-in resource.
 */
public class AppSettings {

    public static final String PREFS = "app_settings";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_GOOGLE_API_URL = "google_api_url";

    private static AppSettings sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private AppSettings(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new AppSettings(context);
        }
        return sInstance;
    }

    /** Without a trailing "/": the default links append "/account/..." to it. */
    public String getServerUrl() {
        return mPrefs.getString(KEY_SERVER_URL, mContext.getString(R.string.server_url)).replaceAll("/+$", "");
    }

    public String getGoogleApiUrl() {
        return mPrefs.getString(KEY_GOOGLE_API_URL, mContext.getString(R.string.google_api_url));
    }

    /** The developer switches of res/xml/preferences.xml. */
    public String getUser() {
        return mPrefs.getString("user", mContext.getString(R.string.pref_default_user));
    }

    public boolean isKeepScreenOn() {
        return mPrefs.getBoolean("keep_screen_on", false);
    }

    public boolean isFakeVerification() {
        return mPrefs.getBoolean("fake_verification", false);
    }

    /** The welcome message is shown once per install. */
    public void setWelcomeMessageShown(boolean shown) {
        mPrefs.edit().putBoolean("welcome_message_shown", shown).apply();
    }
}
