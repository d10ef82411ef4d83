/*
 * Lists points of interest by forwarding a caller-built PoiRequest to getPoiList.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.PoiRequest;
import via.rider.frontend.response.PointsOfInterestResponse;

public class PoiListRequest extends BaseNetworkRequest<PointsOfInterestResponse, PoiRequest> {

    /**
     * The PoiRequest goes straight to super, so its contents are set entirely by the caller.
     */
    public PoiListRequest(PoiRequest request, ResponseListener<PointsOfInterestResponse> responseListener, ErrorListener errorListener) {
        super(request, responseListener, errorListener);
    }

    /**
     * Returns a new getPoiList Call wrapping that body.
     */
    @Override
    @NonNull
    protected Call<PointsOfInterestResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getPoiList(getRequestBody());
    }
}
