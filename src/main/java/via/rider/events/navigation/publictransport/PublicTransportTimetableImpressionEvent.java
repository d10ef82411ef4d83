/*
 * Reports that a public transport timetable was shown, as an Other event. The constructor passes
 * itself to PublicTransportTimetableParams, which calls back into the two counting methods here to
 * fill the departure totals.
 */
package via.rider.events.navigation.publictransport;

import com.mparticle.MParticle;

import java.util.ArrayList;

import via.rider.analytics.BaseEvent;
import via.rider.frontend.entity.ride.TimetableItem;
import via.rider.frontend.response.PublicTransportTimetableResponse;

public class PublicTransportTimetableImpressionEvent extends BaseEvent {

    public PublicTransportTimetableImpressionEvent(PublicTransportTimetableResponse timetableResponse, String station, long scheduledTime, boolean isServerSuccess, String errorString) {
        getAttributes().putAll(new PublicTransportTimetableParams(this, timetableResponse, station, scheduledTime, isServerSuccess, errorString));
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    /**
     * Counts items whose select button is shown, e.g. five items with two flagged give 2. The
     * timetable and its item list must be non-null.
     */
    final int countSelectableItems(PublicTransportTimetableResponse timetable) {

        ArrayList<TimetableItem> items = timetable.getItems();
        int selectable = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isShowSelectButton())
                selectable++;
        }

        return selectable;
    }

    final int countItems(PublicTransportTimetableResponse timetable) {
        return timetable.getItems().size();
    }

    @Override
    public String getEventName() {
        return "public_transport_timetable_impression";
    }
}
