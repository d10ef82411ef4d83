/*
 * Extends ProfilePaymentView with a layout of its own and three extra views: a schedule button and
 * two progress indicators, one for the profile and one for the payment method. Each setter
 * switches its view between VISIBLE and GONE, so a hidden view frees its space.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import via.rider.activities.ProfilePaymentView;
import viavan.rider.R;

/** The profile and payment summary on a ride proposal, with the schedule button and loading states. */
public class ProposalProfilePaymentView extends ProfilePaymentView {

    private View schedulerButton;
    private View profileProgress;
    private View paymentMethodProgress;

    public ProposalProfilePaymentView(Context context) {
        super(context);
    }

    public ProposalProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        // The layout for this variant, which must contain the three ids looked up in initViews.
        return R.layout.proposal_profile_payment_component;
    }

    @Override
    protected void initViews() {
        // The superclass views are set up first. The three fields stay null until this runs, so
        // the setters below need it to have run.
        super.initViews();
        schedulerButton = findViewById(R.id.btnProposalScheduler);
        profileProgress = findViewById(R.id.pbProposalProfile);
        paymentMethodProgress = findViewById(R.id.pbProposalPaymentMethod);
    }

    public void setSchedulerButtonVisible(boolean visible) {
        schedulerButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showProfileProgress(boolean show) {
        profileProgress.setVisibility(show ? VISIBLE : GONE);
    }

    public void showPaymentMethodProgress(boolean show) {
        paymentMethodProgress.setVisibility(show ? VISIBLE : GONE);
    }
}
