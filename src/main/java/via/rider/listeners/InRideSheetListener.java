package via.rider.listeners;

/** The in-ride bottom sheet's header, as the ride's state styles it (colour, font and string resources). */
public interface InRideSheetListener {
    void onInRideClosed();

    void setInRideHeaderText(String text);

    void setInRideSubHeaderText(String text);

    void setInRideViewBackgroundColor(int colorRes);

    void setInRideDoIconVisibility(int visibility);

    void setInRideMenuIconColor(int colorRes);

    void setInRideHeaderTextColor(int colorRes);

    void setInRideHeaderTextFont(int typefaceRes);

    void setInRideSubHeaderTextColor(int colorRes);

    void setInRideSubHeaderTextFont(int typefaceRes);
}
