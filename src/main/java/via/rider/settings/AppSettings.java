package via.rider.settings;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import viavan.rider.R;

/** The developer settings of res/xml/preferences.xml: server address, user, screen and test switches. */
public class AppSettings {

    private static AppSettings instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /** The backend's base address, without a trailing slash. */
    public String getServerUrl() {
        return prefs.getString(context.getString(R.string.pref_key_server_url), context.getString(R.string.pref_default_server_url));
    }

    public String getUser() {
        return prefs.getString(context.getString(R.string.pref_key_user), context.getString(R.string.pref_default_user));
    }

    public boolean isKeepScreenOn() {
        return prefs.getBoolean(context.getString(R.string.pref_key_keep_screen_on), false);
    }

    public boolean isFakeVerification() {
        return prefs.getBoolean(context.getString(R.string.pref_key_fake_verification), false);
    }
}
