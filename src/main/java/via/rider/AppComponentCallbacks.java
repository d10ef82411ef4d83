package via.rider;

import android.content.ComponentCallbacks2;

import via.rider.util.EmptyComponentCallbacks;

/** Notes when the app's UI goes to the background, so the next resume counts as a return from it. */
class AppComponentCallbacks extends EmptyComponentCallbacks {

    final ViaRiderApplication application;

    AppComponentCallbacks(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            application.logger.debug("App went to background");
            application.returnedFromBackground = true;
        }
    }
}
