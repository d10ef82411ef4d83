/*
 * Forwards every click it receives to the held TBImageView's own onClick, ignoring which view was
 * clicked.
 */
package com.cyratra.android.api;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final TBImageView imageView;

    ImageClickListener(TBImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        imageView.onClick();
    }
}
