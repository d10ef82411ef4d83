/*
 * Handles the store button of the obsolete-version dialog: it makes the next button clickable
 * again, logs a Navigation event with action "Store link" and opens the app's store page.
 */
package via.rider.activities;

import android.content.DialogInterface;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.util.Analytics;
import via.rider.util.EmailSender;

/* package */ class ObsoleteVersionListener implements DialogInterface.OnClickListener {

    /* package */ final SignUpActivity activity;

    /* package */ ObsoleteVersionListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Restores the next button's clickability before leaving for the store.
        activity.nextButton.setClickable(true);
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("action", "Store link");
        Analytics.logEventWithAttributes("ObsoleteVersionPopup", MParticle.EventType.Navigation, properties);
        EmailSender.openStoreLink(activity);
    }
}
