/*
 * Response listener for a driver-call request; it always hides the owner activity's progress
 * layout and shows the driver call info only for a non-null response.
 */
package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.DriverCallResponse;

class DriverCallInfoCallback implements ResponseListener<DriverCallResponse> {
    final DriverCallOwner parent;

    DriverCallInfoCallback(DriverCallOwner parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(DriverCallResponse response) {
        parent.activity.hideProgressLayout();
        if (response != null)
            parent.activity.showDriverCallInfo(response.getDriverCallInfo());
    }
}
