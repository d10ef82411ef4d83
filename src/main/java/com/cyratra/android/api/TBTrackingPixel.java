/*
 * Holds one tracking pixel, an event name and a URL that Gson fills from the JSON keys of the same
 * names, and carries it across a Parcel as those two strings. Two pixels are equal when both
 * fields match, with null matching only null, and hashCode mixes the same two fields, so equal
 * pixels hash alike.
 */
package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a model of a tracking pixel received from the server, made of an {@link #event} and a {@link #url}.
 */
class TBTrackingPixel implements Parcelable{

    protected TBTrackingPixel(Parcel in) {
        // Reads must follow the order writeToParcel writes: event first, then url.
        event = in.readString();
        url = in.readString();
    }

    public static final Creator<TBTrackingPixel> CREATOR = new TrackingPixelCreator();

    @SerializedName("event") @Expose
    String event;

    @SerializedName("url") @Expose
    String url;

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object obj) {

        if(this == obj)
            return true;

        // Comparing exact classes means an instance of a subclass never equals a plain
        // TBTrackingPixel.
        if(obj == null || TBTrackingPixel.class != obj.getClass())
            return false;

        TBTrackingPixel otherPixel = (TBTrackingPixel)obj;
        if(event != null ? !event.equals(otherPixel.event) : otherPixel.event != null)
            return false;

        if(url != null ? !url.equals(otherPixel.url) : otherPixel.url != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = event != null ? event.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(event);
        destination.writeString(url);
    }
}
