/*
 * Parcelable creator that restores TBTrackingPixel through its Parcel constructor and allocates
 * TBTrackingPixel arrays of the requested size.
 */
package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

final class TrackingPixelCreator implements Parcelable.Creator<TBTrackingPixel> {
    @Override
    public TBTrackingPixel createFromParcel(Parcel in) {
        return new TBTrackingPixel(in);
    }

    @Override
    public TBTrackingPixel[] newArray(int size) {
        return new TBTrackingPixel[size];
    }
}
