package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains all the request data.
 */
@Keep
public class TBPlacementRequest implements ApiMarkerE, Parcelable {
    /**
     * Zero means no id has been assigned. generatePlacementQueryParameters refuses to run until
     * setId gives a nonzero value.
     */
    private int     mId              = 0;
    /**
     * While zero, the name is sent as is. Otherwise the count is appended to the name as a suffix.
     */
    private int     mBatchCounter    = 0;
    private String  mName;
    private int     mRecCount;
    private String  mTargetType;
    private int     mThumbnailWidth;
    private int     mThumbnailHeight;
    private boolean mIsVisible;
    private boolean mIsAvailable;

    /**
     * Constructs {@link #TBPlacementRequest} instance with publisher's placement name and
     * requested items count.
     *
     * @param name     Placement's display name
     * @param recCount items count
     */
    public TBPlacementRequest(String name, int recCount) {
        // Defaults go first: target type "mix", not visible, available. The caller's count and
        // name are applied after them.
        initDefaultValues();

        setRecCount(recCount);
        setName(name);
    }

    /**
     * Sets default values for mTargetType, mIsVisible and mIsAvailable
     */
    private void initDefaultValues() {
        setTargetType("mix");
        setVisible(false);
        setAvailable(true);
    }

    /**
     * Generates a map that contains all of this placement request data.
     * Map items will be used as url query parameters during request creation.
     * @return placement request query parameters
     */
    Map<String, String> generatePlacementQueryParameters() {

        // Every key is prefixed with the id, so the id must be set before building. Example: id 2,
        // batch counter 3 and name "feed" give "placement2.name" = "feed 3".
        if (mId == 0) {
            throw new IllegalArgumentException("Placement id is not set");
        }

        Map<String, String> map = new HashMap<>();

        if (mBatchCounter == 0) {
            map.put("placement" + mId + ".name", mName);
        }
        else {
            map.put("placement" + mId + ".name", mName + " " + mBatchCounter);
        }

        map.put("placement" + mId + ".rec-count", String.valueOf(mRecCount));
        map.put("placement" + mId + ".organic-type", mTargetType);

        // Thumbnail size is sent only when both sides are nonzero. A single zero drops both keys.
        if (mThumbnailWidth != 0 && mThumbnailHeight != 0) {
            map.put("placement" + mId + ".thumbnail.width", String.valueOf(mThumbnailWidth));
            map.put("placement" + mId + ".thumbnail.height", String.valueOf(mThumbnailHeight));
        }

        // Booleans are sent as the strings "true" or "false".
        map.put("placement" + mId + ".visible", String.valueOf(mIsVisible));
        map.put("placement" + mId + ".available", String.valueOf(mIsAvailable));

        return map;
    }

    boolean getAvailable() {
        return mIsAvailable;
    }

    int getBatchCounter() {
        return mBatchCounter;
    }

    @SuppressWarnings("WeakerAccess") int getId() {
        return mId;
    }

    String getName() {
        return mName;
    }

    /**
     * Returns the number of items requested.
     *
     * @return Recommendation Count
     */
    public int getRecCount() {
        return mRecCount;
    }

    int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    /**
     * Each call changes the name suffix used in the next query parameters.
     */
    TBPlacementRequest incrementBatchCounter() {
        ++mBatchCounter;
        return this;
    }

    public TBPlacementRequest setAvailable(boolean available) {
        mIsAvailable = available;
        return this;
    }

    TBPlacementRequest setId(int id) {
        mId = id;
        return this;
    }

    /**
     * Sets a new {@link TBPlacementRequest} name
     *
     * @param name Placement name
     * @return {@link TBPlacementRequest} instance with updated name
     */
    public TBPlacementRequest setName(String name) {
        mName = name;
        return this;
    }

    /**
     * Sets how many items this {@link TBPlacementRequest} requests
     *
     * @param recCount New recommendation count
     * @return {@link TBPlacementRequest} instance with updated recommendation count
     */
    public TBPlacementRequest setRecCount(int recCount) {
        mRecCount = recCount;
        return this;
    }

    public TBPlacementRequest setTargetType(String targetType) {
        mTargetType = targetType;
        return this;
    }

    /**
     * Sets the requested thumbnail size
     *
     * @param width  New thumbnail width
     * @param height New thumbnail height
     * @return {@link TBPlacementRequest} instance with updated thumbnail width & height
     */
    public TBPlacementRequest setThumbnailSize(int width, int height) {
        mThumbnailWidth = width;
        mThumbnailHeight = height;
        return this;
    }

    TBPlacementRequest setVisible(boolean visible) {
        mIsVisible = visible;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public static final Parcelable.Creator<TBPlacementRequest>  CREATOR      =
            new PlacementRequestCreator();


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. Booleans travel as one byte
        // each and read back as true when nonzero.
        dest.writeInt(this.mId);
        dest.writeInt(this.mBatchCounter);
        dest.writeString(this.mName);
        dest.writeInt(this.mRecCount);
        dest.writeString(this.mTargetType);
        dest.writeInt(this.mThumbnailWidth);
        dest.writeInt(this.mThumbnailHeight);
        dest.writeByte((byte) (this.mIsVisible ? 1 : 0));
        dest.writeByte((byte) (this.mIsAvailable ? 1 : 0));
    }

    protected TBPlacementRequest(Parcel in) {
        this.mId = in.readInt();
        this.mBatchCounter = in.readInt();
        this.mName = in.readString();
        this.mRecCount = in.readInt();
        this.mTargetType = in.readString();
        this.mThumbnailWidth = in.readInt();
        this.mThumbnailHeight = in.readInt();
        this.mIsVisible = in.readByte() != 0;
        this.mIsAvailable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
