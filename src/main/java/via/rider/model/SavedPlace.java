package via.rider.model;

import java.io.Serializable;

/** A place the rider went to or searched for before: its position, name and description. */
public class SavedPlace implements Serializable {
    private final double latitude;
    private final double longitude;
    private final String name;
    private final String description;

    public SavedPlace(double latitude, double longitude, String name, String description) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The short form is the description where there is one, else the name. */
    public String getShortAddress() {
        return description != null && !description.isEmpty() ? description : name;
    }

    @Override
    public String toString() {
        return "SavedPlace{" + name + " @" + latitude + "," + longitude + "}";
    }

    /** The address line, which the place is named by. */
    public String getAddress() {
        return name;
    }
}
