/*
 * Receives AppsFlyer attribution results and only writes them to the application's logger.
 * Conversion and app-open data are logged at info level. Both failure callbacks log the message at
 * error level. No state is kept here.
 */
package via.rider;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

class AppsFlyerAttributionListener implements AppsFlyerConversionListener {
    final ViaRiderApplication application;

    AppsFlyerAttributionListener(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> map) {
        // The whole key-value map is rendered with toString, so every attribution field lands in
        // one log line.
        application.logger.info("onInstallConversionDataLoaded: " + map.toString());
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        // String concatenation prints a null message as "null" rather than throwing.
        application.logger.error("onInstallConversionFailure: " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        application.logger.info("onAppOpenAttribution: " + map.toString());
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        application.logger.error("onAttributionFailure: " + errorMessage);
    }
}
