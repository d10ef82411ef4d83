/*
 * Each public method reports an APIError under its own fixed event type through report. report
 * sends the error's class simple name, its frontend error and its message to
 * Analytics.logErrorEvent, and a null error sends nothing.
 */
package via.rider.analytics;

import via.rider.frontend.error.APIError;
import via.rider.util.Analytics;

/** Reports the errors of the map screen's booking requests (account, accept, book) as error events. */
public class BookingErrorTracker {

    public void trackAccountError(APIError error) {
        report("account_request_error", error);
    }

    public void trackAcceptProposalError(APIError error) {
        report("accept_proposal_error", error);
    }

    public void logBookingFailure(APIError error) {
        report("booking_failure", error);
    }

    public void logError(APIError error) {
        report("booking_error", error);
    }

    private static void report(String type, APIError error) {
        if (error != null) {
            Analytics.logErrorEvent(type, error.getClass().getSimpleName(), error.getFrontendError(), error.getMessage());
        }
    }
}
