/*
 * Re-applies the owning map activity's current map state once a monitored placement task reports
 * that it has finished.
 */
package via.rider.activities;

import via.rider.listeners.SdkMonitorPlacementTask;

class ActionCallback implements SdkMonitorPlacementTask {

    final BaseMapActivity owner;

    ActionCallback(BaseMapActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {
        owner.applyMapState(owner.getMapState());
    }
}
