/*
 * Re-enables the login activity's login buttons whichever dialog button is pressed, so the choice
 * itself has no other effect here.
 */
package via.rider.activities;

import via.rider.dialog.ActionDialog;

class LoginDialogListener implements ActionDialog.DialogActionListener {

    final LoginActivity loginActivity;

    LoginDialogListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onPositiveAction() {
        loginActivity.enableLoginButtons();
    }

    @Override
    public void onNegativeAction() {
        loginActivity.enableLoginButtons();
    }
}
