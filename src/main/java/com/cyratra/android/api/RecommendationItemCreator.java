/*
 * Parcelable creator that rebuilds TBRecommendationItem through its Parcel constructor. newArray
 * returns an array of the requested size that holds nulls.
 */
package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

final class RecommendationItemCreator implements Parcelable.Creator<TBRecommendationItem> {
    @Override
    public TBRecommendationItem createFromParcel(Parcel in) {
        return new TBRecommendationItem(in);
    }

    @Override
    public TBRecommendationItem[] newArray(int size) {
        return new TBRecommendationItem[size];
    }
}
