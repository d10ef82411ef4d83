/*
 * Picasso listener that logs each failed image load under the TaboolaApi tag. It then forwards the
 * URI and exception to the api's mTBImageErrorListener.
 */
package com.cyratra.android.api;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.cyratra.android.utils.Logger;

class ImageLoadErrorCallback implements Picasso.Listener {

    final TaboolaApi api;

    ImageLoadErrorCallback(TaboolaApi api) {
        this.api = api;
    }
    @Override
    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
        Logger.logErrorWithException("TaboolaApi", "Fail to load image url: " + uri.toString(), exception);
        // The listener is optional; when none is set, the failure is only logged.
        if (api.mTBImageErrorListener != null) {
            api.mTBImageErrorListener.onImageLoadFailed(uri, exception);
        }
    }

}
