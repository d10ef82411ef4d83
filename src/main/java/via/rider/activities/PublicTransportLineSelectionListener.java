/*
 * Connects a line-selection view to the timetable activity: a chosen timestamp becomes the new
 * start of the timetable window, the previous start becomes its end, and the timetable reloads.
 */
package via.rider.activities;

import via.rider.components.pubtrans.PublicTransportLineSelectionView;

/**
 * Public transport line selection view observer
 */
class PublicTransportLineSelectionListener implements
    PublicTransportLineSelectionView.OnLineSelectedListener {

    final PublicTransportTimetableActivity activity;

    PublicTransportLineSelectionListener(final PublicTransportTimetableActivity activity) {

        this.activity = activity;
    }

    @Override public void onLineSelected(final long timestamp) {

        // Order matters here: the old start must be copied to the end before it is overwritten.
        activity.timetableToTimestamp = activity.timetableFromTimestamp;
        activity.timetableFromTimestamp = timestamp;

        activity.loadTimetable();
    }

    @Override public long getTimestamp() {

        return activity.timetableFromTimestamp;
    }
}
