package via.rider.callbacks;

import via.rider.frontend.entity.ride.prescheduled.RepeatOption;

/** Callbacks of the repeat settings of a scheduled ride. */
public interface RepeatCallbacks {
    /** Told which repetition the rider picked. */
    interface SeriesTypeListener {
        void onSeriesTypeSelected(RepeatOption repeatOption);
    }
}
