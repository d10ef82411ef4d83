/*
 * Holds the inputs for a street view: a position, three camera floats (heading, pitch, zoom), four
 * strings and an optional ride id, all immutable after construction. As a Parcelable it is
 * flattened by writeToParcel and rebuilt through CREATOR, which calls the Parcel constructor; the
 * two must read and write the same fields in the same order.
 */
package via.rider.eventbus.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Opens the street view of a ride's pickup. Handed on to the street view screen as its config extra.
 */
public class OpenStreetViewEvent implements Parcelable {

    private final LatLng position;
    private final float heading;
    private final float pitch;
    private final float zoom;
    private final String address;
    private final String title;
    private final String subtitle;
    private final String imageUrl;
    private final Long rideId;

    public OpenStreetViewEvent(LatLng position, float heading, float pitch, float zoom, String address, String title,
                               String subtitle, String imageUrl, Long rideId) {
        this.position = position;
        this.heading = heading;
        this.pitch = pitch;
        this.zoom = zoom;
        this.address = address;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.rideId = rideId;
    }

    /**
     * Reads in the order writeToParcel writes: a presence int, then latitude and longitude only if
     * it was not 0, then the three floats, four strings and the ride id. Java evaluates arguments
     * left to right, which keeps this order; a null position wrote 0 and no doubles, so the next
     * read is heading.
     */
    protected OpenStreetViewEvent(Parcel in) {
        this(in.readInt() == 0 ? null : new LatLng(in.readDouble(), in.readDouble()), in.readFloat(), in.readFloat(), in.readFloat(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                (Long) in.readValue(Long.class.getClassLoader()));
    }

    public LatLng getPosition() {
        return position;
    }

    public float getHeading() {
        return heading;
    }

    public float getPitch() {
        return pitch;
    }

    public float getZoom() {
        return zoom;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Long getRideId() {
        return rideId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // LatLng itself is not written, so a marker comes first: a null position becomes 0 with no
        // coordinates, a set one becomes 1 followed by two doubles.
        dest.writeInt(position == null ? 0 : 1);
        if (position != null) {
            dest.writeDouble(position.latitude);
            dest.writeDouble(position.longitude);
        }
        dest.writeFloat(heading);
        dest.writeFloat(pitch);
        dest.writeFloat(zoom);
        dest.writeString(address);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(imageUrl);
        // writeValue records a null as well as a Long, and the read side casts readValue back to
        // Long, so a missing ride id stays null.
        dest.writeValue(rideId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpenStreetViewEvent> CREATOR = new Creator<OpenStreetViewEvent>() {
        @Override
        public OpenStreetViewEvent createFromParcel(Parcel in) {
            return new OpenStreetViewEvent(in);
        }

        @Override
        public OpenStreetViewEvent[] newArray(int size) {
            return new OpenStreetViewEvent[size];
        }
    };
}
