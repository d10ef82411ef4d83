package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.AccountResponse2;

public interface VehicleListener {

    /**
     * Receives an AccountResponse2 on success, despite the parameter's name.
     */
    void onResult(AccountResponse2 voucherResponse);


    void onError(APIError apiError);
}
