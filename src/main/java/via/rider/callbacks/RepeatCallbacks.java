package via.rider.callbacks;

import via.rider.frontend.entity.ride.prescheduled.RepeatOption;

/** Callbacks of the ride repeat choice. */
public final class RepeatCallbacks {

    /** Hears the repeat option (series type) the rider picked. */
    public interface SeriesTypeListener {
        void onSeriesTypeSelected(RepeatOption repeatOption);
    }

    private RepeatCallbacks() {
    }
}
