/*
 * On a service area response, passes it to the map activity first. It then gives its polygon list
 * to each non-null pending polygon callback. Clearing the pending list afterwards means a later
 * response does not call them again.
 */
package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.ServiceAreaResponse;

class RouteResponseHandler implements ResponseListener<ServiceAreaResponse> {

    final BaseMapActivity owner;

    RouteResponseHandler(BaseMapActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(ServiceAreaResponse response) {
        owner.onServiceAreaLoaded(response);
        if (owner.pendingPolygonCallbacks != null) {
            for (BaseMapActivity.PolygonCallback callback : owner.pendingPolygonCallbacks) {
                if (callback != null) {
                    callback.onPolygonsReceived(response.getPolygonList());
                }
            }
            owner.pendingPolygonCallbacks.clear();
        }
    }
}
