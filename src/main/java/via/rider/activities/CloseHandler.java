package via.rider.activities;

import android.view.View;

import com.mparticle.MParticle;

import via.rider.util.Analytics;

/** The support screen's close (toolbar) button: reports the rider's close and leaves the screen. */
class CloseHandler implements View.OnClickListener {
    final BaseSupportActivity activity;

    CloseHandler(BaseSupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.logEventWithAttributes("support_center_close", MParticle.EventType.Navigation, new UserCloseEventMap(this));
        activity.finish();
    }
}
