/*
 * Receives the outcome of a GoogleMap camera animation and writes a debug line through
 * ProposalChecker's logger.
 */
package via.rider.controllers.map;

import com.google.android.gms.maps.GoogleMap;

/** Logs the end of a camera animation. */
class ProposalCameraCallback implements GoogleMap.CancelableCallback {
    final ProposalChecker checker;

    ProposalCameraCallback(ProposalChecker checker) {
        this.checker = checker;
    }

    /**
     * The map calls this instead of onFinish when the animation is interrupted, such as by another
     * camera move.
     */
    @Override
    public void onCancel() {
        ProposalChecker.log.debug("CHECK_NEW_PROPOSAL, onCancel");
    }

    @Override
    public void onFinish() {
        ProposalChecker.log.debug("CHECK_NEW_PROPOSAL, onFinish");
    }
}
