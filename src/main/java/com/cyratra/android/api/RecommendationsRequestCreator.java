/*
 * Parcelable creator for TBRecommendationsRequest. createFromParcel uses the class's Parcel
 * constructor, and newArray returns an array of the given size holding nulls.
 */
package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

final class RecommendationsRequestCreator implements Parcelable.Creator<TBRecommendationsRequest> {
    @Override
    public TBRecommendationsRequest createFromParcel(Parcel in) {
        return new TBRecommendationsRequest(in);
    }

    @Override
    public TBRecommendationsRequest[] newArray(int size) {
        return new TBRecommendationsRequest[size];
    }
}
