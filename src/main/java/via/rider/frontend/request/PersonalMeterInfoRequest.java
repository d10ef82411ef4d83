/*
 * Fetches personal meter info for one ride. The constructor packs ride id, credentials, account id
 * and address lookup into a PersonalMeterInfoRequestBody, and getCall sends it through
 * getPersonalMeterInfo.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.PersonalMeterInfoRequestBody;
import via.rider.frontend.response.PersonalMeterInfoResponse;

public class PersonalMeterInfoRequest extends BaseNetworkRequest<PersonalMeterInfoResponse, PersonalMeterInfoRequestBody> {
    public PersonalMeterInfoRequest(final Long rideId,
                                    final Credentials credentials,
                                    final Long accountId,
                                    final AddressLookup addressLookup,
                                    final ResponseListener<PersonalMeterInfoResponse> responseListener,
                                    final ErrorListener errorListener) {
        // The body expects address lookup before account id, the reverse of this constructor, so
        // the two are swapped when passed on.
        super(new PersonalMeterInfoRequestBody(rideId, credentials, addressLookup, accountId),
            responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PersonalMeterInfoResponse> getCall() {
        // A new Call per invocation lets retries resend the stored body.
        return ApiProvider.getInstance().getViaAPI().getPersonalMeterInfo(getRequestBody());
    }
}
