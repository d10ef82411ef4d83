package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.AccountResponse2;

/** The rider's last account, kept across starts. */
public class AccountResponseRepository extends BaseRepository {

    private static final String ACCOUNT = "via.rider.repository.ACCOUNT_RESPONSE";

    public AccountResponseRepository(Context context) {
        super(context, "via.rider.repository.ACCOUNT_RESPONSE_PREFS");
    }

    public AccountResponse2 getAccountResponse() {
        return getObject(ACCOUNT, AccountResponse2.class);
    }

    public void save(AccountResponse2 response) {
        saveObject(ACCOUNT, response);
    }
}
