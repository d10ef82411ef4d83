package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A link that asks for a ride proposal; carried from the start screen to the map. */
public class ProposalDeeplink implements Parcelable {

    private final String address;

    public ProposalDeeplink(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
    }

    public static final Creator<ProposalDeeplink> CREATOR = new Creator<ProposalDeeplink>() {
        @Override
        public ProposalDeeplink createFromParcel(Parcel in) {
            return new ProposalDeeplink(in.readString());
        }

        @Override
        public ProposalDeeplink[] newArray(int size) {
            return new ProposalDeeplink[size];
        }
    };
}
