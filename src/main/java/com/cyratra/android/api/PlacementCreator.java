/*
 * Parcelable creator that rebuilds a TBPlacement through its parcel constructor and allocates
 * null-filled arrays of the requested size.
 */
package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

final class PlacementCreator implements Parcelable.Creator<TBPlacement> {
    @Override
    public TBPlacement createFromParcel(Parcel parcel) {
        return new TBPlacement(parcel);
    }

    @Override
    public TBPlacement[] newArray(int size) {
        return new TBPlacement[size];
    }
}
