/*
 * Tipping callback for FeedbackDialog that updates the dialog and logs analytics through
 * mParticle. A tap on an option scrolls to the bottom, shows the option's subtext and logs the tap
 * with its index. It then enables the submit button. Expanding or collapsing the panel logs one of
 * two events with the ride id.
 */
package via.rider.dialog;

import android.view.View;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.frontend.entity.ride.TippingObject;
import via.rider.listeners.TippingCallback;
import via.rider.util.Analytics;

class TippingListener implements TippingCallback {
    /**
     * The feedback dialog that shows the tipping options.
     */
    final FeedbackDialog dialog;

    TippingListener(FeedbackDialog feedbackDialog) {
        this.dialog = feedbackDialog;
    }

    @Override
    public void onTippingOptionSelected(@Nullable Integer index, @Nullable Integer secondaryIndex, @Nullable TippingObject option) {
        // Scrolls to the bottom, so the content below the tipping options stays in view after a
        // choice.
        this.dialog.scrollView.fullScroll(View.FOCUS_DOWN);
        this.dialog.tippingView.setSubHeaderText(option.getSubtext());

        Analytics.logEventWithAttributes("tipping_view_option_tap", MParticle.EventType.Other,
                new TippingOptionTapAttributes(this, index, option));
        // Submit becomes enabled after any option is tapped and is never disabled again by this
        // class.
        this.dialog.submitButton.setEnabled(true);
    }

    @Override
    public void onTippingExpandChanged(boolean isExpanded) {
        // The event name is chosen from the new state; both events use the same ride-id
        // attributes.
        Analytics.logEventWithAttributes(isExpanded ? "tipping_view_expand" : "tipping_view_collapse",
                MParticle.EventType.Other, new TippingExpandAttributes(this));
    }
}
