/*
 * Lists the support actions for a given version id, returned as SupportActionsListResponse,
 * through a BasicVersionedRequest body.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.support.BasicVersionedRequest;
import via.rider.frontend.response.SupportActionsListResponse;

public class SupportActionsListRequest extends BaseNetworkRequest<SupportActionsListResponse, BasicVersionedRequest> {
    /**
     * versionId is a String and userId a Long. BasicVersionedRequest takes the lookup before
     * cityId, then versionId and userId, as in the call below.
     */
    public SupportActionsListRequest(Credentials credentials,
                                     Long cityId,
                                     AddressLookup cityAddressLookup,
                                     String versionId,
                                     Long userId,
                                     ResponseListener<SupportActionsListResponse> responseListener,
                                     ErrorListener errorListener) {
        super(new BasicVersionedRequest(credentials,
                        cityAddressLookup,
                        cityId,
                        versionId,
                        userId),
                responseListener,
                errorListener);
    }

    /**
     * Sends the body to getSupportActionsList in a new Call.
     */
    @NonNull
    @Override
    protected Call<SupportActionsListResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getSupportActionsList(getRequestBody());
    }
}
