/*
 * Closes the popup when its dismiss button is tapped. dismissAllowingStateLoss lets this work even
 * after the activity saved its state.
 */
package com.cyratra.android.utils;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final PopupDialogFragment popup;

    DismissClickListener(PopupDialogFragment popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismissAllowingStateLoss();
    }
}
