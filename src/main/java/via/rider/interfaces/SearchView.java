package via.rider.interfaces;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.List;

import via.rider.adapters.SuggestionsAdapter;
import via.rider.components.TextChangeListener;
import via.rider.model.AddressType;
import via.rider.model.SavedPlace;

/**
 * The address search bar of the map screens: one search field per address type, the suggestions
 * list and its empty state. The places searched before are shared by all search bars.
 */
public interface SearchView {

    /** The places searched before, newest first. */
    static List<SavedPlace> getHistory() {
        return History.INSTANCE.getHistory();
    }

    void showSearch(AddressType type);

    /** Closes the search of the type; the listener hears the end of the closing animation. */
    void animateClose(AddressType type, Animator.AnimatorListener listener);

    String getSearchText(AddressType type);

    void setSearchText(AddressType type, String text);

    /** The query last searched for the type (what the suggestions were looked up for). */
    String getSearchQuery(AddressType type);

    void setTextChangeListener(TextChangeListener listener);

    /** Run when the back key is pressed in a search field. */
    void setKeyBackListener(Runnable listener);

    /** Input type flags of the search fields. */
    void setInputFlags(int flags);

    void setAddressSuggestionsAdapter(SuggestionsAdapter adapter);

    void showEmptyState(boolean empty);

    /** The text typed in the open search field. */
    String getAddressInput();

    /** Shows (VISIBLE) or hides the search's progress. */
    void setSearchAddressProgressVisibility(int visibility);

    /** The searched places of this run of the app, newest first; a place is kept once per description. */
    final class History {
        public static final History INSTANCE = new History();

        private final List<SavedPlace> places = new ArrayList<>();

        private History() {
        }

        public synchronized List<SavedPlace> getHistory() {
            return new ArrayList<>(places);
        }

        public synchronized void add(SavedPlace place) {
            delete(place.getDescription());
            places.add(0, place);
        }

        public synchronized void delete(String description) {
            places.removeIf(place -> description != null && description.equals(place.getDescription()));
        }
    }
}
