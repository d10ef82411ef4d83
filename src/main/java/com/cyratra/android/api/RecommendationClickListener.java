/*
 * Passes any click on the TBTextView to its recommendation item's onViewClick, using the view's
 * context.
 */
package com.cyratra.android.api;

import android.view.View;

class RecommendationClickListener implements View.OnClickListener {
    final TBTextView view;

    RecommendationClickListener(TBTextView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.mRecommendationItem.onViewClick(view.getContext());
    }
}
