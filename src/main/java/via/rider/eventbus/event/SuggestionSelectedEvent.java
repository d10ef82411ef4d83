/*
 * Pairs a chosen SuggestionItem with an int index, both fixed at construction; the index is not
 * checked against any list, so receivers must bound it themselves.
 */
package via.rider.eventbus.event;

import via.rider.model.SuggestionItem;

public class SuggestionSelectedEvent {

    private final SuggestionItem suggestion;
    private final int index;

    public SuggestionSelectedEvent(SuggestionItem suggestion, int index) {
        this.suggestion = suggestion;
        this.index = index;
    }

    public SuggestionItem getSuggestion() {
        return suggestion;
    }

    public int getIndex() {
        return index;
    }
}
