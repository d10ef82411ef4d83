/*
 * Delivers an AcceptProposalResponse through onResult, or an APIError through onError.
 */
package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.AcceptProposalResponse;

/**
 * Result and error listener
 */

public interface ResultErrorListener {

    void onResult(AcceptProposalResponse acceptProposalResponse);

    void onError(APIError apiError);
}
