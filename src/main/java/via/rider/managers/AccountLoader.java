package via.rider.managers;

import android.content.Context;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.repository.CityRepository;
import via.rider.util.Logger;

/** Loads the rider's account for the stored city and keeps it in the app's account manager. */
public class AccountLoader {
    private static final Logger LOG = Logger.forClass(AccountLoader.class);

    /** The listener, if any, gets the account after it is kept. */
    public void load(Context context, Credentials credentials, boolean useRetryPolicy,
                     ResponseListener<GetAccountResponse> listener) {
        CityInfo city = new CityRepository(context).getCity();
        new AccountRequest(credentials, city != null ? city.getCityId() : null, null, useRetryPolicy, account -> {
            ViaRiderApplication.getInstance().getSettingsManager().setAccount(account);
            if (listener != null) {
                listener.onResponse(account);
            }
        }, error -> LOG.error("AccountLoader: account request failed", error)).send();
    }
}
