/*
 * Writes one boolean flag to a preferences file of its own. Each call to setEmailResent replaces
 * the earlier value.
 */
package via.rider.repository;

import android.content.Context;

/** Whether the verification email was sent again. */
public class EmailVerificationRepository extends BaseRepository {

    private static final String EMAIL_RESENT = "via.rider.repository.EMAIL_RESENT";

    public EmailVerificationRepository(Context context) {
        super(context, "via.rider.repository.EMAIL_VERIFICATION_PREFS");
    }

    public void setEmailResent(boolean resent) {
        setBoolean(EMAIL_RESENT, resent);
    }
}
