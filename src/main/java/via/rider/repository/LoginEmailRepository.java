package via.rider.repository;

import android.content.Context;

/** The email of the last login and whether it came from an identity-provider login. */
public class LoginEmailRepository extends BaseRepository {

    private static final String EMAIL = "via.rider.repository.LAST_LOGIN_EMAIL";
    private static final String IDM = "via.rider.repository.IS_IDM_LOGIN";

    public LoginEmailRepository(Context context) {
        super(context, "via.rider.repository.LOGIN_EMAIL_PREFS");
    }

    public String getLastLoginEmail() {
        return getString(EMAIL, null);
    }

    public void save(String email) {
        setString(EMAIL, email);
    }

    public void setIsIdmLogin(boolean idm) {
        setBoolean(IDM, idm);
    }
}
