/*
 * Keeps the last GetAccountResponse as JSON under one key in a preferences file of its own, so it
 * survives restarts. A read returns null when nothing is stored or when the JSON no longer parses.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.GetAccountResponse;

/** The rider's last account, kept across starts. */
public class AccountResponseRepository extends BaseRepository {

    private static final String ACCOUNT = "via.rider.repository.ACCOUNT_RESPONSE";

    public AccountResponseRepository(Context context) {
        super(context, "via.rider.repository.ACCOUNT_RESPONSE_PREFS");
    }

    public GetAccountResponse getAccountResponse() {
        return getObject(ACCOUNT, GetAccountResponse.class);
    }

    public void save(GetAccountResponse response) {
        saveObject(ACCOUNT, response);
    }
}
