package com.cyratra.android.api;

import android.net.Uri;

import androidx.annotation.Keep;

@Keep
public interface TBImageErrorListener {

    /**
     * Handle an image that failed loading
     *
     * @param uri URI of the image that failed to load
     * @param e Caught exception
     */
    void onImageLoadFailed(Uri uri, Exception e);
}
