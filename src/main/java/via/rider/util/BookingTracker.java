package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

/** Where the booking under way started: the dialog path that led to it and the pickup point. */
public final class BookingTracker {

    private static String bookDialogPath;
    private static LatLng origin;

    private BookingTracker() {
    }

    public static void setBookDialogPath(String path) {
        bookDialogPath = path;
    }

    public static void setOrigin(LatLng latLng) {
        origin = latLng;
    }


}
