package via.rider.activities;

import via.rider.util.AccountUtils;

/**
 * The billing screen of the side menu: the rider's cards with the default mark, add, edit, remove
 * and set default (all in BaseEditCardActivity). Opened for one profile, it follows the flow type
 * passed in the intent; otherwise it edits the personal profile.
 */
public class EditCreditCardActivity extends BaseEditCardActivity {

    @Override
    public boolean isPersonaDefaultsEnabled() {
        return AccountUtils.isPersonasEnabled();
    }

    @Override
    public void updateAdapterSelection(long paymentMethodId) {
        // The list is the only selection on this screen; the adapter keeps it.
    }

    @Override
    public AccountUtils.ProfileFlowType getProfileFlowType() {
        return profileFlowType != null ? profileFlowType : AccountUtils.ProfileFlowType.EDIT_PERSONAL_PROFILE;
    }

    @Override
    public void onPaymentMethodsLoaded() {
        // Nothing beyond the list, which BaseEditCardActivity has shown.
    }
}
