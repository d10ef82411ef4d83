package com.cyratra.android.api;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyratra.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Placement of recommendation items. Availability and visibility are each reported at most once
 * per instance, and these flags survive parceling.
 */
@Keep
public class TBPlacement implements ApiMarkerD, Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("ui")
    private String ui;

    @Expose
    @SerializedName("variant")
    private String variant;

    @Expose
    @SerializedName("list")
    private List<TBRecommendationItem> mRecommendationItems = new ArrayList<>();
    private TBRecommendationsRequest mNextBatchRequest;
    private String mPublisherId;
    private String mPlacementName;
    private boolean hasReportedAvailability;
    private boolean hasReportedVisibility;
    private boolean mIsHighlighted;
    private transient ApiMonitorHandler mApiMonitorHandler;
    private static final String TAG = "TBPlacement";
    public static final Creator<TBPlacement> CREATOR = new PlacementCreator();

    /**
     * This class is used for highlighting the API items using the monitor
     */
    static class ApiMonitorHandler extends Handler {

        /**
         * Held weakly, so a queued message does not keep the placement alive.
         */
        private final WeakReference<TBPlacement> placementRef;

        ApiMonitorHandler(TBPlacement placement) {
            this.placementRef = new WeakReference<>(placement);
        }

        @Override
        public void handleMessage(Message msg) {
            TBPlacement placement = placementRef.get();
            // Only messages whose what is 291 toggle highlighting. Other messages, or a placement
            // already collected, are ignored.
            if (msg.what == 291 && placement != null) {
                placement.setHighlighted(!placement.isHighlighted());
            }
        }
    }

    /**
     * Read order must match writeToParcel field for field; any mismatch corrupts every later
     * field.
     */
    protected TBPlacement(Parcel in) {
        id = in.readString();
        ui = in.readString();
        variant = in.readString();
        mPlacementName = in.readString();
        mPublisherId = in.readString();
        mRecommendationItems = in.createTypedArrayList(TBRecommendationItem.CREATOR);
        hasReportedAvailability = in.readByte() != 0;
        hasReportedVisibility = in.readByte() != 0;
        mIsHighlighted = in.readByte() != 0;
        mNextBatchRequest = in.readParcelable(TBRecommendationsRequest.class.getClassLoader());
        // Each restored item is pointed back at this new placement instance.
        for (TBRecommendationItem item : mRecommendationItems) {
            item.setPlacement(this);
        }
    }

    /**
     * @return if the items are highlighted
     */
    private boolean isHighlighted() {
        return mIsHighlighted;
    }

    /**
     * This method will log an error in case of initialization failed
     */
    private void reportErrorNotInitialized() {
        Logger.logErrorWithException(TAG, "TBPublisherApi is not initialized, mPublisherId =  " + mPublisherId, new Exception());
    }

    /**
     * Sets the highlighting of this placement and all its items
     *
     * @param isHighlighted is highlighted
     */
    private void setHighlighted(boolean isHighlighted) {
        mIsHighlighted = isHighlighted;
        for (TBRecommendationItem item : mRecommendationItems) {
            item.setHighlighted(mIsHighlighted);
        }
    }

    /**
     * Created lazily on first use. The field is transient, so it is not serialized.
     */
    ApiMonitorHandler getApiMonitorHandler() {
        if (mApiMonitorHandler == null) {
            mApiMonitorHandler = new ApiMonitorHandler(this);
        }
        return mApiMonitorHandler;
    }

    /**
     * Get the BatchId of this placement
     *
     * @return batch id of this placements
     */
    public int getBatchId() {
        // Takes the first placement request of the next batch. The current batch id is its counter
        // minus one, e.g. counter 3 gives 2.
        TBPlacementRequest tbPlacementRequest = mNextBatchRequest.getPlacementRequests().values().iterator().next();
        int batchCounter = tbPlacementRequest.getBatchCounter();
        int batchId = batchCounter - 1;
        return batchId;
    }

    /**
     * Get the Id of this placements
     *
     * @return id of this placements
     */
    String getId() {
        return id;
    }

    /**
     * Get the items of this placements
     *
     * @return list of TBRecommendationItem
     */
    public List<TBRecommendationItem> getItems() {
        return mRecommendationItems;
    }

    /**
     * Get the name of this placements
     *
     * @return name of this placements
     */
    String getName() {
        return mPlacementName;
    }

    /**
     * Get the request of this placements
     *
     * @return TBRecommendationsRequest of this placements
     */
    TBRecommendationsRequest getNextBatchRequest() {
        return mNextBatchRequest;
    }

    /**
     * Get the publisherId of this placements
     *
     * @return publisherId of this placements
     */
    String getPublisherId() {
        return mPublisherId;
    }

    /**
     * Notify TBPublisherApi that this placement is available.
     */
    public void notifyAvailable() {
        onItemAvailable();
    }

    /**
     * Called by the item when available.
     */
    void onItemAvailable() {
        // The flag is set even when the API is not initialized, so later calls send nothing in
        // either case.
        if (!hasReportedAvailability) {
            hasReportedAvailability = true;
            TBPublisherApi tbPublisherApi = TaboolaApi.getInstance(mPublisherId);
            if (tbPublisherApi.isInitialized()) {
                tbPublisherApi.onPlacementAvailable(id, this);
                // The monitor is told only when SDK monitoring is enabled.
                if (tbPublisherApi.isSdkMonitorEnabled()) {
                    tbPublisherApi.sendApiAvailable(id);
                }
            } else {
                reportErrorNotInitialized();
            }
        }
    }

    /**
     * Called by the item when visible.
     */
    void onItemVisible() {
        Log.d(TAG, "onItemVisible() called");
        // Same once-only guard as availability, using its own flag.
        if (!hasReportedVisibility) {
            hasReportedVisibility = true;
            TBPublisherApi tbPublisherApi = TaboolaApi.getInstance(mPublisherId);
            if (tbPublisherApi.isInitialized()) {
                tbPublisherApi.onPlacementVisible(id, this);
                if (tbPublisherApi.isSdkMonitorEnabled()) {
                    tbPublisherApi.sendApiVisible(id);
                }
            } else {
                reportErrorNotInitialized();
            }
        }
    }

    /**
     * Prefetch the item thumbnails of this placement
     */
    public void prefetchThumbnails() {
        for (TBRecommendationItem item : mRecommendationItems) {
            item.prefetchThumbnail();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * API that allows to userAction report
     *
     * @param userAction action performed
     * @param metadata   metadata to attach to action
     * @param videoId    videoId to attach to action
     */
    @MainThread
    public void reportEvent(String userAction, Map<String, String> metadata, String videoId) {
        TBPublisherApi tbPublisherApi = TaboolaApi.getInstance(mPublisherId);
        // Events are dropped with a logged error when the API is not initialized.
        if (tbPublisherApi.isInitialized()) {
            tbPublisherApi.reportClientEvent(userAction, metadata, videoId, id);
        } else {
            reportErrorNotInitialized();
        }
    }

    /**
     * Set the availability of this placement
     *
     * @param hasReportedAvailability availability of this placement
     */
    void setHasReportedAvailability(boolean hasReportedAvailability) {
        // Lets package code reset or set the once-only availability guard.
        this.hasReportedAvailability = hasReportedAvailability;
    }

    /**
     * Set the name of this placements
     */
    void setName(String name) {
        mPlacementName = name;
    }

    /**
     * set the next batch request of this placements
     */
    void setNextBatchRequest(TBRecommendationsRequest nextBatchRequest) {
        mNextBatchRequest = nextBatchRequest;
    }

    /**
     * Set the publisherId of this placements
     */
    void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ui);
        dest.writeString(variant);
        dest.writeString(mPlacementName);
        dest.writeString(mPublisherId);
        // Write order must match the Parcel constructor; changing one without the other breaks
        // restored placements.
        dest.writeTypedList(mRecommendationItems);
        dest.writeByte((byte) (hasReportedAvailability ? 1 : 0));
        dest.writeByte((byte) (hasReportedVisibility ? 1 : 0));
        dest.writeByte((byte) (mIsHighlighted ? 1 : 0));
        // Highlight state is written, but the monitor handler is not and is recreated on demand.
        dest.writeParcelable(mNextBatchRequest, flags);
    }
}
