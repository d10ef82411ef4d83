package com.cyratra.android.api;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.ViewBoundsUtil;

/**
 * Image view that reports availability on attach, and visibility once at least half of it is on
 * screen.
 */
@Keep
public class TBImageView extends ImageView implements EmptyApiMarker {

    private static final String TAG = "TBImageView";
    private TBRecommendationItem mRecommendationItem;
    private float mTouchCoordinateY;
    @Nullable
    private VisibilityMonitor mSdkVisibilityCheckScheduler;

    /**
     * C'tor.
     *
     * @param context context used to access resources
     */
    TBImageView(Context context, String mPlacementType) {
        super(context);
        // Calls super because this class's own setOnClickListener always throws.
        super.setOnClickListener(new ImageClickListener(this));
        mSdkVisibilityCheckScheduler = new VisibilityMonitor(this, mPlacementType);
    }

    /**
     * This method returns if the this view is visible or not
     *
     * @return true if the view is visible
     */
    private boolean isVisible() {
        int visibility = ViewBoundsUtil.getVisiblePercentage(this);
        // Visible means 50 percent or more of the view is on screen.
        return visibility >= 50;
    }

    /**
     * Reports a click, unless the last touch was lifted too close to the top or bottom edge of the view.
     */
    final void onClick() {
        final int height = getHeight();
        // The edge margin is 5.5% of the height, capped at 22 px. For example, height 200 gives
        // 11, and height 1000 gives 22.
        final int minYDeltaFromEdge = (int) (height * 0.055);
        final int touchMinYDeltaFromEdge = Math.min(minYDeltaFromEdge, 22);
        // The check uses the last ACTION_UP position. A click within the margin of the top or
        // bottom edge is dropped.
        if (mTouchCoordinateY > touchMinYDeltaFromEdge && mTouchCoordinateY < height - touchMinYDeltaFromEdge) {
            mRecommendationItem.onViewClick(getContext());
        } else {
            Logger.logDebug(TAG, "onClick: click ignored, because click was performed at the very edge of the view");
        }
    }

    /**
     * Check if ad view is visible, if so stops the scheduler and report visibility to API
     */
    void checkVisibility() {
        if (isVisible()) {
            mRecommendationItem.onViewVisible();
            stopVisibilityCheck();
            // Clearing the scheduler makes later start and stop calls no-ops, so checking never
            // restarts on reattach or visibility change.
            mSdkVisibilityCheckScheduler = null;
        }
    }

    public void handleClick() {
        mRecommendationItem.handleClick(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Availability is reported on every attach, before any visibility check starts.
        mRecommendationItem.onViewAvailable();
        // If view is visible on screen, start the checker
        Logger.logDebug(TAG, "onAttachedToWindow: isShown() " + isShown());
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityCheck();
    }

    /**
     * Called when a touch screen motion event occurs.
     *
     * @param event The motion event.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the release position is kept; onClick measures the edge margin against it.
            mTouchCoordinateY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.logDebug(TAG, "onVisibilityChanged: isShown() " + isShown());
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Always throws, so the internal listener with its edge-margin filter cannot be replaced.
        throw new UnsupportedOperationException("To set custom onClick handling use TaboolaSDK.setOnClickListener()");
    }

    void setRecommendationItem(TBRecommendationItem recommendationItem) {
        this.mRecommendationItem = recommendationItem;
    }

    /**
     * Start ad visibility
     */
    void startVisibilityCheck() {
        if (mSdkVisibilityCheckScheduler != null) {
            mSdkVisibilityCheckScheduler.start();
        }
    }

    /**
     * Stop ad visibility
     */
    void stopVisibilityCheck() {
        if (mSdkVisibilityCheckScheduler != null) {
            mSdkVisibilityCheckScheduler.stop();
        }
    }

}
