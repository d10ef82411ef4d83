/*
 * Sends a heartbeat carrying waypoints, battery level and foreground state. Two values live
 * outside the body: an importance flag that selects between two endpoints, and a timeout passed
 * alongside the body. The constructor stores both after super, and getCall reads them each time it
 * builds a Call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.location.Waypoint;
import via.rider.frontend.request2.TimeoutHeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;

public class HeartBeatRequest extends BaseNetworkRequest<HeartBeatResponse, TimeoutHeartBeatRequest> {

    /**
     * True selects heartBeat and false selects heartBeatNonImportant. It is set only in the
     * constructor.
     */
    private boolean mIsImportant;
    /**
     * Passed to either API method as its first argument, ahead of the body.
     */
    private long mTimeout;

    /**
     * credentialsId is a Long separate from credentials and goes into the body right after the
     * lookup. batteryPercent is a boxed Integer, unlike the primitive flags, so it can carry null.
     */
    public HeartBeatRequest(Credentials credentials,
                            boolean isImportant,
                            Long cityId,
                            List<Waypoint> waypoints,
                            AddressLookup cityAddressLookup,
                            Long credentialsId,
                            Integer batteryPercent,
                            boolean isForeground,
                            long timeout,
                            ResponseListener<HeartBeatResponse> responseListener,
                            ErrorListener errorListener) {

        super(new TimeoutHeartBeatRequest(credentials,
                        cityId,
                        waypoints,
                        cityAddressLookup,
                        credentialsId,
                        batteryPercent,
                        isForeground),
                responseListener,
                errorListener);
        mIsImportant = isImportant;
        mTimeout = timeout;
    }

    @Override
    @NonNull
    protected Call<HeartBeatResponse> getCall() {
        // Example: with isImportant false and a timeout of 5000, this returns
        // heartBeatNonImportant(5000, body). Both branches send the same timeout and body.
        return mIsImportant ? ApiProvider.getInstance().getViaAPI().heartBeat(mTimeout, getRequestBody())
                : ApiProvider.getInstance().getViaAPI().heartBeatNonImportant(mTimeout, getRequestBody());
    }
}
