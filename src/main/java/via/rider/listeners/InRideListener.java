package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.TippingResponse;

/** The in-ride screen's part: whether support is offered, and the outcome of a tip. */
public interface InRideListener {
    boolean isSupportEnabled();

    void onTippingResponse(TippingResponse response);

    void onTippingApiError(APIError error);
}
