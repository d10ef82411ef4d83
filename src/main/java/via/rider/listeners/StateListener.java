/*
 * Receives HeartBeatResponse state changes along with a flag for clearing data, or an APIError
 * through onError3.
 */
package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.HeartBeatResponse;

/**
 * State listener
 */
public interface StateListener {

    void onStateChanged(HeartBeatResponse heartBeatResponse, boolean clearDataFromResponse);

    void onError3(APIError apiError);

}
