package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.AccountResponse;

/** The last account response, kept for the next start. */
public class AccountResponseRepository extends BaseRepository {

    private static final String ACCOUNT_RESPONSE = "via.rider.repository.ACCOUNT_RESPONSE";

    public AccountResponseRepository(Context context) {
        super(context, "via.rider.repository.ACCOUNT_RESPONSE_PREFS");
    }

    public AccountResponse getAccountResponse() {
        return getObject(ACCOUNT_RESPONSE, AccountResponse.class);
    }

    public void save(AccountResponse response) {
        saveObject(ACCOUNT_RESPONSE, response);
    }
}
