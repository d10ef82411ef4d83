/*
 * Text view that ties a recommendation item to its on-screen lifecycle: attaching reports the item
 * available, and a per-view VisibilityMonitor is started whenever the view is shown and stopped on
 * detach. Once checkVisibility finds at least 99% of the view on screen, it reports the item
 * visible and drops the monitor, so later start or stop calls do nothing. setRecommendationItem
 * must run before the view is attached or clicked, because those paths dereference the item.
 */
package com.cyratra.android.api;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.ViewBoundsUtil;

@Keep public class TBTextView extends TextView implements EmptyApiMarker
{
    private static final String TAG = TBTextView.class.getSimpleName();

    TBRecommendationItem mRecommendationItem;

    @Nullable private VisibilityMonitor mSdkVisibilityCheckScheduler; // nullable because it is released once the item is visible


    TBTextView(Context context, String placementId)
    {
        super(context);
        // Goes through super because this class's own setOnClickListener always throws.
        super.setOnClickListener(new RecommendationClickListener(this));

        mSdkVisibilityCheckScheduler = new VisibilityMonitor(this, placementId);

    }

    private boolean isVisible()
    {
        int visibilityPercentage = ViewBoundsUtil.getVisibilityPercentage(this);
        // A view that is 98% on screen does not count yet, and the monitor keeps checking.
        return visibilityPercentage >= 99;
    }

    void checkVisibility()
    {
        if (isVisible())
        {
            mRecommendationItem.onViewVisible();
            stopVisibilityCheck();
            // With the monitor gone, startVisibilityCheck and stopVisibilityCheck become no-ops,
            // so showing the view again restarts nothing.
            mSdkVisibilityCheckScheduler = null;
        }
    }

    public void handleClick() {
        Context context = getContext();
        mRecommendationItem.handleClick(context);
    }
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mRecommendationItem.onViewAvailable();
        Logger.logDebug(TAG, "onAttachedToWindow: isShown() " + isShown());

        // isShown also requires every ancestor to be visible, so a view attached while hidden
        // starts no checks until onVisibilityChanged sees it shown.
        if (isShown())
        {
            startVisibilityCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stopVisibilityCheck();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.logDebug(TAG, "onVisibilityChanged: isShown() " + isShown());

        if (isShown())
        {
            startVisibilityCheck();
        }
    }

    /**
     * Not supported, because the click listener is set inside the constructor.
     * In order to set custom onClick handling use TaboolaRestSDK.setOnClickListener()
     * @param l ignored, the call always throws
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        throw new UnsupportedOperationException("To set custom onClick handling use TaboolaRestSDK.setOnClickListener()");
    }

    void setRecommendationItem(TBRecommendationItem recommendationItem)
    {
        mRecommendationItem = recommendationItem;
    }

    void startVisibilityCheck()
    {
        if(mSdkVisibilityCheckScheduler != null)
            mSdkVisibilityCheckScheduler.start();
    }

    void stopVisibilityCheck()
    {
        if(mSdkVisibilityCheckScheduler != null)
            mSdkVisibilityCheckScheduler.stop();
    }
}
