/*
 * Swaps between two remove-profile buttons as the keyboard opens and closes, but only for a
 * non-personal profile on a business account. When the keyboard closes, the swap back is deferred
 * by 100 ms through RemoveButtonSwapRunnable.
 */
package via.rider.activities;

import android.view.View;

import via.rider.frontend.entity.persona.PersonaType;
import via.rider.util.AccountUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.UiUtils;

import viavan.rider.R;

class RemoveProfileVisibilityListener implements KeyboardVisibilityUtils.KeyboardListener {

    final EditProfileActivity activity;

    RemoveProfileVisibilityListener(EditProfileActivity activity){
        this.activity = activity;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean opened, int keyboardHeight) {
        // Any other profile or account type leaves both buttons untouched, whatever the keyboard
        // does.
        if (activity.profileFlowType.getProfileType() != PersonaType.PERSONAL && AccountUtils.isBusinessAccount()) {
            // Opening the keyboard removes btnRemoveProfileFake from the layout with GONE and
            // shows btnRemoveProfile at once.
            if (opened) {
                activity.findViewById(R.id.btnRemoveProfileFake).setVisibility(View.GONE);
                activity.findViewById(R.id.btnRemoveProfile).setVisibility(View.VISIBLE);
            } else {
                // Swap the buttons back shortly after the keyboard closes
                UiUtils.postDelayed2(
                        new RemoveButtonSwapRunnable(this),
                        100L
                );
            }
        }
    }
}
