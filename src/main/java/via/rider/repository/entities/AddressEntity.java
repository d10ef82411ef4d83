/*
 * Saves an android.location.Address as one flat row and rebuilds it later. The constructor copies
 * each field and also stores the AddressType ordinal. The address lines are joined into one
 * string, and the locale is stored as a language tag. Coordinates are kept only when both latitude
 * and longitude are present. toAddress reverses each step, so a saved address comes back with the
 * same lines, locale and coordinates.
 */
package via.rider.repository.entities;

import android.location.Address;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Locale;

import via.rider.model.AddressType;

/** A searched address as a row: the fields of an android Address and its type's ordinal. */
@Entity
public class AddressEntity {

    /**
     * With autoGenerate, an id of 0 on insert makes SQLite assign a new id, so saving the same
     * address twice gives two rows.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * Holds an AddressType ordinal, so reordering that enum changes what existing rows mean.
     */
    public int type;
    public String locale;
    public String featureName;
    /** The address lines, joined with new lines. */
    public String addressLines;
    public String thoroughfare;
    public String subThoroughfare;
    public String locality;
    public String subLocality;
    public String adminArea;
    public String postalCode;
    public String countryCode;
    public String countryName;
    public boolean hasLatLng;
    public double latitude;
    public double longitude;

    public AddressEntity() {
    }

    @Ignore
    public AddressEntity(Address address, AddressType type) {
        this.type = type.ordinal();
        locale = address.getLocale().toLanguageTag();
        featureName = address.getFeatureName();
        StringBuilder lines = new StringBuilder();
        // getMaxAddressLineIndex is -1 for an address with no lines, so the loop does not run. For
        // max index 1 with lines "A" and "B" it builds "A\nB".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.append(i > 0 ? "\n" : "").append(address.getAddressLine(i));
        }
        // null, rather than an empty string, marks "no lines", so that toAddress sets none back.
        addressLines = address.getMaxAddressLineIndex() < 0 ? null : lines.toString();
        thoroughfare = address.getThoroughfare();
        subThoroughfare = address.getSubThoroughfare();
        locality = address.getLocality();
        subLocality = address.getSubLocality();
        adminArea = address.getAdminArea();
        postalCode = address.getPostalCode();
        countryCode = address.getCountryCode();
        countryName = address.getCountryName();
        hasLatLng = address.hasLatitude() && address.hasLongitude();
        // 0 is only filler here; hasLatLng decides whether these values are real.
        latitude = hasLatLng ? address.getLatitude() : 0;
        longitude = hasLatLng ? address.getLongitude() : 0;
    }

    public Address toAddress() {
        // A row with no locale is rebuilt with the device's default locale.
        Address address = new Address(locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale));
        address.setFeatureName(featureName);
        if (addressLines != null) {
            // The limit of -1 keeps trailing empty strings, so "A\n" comes back as two lines, "A"
            // and "", and the line count is restored.
            String[] lines = addressLines.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                address.setAddressLine(i, lines[i]);
            }
        }
        address.setThoroughfare(thoroughfare);
        address.setSubThoroughfare(subThoroughfare);
        address.setLocality(locality);
        address.setSubLocality(subLocality);
        address.setAdminArea(adminArea);
        address.setPostalCode(postalCode);
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        // Setting the coordinates only here leaves hasLatitude() false on the rebuilt Address when
        // none were saved.
        if (hasLatLng) {
            address.setLatitude(latitude);
            address.setLongitude(longitude);
        }
        return address;
    }
}
