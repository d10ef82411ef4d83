/*
 * Fetches a stop's timetable: unlike its siblings, the constructor takes a ready-made
 * PublicTransitRequest body and passes it through, and getCall sends it to
 * getPublicTransportTimetable.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.PublicTransitRequest;
import via.rider.frontend.response.PublicTransportTimetableResponse;

/**
 * Fetches the public transport timetable of a stop; the caller builds the body.
 */
public class PublicTransportTimetableRequest extends BaseNetworkRequest<PublicTransportTimetableResponse, PublicTransitRequest> {

    /**
     * The body is passed on as given; this class adds no credentials or city and checks nothing,
     * so the caller must fill it completely.
     */
    public PublicTransportTimetableRequest(
            PublicTransitRequest request,
            ResponseListener<PublicTransportTimetableResponse> responseListener,
            ErrorListener errorListener) {
        super(request, responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PublicTransportTimetableResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getPublicTransportTimetable(getRequestBody());
    }
}
