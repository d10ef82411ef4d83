package via.rider.features;

import android.content.Context;

import via.rider.frontend.RetryPolicy;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.listeners.FollowUsCallback;
import via.rider.repository.CityRepository;

/** Loads the support centre's sharing configuration (its follow-us options) for the stored city. */
public class SupportActionsLoader {

    /** With retries on, a failed load is retried like the account load (1 s, doubling, 5 times). */
    public void load(Context context, Credentials credentials, boolean useRetryPolicy, FollowUsCallback callback) {
        CityInfo city = new CityRepository(context).getCity();
        ShareConfigurationsRequest request = new ShareConfigurationsRequest(credentials,
                city != null ? city.getCityId() : null, null, callback::onResult, callback::onError);
        if (useRetryPolicy) {
            request.setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(1).withMaxRetries(5).withRetryMultiplier(2).build());
        }
        request.send();
    }
}
