/*
 * Fills the support centre's follow-us bar from a configuration response. It adds one button for
 * each option that maps to a social network, and hides the bar when there are no options or the
 * fetch fails. Support options are refreshed only after a successful response.
 */
package via.rider.activities;

import android.view.View;

import java.util.List;

import via.rider.components.FollowUsButton;
import via.rider.frontend.entity.social.FollowUsOption;
import via.rider.frontend.response.PaymentMethodsResponse;
import via.rider.listeners.FollowUsCallback;
import via.rider.util.CollectionUtils;
import via.rider.util.social.SocialNetwork;
import via.rider.util.social.SocialNetworkMapper;

class SupportFollowUsListener implements FollowUsCallback {
    final SupportCenterActivity activity;

    SupportFollowUsListener(SupportCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(PaymentMethodsResponse response) {
        List<FollowUsOption> followUsOptions =
                response.getFollowUsOptions();

        if (!CollectionUtils.isCollectionEmpty(followUsOptions)) {
            // When options exist, the bar is made visible before any buttons are added, even if
            // none of the options map to a network.
            activity.followUsBar.setVisibility(View.VISIBLE);

            for (FollowUsOption frontOption : followUsOptions) {
                SocialNetwork networkType = SocialNetworkMapper.fromOption(frontOption);

                // A null mapping result skips that option without adding a button.
                if (networkType != null) {
                    FollowUsButton button =
                            new FollowUsButton(activity.getBaseContext());
                    button.bind(activity, networkType);

                    // Buttons are appended without clearing the bar first, so any existing
                    // children remain.
                    activity.followUsBar.addView(button);
                }
            }
        } else {
            activity.followUsBar.setVisibility(View.GONE);
        }
        activity.refreshSupportOptions();
    }

    @Override
    public void onError(Throwable cause) {
        // On error, only the bar is hidden and the cause logged. Support options are not refreshed
        // on this path.
        activity.followUsBar.setVisibility(View.GONE);
        SupportCenterActivity.logger.error("Couldn't fetch sharing configuration thrown", cause);
    }
}
