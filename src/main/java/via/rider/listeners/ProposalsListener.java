/*
 * Callback that receives either a ProposalsResponse result or an APIError.
 */
package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.ProposalsResponse;

public interface ProposalsListener {

    void onResult(ProposalsResponse proposalsResponse);

    void onError(APIError apiError);
}
