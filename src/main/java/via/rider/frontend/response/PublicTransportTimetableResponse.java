/*
 * Binds a timetable reply, a list of TimetableItems and a string naming the API the data came
 * from, both stored as given by the Jackson constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;
import java.util.List;
import via.rider.frontend.entity.ride.TimetableItem;

public class PublicTransportTimetableResponse extends ApiResponse {

    private final ArrayList<TimetableItem> mItems;
    private final String mSourceApi;

    @JsonCreator
    public PublicTransportTimetableResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("items") ArrayList<TimetableItem> items,
            @JsonProperty("source_api") String sourceApi) {
        super(uuid);
        mItems = items;
        mSourceApi = sourceApi;
    }

    /**
     * Returns the same ArrayList instance, so changes a caller makes are seen by every holder;
     * null if the key is absent.
     */
    @JsonProperty("items")
    public ArrayList<TimetableItem> getItems() {
        return mItems;
    }

    @JsonProperty("source_api")
    public String getSourceApi() {
        return mSourceApi;
    }
}
