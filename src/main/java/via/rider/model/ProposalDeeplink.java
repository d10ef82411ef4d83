package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * A link that asks for a ride proposal; carried from the start screen to the map. It names the
 * dropoff (a point or an address to geocode), optionally the pickup, the passengers, the quote
 * the referrer showed and the ride status to report.
 */
public class ProposalDeeplink implements Parcelable {

    private final String address;
    private LatLng latLng;
    private final LatLng pickupLatLng;
    private final String pickupAddress;
    private final boolean usePickupAddress;
    private final boolean pickup;
    private final int passengers;
    private final String rideStatus;
    private final String referrer;
    private final long quotePriceInCents;
    private final long quoteEtaInMinutes;
    private boolean resolved;

    public ProposalDeeplink(String address) {
        this(address, null, null, null, false, false, 1, null, null, 0, 0);
    }

    public ProposalDeeplink(String address, LatLng latLng, LatLng pickupLatLng, String pickupAddress, boolean usePickupAddress,
                            boolean pickup, int passengers, String rideStatus, String referrer, long quotePriceInCents, long quoteEtaInMinutes) {
        this.address = address;
        this.latLng = latLng;
        this.pickupLatLng = pickupLatLng;
        this.pickupAddress = pickupAddress;
        this.usePickupAddress = usePickupAddress;
        this.pickup = pickup;
        this.passengers = passengers;
        this.rideStatus = rideStatus;
        this.referrer = referrer;
        this.quotePriceInCents = quotePriceInCents;
        this.quoteEtaInMinutes = quoteEtaInMinutes;
    }

    public String getAddress() {
        return address;
    }

    /** The dropoff point; null until given or geocoded from the address. */
    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    /** The link's pickup text is shown instead of the geocoded one. */
    public boolean shouldUsePickupAddress() {
        return usePickupAddress && !TextUtils.isEmpty(pickupAddress);
    }

    /** The link's address names the pickup, not the dropoff. */
    public boolean isPickup() {
        return pickup;
    }

    public int getPassengers() {
        return passengers;
    }

    public boolean hasRideStatus() {
        return !TextUtils.isEmpty(rideStatus);
    }

    public String getReferrer() {
        return referrer;
    }

    public long getQuotePriceInCents() {
        return quotePriceInCents;
    }

    public long getQuoteEtaInMinutes() {
        return quoteEtaInMinutes;
    }

    /** A link can be processed once it names a dropoff (point or address) or has been resolved to one. */
    public boolean isValid() {
        return resolved || latLng != null || !TextUtils.isEmpty(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        writeLatLng(dest, latLng);
        writeLatLng(dest, pickupLatLng);
        dest.writeString(pickupAddress);
        dest.writeInt(usePickupAddress ? 1 : 0);
        dest.writeInt(pickup ? 1 : 0);
        dest.writeInt(passengers);
        dest.writeString(rideStatus);
        dest.writeString(referrer);
        dest.writeLong(quotePriceInCents);
        dest.writeLong(quoteEtaInMinutes);
        dest.writeInt(resolved ? 1 : 0);
    }

    private static void writeLatLng(Parcel dest, LatLng point) {
        dest.writeInt(point != null ? 1 : 0);
        if (point != null) {
            dest.writeDouble(point.latitude);
            dest.writeDouble(point.longitude);
        }
    }

    private static LatLng readLatLng(Parcel in) {
        return in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
    }

    public static final Creator<ProposalDeeplink> CREATOR = new Creator<ProposalDeeplink>() {
        @Override
        public ProposalDeeplink createFromParcel(Parcel in) {
            ProposalDeeplink deeplink = new ProposalDeeplink(in.readString(),
                    readLatLng(in), readLatLng(in),
                    in.readString(), in.readInt() == 1, in.readInt() == 1, in.readInt(), in.readString(), in.readString(),
                    in.readLong(), in.readLong());
            deeplink.resolved = in.readInt() == 1;
            return deeplink;
        }

        @Override
        public ProposalDeeplink[] newArray(int size) {
            return new ProposalDeeplink[size];
        }
    };
}
