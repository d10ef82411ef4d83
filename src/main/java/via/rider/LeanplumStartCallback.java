/*
 * Logs at debug level whether the Leanplum start request succeeded; neither outcome triggers any
 * retry or other handling.
 */
package via.rider;

import com.leanplum.callbacks.StartCallback;

class LeanplumStartCallback extends StartCallback {
    final ViaRiderApplication application;

    LeanplumStartCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void onResponse(boolean success) {
        application.logger.debug("Leanplum Started: " + success);
    }
}
