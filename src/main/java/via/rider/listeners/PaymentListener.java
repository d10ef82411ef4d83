/*
 * Callback that receives a SpreadTheLoveResponse on success, or an APIError through onError2.
 */
package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.SpreadTheLoveResponse;

public interface PaymentListener {

    void onResult(SpreadTheLoveResponse voucherResponse);


    void onError2(APIError apiError);
}
