package com.cyratra.android.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.cyratra.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TBRecommendationItem represents a single item inside a {@link TBPlacement}.<br />
 * Every item contains thumbnail/title/description/branding/etc...<br />
 * each of those elements {thumbnail/title/description/branding} contains a method that returns a TBxxxView
 * that can be added as is to host view.<br /><br />
 *
 * Every call to getXXXView(...) returns the same instance while it is still referenced.
 */
@SuppressWarnings("WeakerAccess")         // This is a public API class, so ignore warning regarding public usage in this scope.
@Keep
public class TBRecommendationItem implements ApiMarkerF, Parcelable {

    private static final String TAG = "TBRecommendationItem";

    @Expose @SerializedName("thumbnail") private List<Thumbnail>              thumbnail       = new ArrayList<>();
    @Expose @SerializedName("name")      private String                       name;
    @Expose @SerializedName("branding")  private String                       branding;
    @Expose @SerializedName("description") private String                     description;
    @Expose @SerializedName("id")        private String                       id;
    @Expose @SerializedName("url")       private String                       url;
    @Expose @SerializedName("type")      private String                       type;
    @Expose @SerializedName("origin")    private String                       origin;
    /**
     * Transient fields are skipped by Gson and are not written to the Parcel, so a parceled copy
     * has no placement and no cached views.
     */
    private transient                       TBPlacement                       mPlacement;
    private                                 Map<String, List<String>>         trackingPixelMap;
    /**
     * Zero means the item has not yet been reported visible. Only the first visible report sets
     * it.
     */
    private                                 long                              onVisibleTimestamp = 0;
    /**
     * Views are held weakly. A cached view is returned while the host still references it, and a
     * new one is built after it is collected.
     */
    private transient                       WeakReference<TBImageView>        mThumbnailView;
    private transient                       WeakReference<TBTextView>         mTitleView;
    @Nullable                               private transient WeakReference<TBTextView> mBrandingView;
    @Nullable                               private transient WeakReference<TBTextView> mDescriptionView;
    private                                 String                            mPublisherId;
    private HashMap<String, String>                                           extraDataMap;

    /**
     * Clicks through onViewClick are ignored until onViewVisible sets this.
     */
    private boolean wasRecommendationItemVisible = false;

    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator<TBRecommendationItem> CREATOR = new RecommendationItemCreator();

    /**
     * Read order must mirror writeToParcel exactly, including publisherId sitting between name and
     * branding.
     */
    protected TBRecommendationItem(Parcel in) {
        this.extraDataMap = (HashMap<String, String>) in.readBundle().getSerializable("extraDataMap");
        this.thumbnail = in.createTypedArrayList(Thumbnail.CREATOR);
        this.name = in.readString();
        mPublisherId = in.readString();
        this.branding = in.readString();
        this.description = in.readString();
        this.id = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.origin = in.readString();
        this.onVisibleTimestamp = in.readLong();
        this.wasRecommendationItemVisible = in.readByte() != 0;

        // On the writing side both a null and an empty map are written as zero, so either one
        // comes back as null.
        int trackingPixelMapSize = in.readInt();
        if(trackingPixelMapSize > 0) {
            trackingPixelMap = new HashMap<>(trackingPixelMapSize);
            addTrackingPixelParcel(in, trackingPixelMapSize);
        }
    }

    private void addTrackingPixelParcel(Parcel in, int trackingPixelMapSize) {
        // Each entry is a key followed by its URL list, as written in writeToParcel.
        for(int i = 0; i < trackingPixelMapSize; i++) {
            String key = in.readString();
            List<String> trackingPixelUrls = in.createStringArrayList();
            trackingPixelMap.put(key, trackingPixelUrls);
        }
    }

    private String getImageUrl() {
        // Only the first thumbnail is used. The list must hold at least one entry, or get(0)
        // throws.
        return thumbnail.get(0).getUrl();
    }

    /**
     * The view is bound to this item and cached even when the publisher overrides image loading
     * and nothing is loaded here.
     */
    private void loadImageViewUrl(TBImageView view, String srcUrl, Callback callback) {
        view.setAdjustViewBounds(true);
        view.setRecommendationItem(this);
        if (!TaboolaApi.getInstance(mPublisherId).isOverrideImageLoad()) {
            RequestCreator requestCreator = TaboolaApi.getInstance().getPicasso().load(srcUrl);

            Drawable placeHolder = TaboolaApi.getInstance(mPublisherId).getImagePlaceholder();
            if (placeHolder != null) {
                requestCreator.placeholder(placeHolder);
            }

            if (callback != null) {
                requestCreator.into(view, callback);
            } else {
                requestCreator.into(view);
            }
        }
        mThumbnailView = new WeakReference<>(view);
    }

    /**
     * Rebuilds the image url with the requested thumbnail height and width.
     *
     * @return new url with corrected image size
     */
    private String replaceImageSizeInUrl(int height, int width) throws UnsupportedEncodingException {
        String srcImageUrl = getImageUrl();
        String[] imageTransformationsArr = srcImageUrl.split("%2C");

        StringBuilder builder = new StringBuilder();
        boolean isUpdatedHeight = false;
        boolean isUpdatedWidth= false;

        for (int i = 0; i < imageTransformationsArr.length; i++) {
            String transformation = imageTransformationsArr[i];

            // A segment starting with h_ or w_ is replaced whole by the requested value.
            if (transformation.startsWith("h_")){
                transformation = "h_" + height;
                isUpdatedHeight = true;
            } else if (transformation.startsWith("w_")){
                transformation = "w_" + width;
                isUpdatedWidth = true;
            }

            builder.append(transformation);

            if (i < imageTransformationsArr.length - 1) {
                builder.append(",");
            }

            if (!isUpdatedHeight && !isUpdatedWidth && i == imageTransformationsArr.length - 2) {
                builder.append("h_");
                builder.append(height);
                builder.append(",");
                builder.append("w_");
                builder.append(width);
                builder.append(",");
            }
        }

        return builder.toString();
    }

    private void reportErrorNotInitialized() {
        Logger.logErrorWithException(TAG, "TBPublisherApi is not initialized, mPublisherId =  " + mPublisherId, new Exception());
    }

    /**
     * Stops visibility checks on all views.
     */
    private void stopVisibilityCheck() {
        // Called once the item is reported visible, so the views stop their own checks. Views
        // already collected are skipped.
        if (mThumbnailView != null && mThumbnailView.get() != null) {
            mThumbnailView.get().stopVisibilityCheck();
        }

        if (mTitleView != null && mTitleView.get() != null) {
            mTitleView.get().stopVisibilityCheck();
        }

        if (mBrandingView != null && mBrandingView.get() != null) {
            mBrandingView.get().stopVisibilityCheck();
        }

        if (mDescriptionView != null && mDescriptionView.get() != null) {
            mDescriptionView.get().stopVisibilityCheck();
        }
    }

    /**
     * Returns a TextView that contains branding information<br />
     * First call will create a new instance and cache it, further calls to the same method will return the same instance.<br />
     * Returns null if branding string is empty.<br />
     * A simple way to add returned TBTextView to host view
     * <pre>
     *         TBTextView brandingTextView       =
     *         currentRecommendationItem.getBrandingView(getContext());
     *         LayoutParams tBTextViewLp         = new LayoutParams(100, 50, Gravity.CENTER);
     *         brandingTextView.setLayoutParams(tBTextViewLp);
     *         ((ViewGroup)view).addView(brandingTextView);
     * </pre>
     *
     * @param context host context
     * @return TextView that contains branding information
     */
    @Nullable
    public TBTextView getBrandingView(@NonNull final Context context) {
        if (mBrandingView != null && mBrandingView.get() != null) {
            return mBrandingView.get();
        }

        // Null or empty branding yields no view and nothing is cached, so this check repeats on
        // every call.
        if (TextUtils.isEmpty(branding)) {
            return null;
        }

        TBTextView view = new TBTextView(context, mPublisherId);
        view.setRecommendationItem(this);
        view.setText(branding);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        view.setTextSize(11);
        view.setTextColor(Color.rgb(0x99, 0x99, 0x99));

        mBrandingView = new WeakReference<>(view);
        return view;
    }

    /**
     * Returns a TextView that contains description information<br />
     * First call will create a new instance and cache it, further calls to the same method will return the same instance.<br />
     * Returns null if description string is empty.<br />
     * A simple way to add returned TBTextView to host view
     * <pre>
     *         TBTextView descriptionTextView     =
     *         currentRecommendationItem.getDescriptionView(getContext());
     *         LayoutParams descriptionLp         = new LayoutParams(100, 50, Gravity.CENTER);
     *         descriptionTextView.setLayoutParams(descriptionLp);
     *         ((ViewGroup)view).addView(descriptionTextView);
     * </pre>
     *
     * @param context host context
     * @return TextView that contains description information
     */
    @Nullable
    public TBTextView getDescriptionView(@NonNull final Context context) {
        if (mDescriptionView != null && mDescriptionView.get() != null) {
            return mDescriptionView.get();
        }

        // Same rule as for branding: no description means null and no cached view.
        if (TextUtils.isEmpty(description)) {
            return null;
        }

        TBTextView view = new TBTextView(context, mPublisherId);
        view.setRecommendationItem(this);
        view.setText(description);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        view.setTextSize(11);
        view.setTextColor(Color.rgb(0x99, 0x99, 0x99));

        mDescriptionView = new WeakReference<>(view);
        return view;
    }

    /**
     * Returns the map of extra data attached to this item
     * @return Map of extra data
     */
    public HashMap<String, String> getExtraDataMap() {
        return extraDataMap;
    }

    /**
     * Returns a TBPlacement this recommendation item is associated with
     *
     * @return TBPlacement this recommendation item is associated with
     */
    public TBPlacement getPlacement() {
        return mPlacement;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    /**
     * Returns a TBImageView that contains Image information<br />
     * First call will create a new instance and cache it, further calls to the same method will return the same instance.<br />
     * Expected to never be null.<br />
     * A simple way to add returned TBImageView to host view
     * <pre>
     *         TBImageView thumbnailImageView     =
     *         currentRecommendationItem.getThumbnailView(getContext());
     *         LayoutParams thumbnailLp           = new LayoutParams(100, 100, Gravity.CENTER);
     *         thumbnailImageView.setLayoutParams(thumbnailLp);
     *         ((ViewGroup)view).addView(thumbnailImageView);
     * </pre>
     *
     * @param context host context
     * @return TBImageView that contains Image information
     */
    @NonNull
    public TBImageView getThumbnailView(@NonNull final Context context) {
        if (mThumbnailView != null && mThumbnailView.get() != null) {
            return mThumbnailView.get();
        }

        TBImageView view = new TBImageView(context, mPublisherId);
        // Checking if we have pending placement with certain thumbnail size specified
        if (mPlacement.getNextBatchRequest() != null) {
            TBPlacementRequest request = (TBPlacementRequest) mPlacement.getNextBatchRequest().getPlacementRequests()
                    .values().iterator().next();
            if (request != null) {
                int requestedThumbnailHeight = request.getThumbnailHeight();
                int requestedThumbnailWidth = request.getThumbnailWidth();
                if (requestedThumbnailHeight != 0  &&  requestedThumbnailWidth!= 0) {
                    view.setMinimumWidth(requestedThumbnailWidth);
                    view.setMinimumHeight(requestedThumbnailHeight);
                }
            }
        }

        // The stock thumbnail URL is used as is. No size rewrite happens on this path.
        loadImageViewUrl(view, getImageUrl(), null);
        return view;
    }

    /**
     * Returns a TBImageView that contains Image information<br />
     * First call will create a new instance and cache it, further calls to the same method will return the same instance.<br />
     * Expected to never be null.<br />
     * A simple way to add returned TBImageView to host view
     * <pre>
     *         TBImageView thumbnailImageView     =
     *         currentRecommendationItem.getThumbnailView(getContext(), 100, 100);
     *         LayoutParams thumbnailLp           = new LayoutParams(100, 100, Gravity.CENTER);
     *         thumbnailImageView.setLayoutParams(thumbnailLp);
     *         ((ViewGroup)view).addView(thumbnailImageView);
     * </pre>
     *
     * @param context host context
     * @param height The desired height of the view.
     * @param width The desired width of the view.
     * @return TBImageView that contains Image information
     */
    @NonNull
    public TBImageView getThumbnailView(@NonNull final Context context, int height, int width) {
        return getThumbnailView(context, height, width, null);
    }

    /**
     * Returns a TextView that contains title information<br />
     * First call will create a new instance and cache it, further calls to the same method will return the same instance.<br />
     * Expected to never be null.<br />
     * A simple way to add returned TBTextView to host view
     * <pre>
     *         TBTextView titleTextView           =
     *          currentRecommendationItem.getTitleView(getContext());
     *         LayoutParams titleTextViewlp       = new LayoutParams(100, 50, Gravity.CENTER);
     *         titleTextView.setLayoutParams(titleTextViewlp);
     *         ((ViewGroup)view).addView(titleTextView);
     * </pre>
     *
     * @param context host context
     * @return TextView that contains title information
     */
    @NonNull
    public TBTextView getTitleView(@NonNull final Context context) {
        if (mTitleView != null && mTitleView.get() != null) {
            return mTitleView.get();
        }

        TBTextView view = new TBTextView(context, mPublisherId);
        view.setRecommendationItem(this);
        view.setText(name);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        view.setTextSize(16);
        view.setTextColor(Color.BLACK);

        mTitleView = new WeakReference<>(view);
        return view;
    }

    Map<String, List<String>> getTrackingPixelMap() {
        return trackingPixelMap;
    }

    /**
     * Fire this event when parent view (that user sees) is clicked.<br />
     * The click is passed to the publisher api together with this item's placement and tracking data.
     *
     * @param context the Context in which the click occurred
     */
    public void handleClick(@NonNull final Context context) {
        // Unlike onViewClick, this public path applies no visibility check and no click delay.
        final TBPublisherApi api = TaboolaApi.getInstance(mPublisherId);
        if (api.isInitialized()) {
            // Only the tracking URLs under key "c" are passed along. The value is null when no
            // tracking map is set.
            api.onItemClick(context, mPlacement == null ? null : mPlacement.getName(),
                                    mPlacement == null ? null : mPlacement.getId(), id, url,
                                    isOrganic(), type, trackingPixelMap == null ? null : trackingPixelMap.get("c"));
        } else {
            reportErrorNotInitialized();
        }
    }

    boolean isOrganic() {
        // The comparison ignores case. A null origin counts as not organic.
        return "organic".equalsIgnoreCase(origin);
    }

    /**
     * Public entry points check initialization first. When the api is not initialized, only an
     * error with a stack trace is logged.
     */
    @MainThread
    public void notifyAvailable() {
        final TBPublisherApi api = TaboolaApi.getInstance(mPublisherId);
        if (api.isInitialized()) {
            onViewAvailable();
        } else {
            reportErrorNotInitialized();
        }
    }

    @MainThread
    public void notifyVisible() {
        final TBPublisherApi api = TaboolaApi.getInstance(mPublisherId);
        if (api.isInitialized()) {
            onViewVisible();
        } else {
            reportErrorNotInitialized();
        }
    }

    /**
     * Reached without the initialization check, unlike notifyAvailable.
     */
    void onViewAvailable() {
        mPlacement.onItemAvailable();
    }

    void onViewClick(@NonNull final Context context) {
        if(!wasRecommendationItemVisible){
            Logger.logDebug(TAG, "onViewClick: click ignored, because item is not considered visible");
            return;
        }
        TBPublisherApi api = TaboolaApi.getInstance(mPublisherId);
        if (api.isInitialized()) {
            int onClickIgnoreTimeMs = api.getOnClickIgnoreTimeMs();
            // A click counts only after the ignore window has passed since first visibility.
            // Example: visible at 1000 ms with a 500 ms window, clicks are accepted from 1501 ms
            // on.
            if((onVisibleTimestamp + onClickIgnoreTimeMs) < System.currentTimeMillis()) {
                api.onItemClick(context,
                                mPlacement.getName(),
                                mPlacement.getId(),
                                id,
                                url,
                                isOrganic(),
                                type,
                                trackingPixelMap == null ? null : trackingPixelMap.get("c"));
            } else {
                Logger.logDebug(TAG, "onViewClick: click ignored, because item was visible for less than "+onClickIgnoreTimeMs +" ms");
            }

        } else {
            reportErrorNotInitialized();
        }
    }

    void onViewVisible() {
        Logger.logDebug(TAG, "RecommendationItemVisible: " + this.id );
        // Keeps the first visibility time, so later reports do not restart the click delay window.
        if(onVisibleTimestamp == 0) {
            onVisibleTimestamp = System.currentTimeMillis();
        }
        wasRecommendationItemVisible = true;
        mPlacement.onItemVisible();
        stopVisibilityCheck();
    }

    /**
     * Prefetches the thumbnail image.
     */
    public void prefetchThumbnail() {
        TaboolaApi.getInstance().getPicasso().load(getImageUrl()).fetch();
    }

    /**
     * Reports an event through the placement of this item.
     * When no placement is set, the event is reported through the publisher api together with the item id.
     *
     * @param eventType  - The event type.
     * @param type       - event data map.
     * @param eventValue - The event value.
     */
    @MainThread
    public void reportEvent(String eventType, Map<String, String> type, String eventValue) {
        // Without a placement, the event goes straight to the publisher api, tagged with this
        // item's id.
        if (mPlacement != null) {
            mPlacement.reportEvent(eventType, type, eventValue);
        } else {
            final TBPublisherApi api = TaboolaApi.getInstance(mPublisherId);
            if (api.isInitialized()) {
                api.reportClientEvent(eventType, type, eventValue, id);
            } else {
                reportErrorNotInitialized();
            }
        }
    }

    void setExtraDataMap(HashMap<String, String> extraDataMap) {
        this.extraDataMap = extraDataMap;
    }

    /**
     * Highlight (or clears) item thumbnail/title/branding text visuals.
     *
     * @param isHighlighted whether to set or to clear highlighting
     */
    void setHighlighted(boolean isHighlighted) {
        // Only thumbnail, title and branding are highlighted. Views not yet created or already
        // collected are skipped.
        int bgColor = isHighlighted ? Color.GREEN : Color.TRANSPARENT;
        TBImageView thumbnailView = mThumbnailView != null ? mThumbnailView.get() : null;
        TBTextView titleView = mTitleView != null ? mTitleView.get() : null;
        TBTextView brandingView = mBrandingView != null ? mBrandingView.get() : null;
        if (thumbnailView != null) {
            thumbnailView.setBackgroundColor(bgColor);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(bgColor);
        }
        if (brandingView != null) {
            brandingView.setBackgroundColor(bgColor);
        }
    }

    void setPlacement(TBPlacement placement) {
        mPlacement = placement;
    }

    void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    void setTrackingPixelMap(Map<String, List<String>> trackingPixelMap) {
        this.trackingPixelMap = trackingPixelMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // extraDataMap travels inside a Bundle as a Serializable, and the reader casts it back to
        // HashMap.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extraDataMap", extraDataMap);
        dest.writeBundle(bundle);
        dest.writeTypedList(this.thumbnail);
        dest.writeString(this.name);
        dest.writeString(mPublisherId);
        dest.writeString(this.branding);
        dest.writeString(this.description);
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.origin);
        dest.writeLong(this.onVisibleTimestamp);
        dest.writeByte((byte) (wasRecommendationItemVisible ? 1 : 0));
        // The map is written as its size followed by key and URL list pairs. A null map writes a
        // size of zero.
        if(trackingPixelMap != null) {
            dest.writeInt(trackingPixelMap.size());
            for (Map.Entry<String, List<String>> entry: trackingPixelMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Method will return a TBImageView configured to this TBRecommendationItem.
     * @param context - the Context to create the TBImageView with.
     * @param callback - the Callback for the image load, can be null.
     * @return the TBImageView for this TBRecommendationItem.
     */
    private TBImageView getThumbnailView(Context context, int height, int width, Callback callback) {
        // A cached view wins over new sizes. Height and width apply only when a new view is built.
        if (mThumbnailView != null && mThumbnailView.get() != null) {
            return mThumbnailView.get();
        }

        TBImageView view = new TBImageView(context, mPublisherId);

        // Zero sizes are only logged. The view is still built with them.
        if (height == 0  ||  width == 0) {
            Log.w(TAG, "getThumbnailView() called with zero width or height: "
                    + " height = [" + height + "]"
                    + ", width = [" + width + "]");
        }

        view.setMinimumWidth(width);
        view.setMinimumHeight(height);

        String url = getImageUrl();
        // If rewriting the URL fails, the unmodified thumbnail URL is loaded instead.
        try {
            url = replaceImageSizeInUrl(height, width);
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, "fail to create override url with updated width & height, url = " + url + ", " + e.toString(), e);
        }

        loadImageViewUrl(view, url, callback);
        return view;
    }

    /**
     * Represents image data of a recommendation item.
     */
    static class Thumbnail implements Parcelable {
        /**
         * Only the URL is kept, both for Gson and for the Parcel.
         */
        @Expose @SerializedName("url") private String url;

        String getUrl() {
            return url;
        }

        @SuppressWarnings("WeakerAccess") public static final Parcelable.Creator<Thumbnail> CREATOR =
                new ThumbnailCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
        }

        protected Thumbnail(Parcel in) {
            this.url = in.readString();
        }

    }
}
