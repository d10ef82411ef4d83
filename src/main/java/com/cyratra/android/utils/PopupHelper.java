package com.cyratra.android.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class PopupHelper {

    /**
     * Shows the url in a popup dialog; false when the context can't host one.
     */
    public static boolean openPopup(Context context, String url) {
        return context instanceof FragmentActivity && PopupDialogFragment.showPopup((FragmentActivity) context, url);
    }
}
