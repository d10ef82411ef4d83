/*
 * Loads the details of one support action variant, returned as SupportActionDetails. The
 * constructor builds an ActionVariantRequest, and getCall posts it to getSupportActionDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.support.ActionVariantRequest;
import via.rider.frontend.response.SupportActionDetails;

public class SupportActionDetailsRequest extends BaseNetworkRequest<SupportActionDetails, ActionVariantRequest> {
    /**
     * ActionVariantRequest takes the lookup before cityId, the reverse of this constructor.
     * actionId and actionVariantId are both Strings separated only by userId, so mixing them up
     * would still compile.
     */
    public SupportActionDetailsRequest(Credentials credentials,
                                       Long cityId,
                                       AddressLookup cityAddressLookup,
                                       String actionId,
                                       Long userId,
                                       String actionVariantId,
                                       ResponseListener<SupportActionDetails> responseListener,
                                       ErrorListener errorListener) {
        super(new ActionVariantRequest(credentials,
                        cityAddressLookup,
                        cityId,
                        actionId,
                        userId,
                        actionVariantId),
                responseListener,
                errorListener);
    }

    /**
     * Builds a new Call from the stored body.
     */
    @Override
    @NonNull
    protected Call<SupportActionDetails> getCall() {
        return ApiProvider.getInstance().getViaAPI().getSupportActionDetails(getRequestBody());
    }
}
