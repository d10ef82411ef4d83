/*
 * Parcelable creator for TBPlacementRequest: createFromParcel delegates to the parcel constructor,
 * and newArray returns a null-filled array of the given size.
 */
package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

final class PlacementRequestCreator implements Parcelable.Creator<TBPlacementRequest> {
    @Override
    public TBPlacementRequest createFromParcel(Parcel parcel) {
        return new TBPlacementRequest(parcel);
    }

    @Override
    public TBPlacementRequest[] newArray(int size) {
        return new TBPlacementRequest[size];
    }
}
