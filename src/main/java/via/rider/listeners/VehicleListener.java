package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.GetAccountResponse;

public interface VehicleListener {

    /**
     * Receives an GetAccountResponse on success, despite the parameter's name.
     */
    void onResult(GetAccountResponse voucherResponse);


    void onError(APIError apiError);
}
