/*
 * Base screen for choosing a pickup, dropoff or favorite address: it builds a list of favorites
 * and POIs, address predictions and history, then passes the chosen place on as an
 * AddressSelectedEvent. onCreate sets up the views, POI manager and address finder;
 * onSearchPressed checks the network and then calls onConnected, which creates the adapter, loads
 * the stored search term for the address type and fills the list through populateSuggestions.
 * Subclasses supply the search view, clear button, address type and the handling of predictions.
 * resolveAddress turns a map location into an address and stores it in the RideLocationHolder.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import via.rider.RideLocationHolder;
import via.rider.adapters.SuggestionsAdapter;
import via.rider.components.LockableScrollView;
import via.rider.components.TextChangeListener;
import via.rider.controllers.PoiMarkerManager;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.listeners.AddressCallback;
import via.rider.interfaces.SearchView;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.Place;
import via.rider.model.SavedPlace;
import via.rider.model.SuggestionItem;
import via.rider.model.SuggestionType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.AddressUtils;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.StringUtils;
import via.rider.util.geocoding.SelectionParams;
import via.rider.util.address.finder.AddressFinder;
import via.rider.util.address.finder.AddressFinderOptions;
import via.rider.util.location.geocoding.AddressFormatter;
import via.rider.util.address.finder.AddressRequest;

import viavan.rider.R;

/**
 * Activity responsible for displaying Places suggestions to user when choosing  pickup / dropoff
 * location.
 */
public abstract class AddressSearchActivity extends BaseMapActivity {

    public interface Callback {
        void onComplete();
    }

	/**
	 * Package-visible logger shared with this package's helper classes.
	 */
	static final Logger LOG = Logger.forClass(AddressSearchActivity.class);

    /**
     * Created on first use by getParamsHolder, and written by resolveAddress with the selected or
     * resolved location.
     */
    private RideLocationHolder paramsHolder;

    /**
     * Created in onCreate and read by onConnected for the stored pickup or dropoff search term and
     * addresses.
     */
    private SearchedAddressRepository searchedAddressRepository;

    /**
     * Creates the holder on the first call and returns that same instance afterwards, so callers
     * never get null.
     */
    protected RideLocationHolder getParamsHolder() {
        if (paramsHolder == null) {
            paramsHolder = new RideLocationHolder();
        }

        return paramsHolder;
    }

    /**
     * Measures mainLayout with at-most limits of the full screen size and returns its height. It
     * needs onCreate to have run first, because that is where mainLayout and the screen size are
     * set.
     */
    public int measureMainHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        mainLayout.measure(widthSpec, heightSpec);

        return mainLayout.getMeasuredHeight();
    }

    /* package */ Handler handler = new Handler();

    /* package */ RelativeLayout mapContainer;
    protected RelativeLayout infoViewsContainer;
    protected RelativeLayout progressLayout;

    /* package */ RelativeLayout mainLayout;

    /**
     * Stays null until onConnected creates it, and while it is null populateSuggestions changes
     * nothing.
     */
    private SuggestionsAdapter suggestionsAdapter;

    /**
     * Pixel sizes from the display metrics, set in onCreate and used as the limits in
     * measureMainHeight.
     */
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Half the gap between the visible window frame's bottom and the screen height, set in
     * onCreate.
     */
    protected int centerOffset;
	/**
	 * Starts at Integer.MIN_VALUE, before any height has been stored.
	 */
	protected int keyboardHeight = Integer.MIN_VALUE;
    /* package */ int lastKeyboardHeight = Integer.MIN_VALUE;

    /**
     * Supplies the favorite POIs for the suggestion list and the POI found at a selected place's
     * coordinates.
     */
    private PoiMarkerManager poiController;
    /* package */ Runnable pendingRunnable;
    protected AddressFinder addressFinder;

	/**
	 * Registered on mainLayout's view tree in onCreate, so it runs after layout passes of the main
	 * view.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new PanelHeightSyncListener(this);

    /**
     * Attached to the search view in setupListeners.
     */
    protected TextChangeListener textChangeListener = new AddressSearchWatcher(this);

    /**
     * Used when a clicked suggestion has no coordinates: reverseGeocode with the item's place id
     * reports back through this callback.
     */
    private AddressUtils.AddressCallback placeDetailsCallback = new AddressSuggestionsCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Screen size is read first because the centerOffset step below depends on screenHeight.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
        poiController = new PoiMarkerManager(this);
        // Whenever POIs are delivered, the list itself is ignored and any pendingRunnable queued
        // by other code is run.
        poiController.setPoiListener(placesList -> {
			if (pendingRunnable != null) {
				pendingRunnable.run();
			}
		});

		View contentView = getWindow().getDecorView();
		Rect rectangle = new Rect();
		contentView.getWindowVisibleDisplayFrame(rectangle);
		// For example, a visible bottom of 1794 and a screen height of 1920 give (1794 - 1920) / 2
		// = -63.
		centerOffset = (rectangle.bottom - screenHeight) / 2;

		searchedAddressRepository = new SearchedAddressRepository();
		mapContainer = (RelativeLayout) findViewById(R.id.rlMapContainer);
		infoViewsContainer = findViewById(R.id.rlInfoViewsContainer);
		progressLayout = findViewById(R.id.progress_layout_general);
		((LockableScrollView) findViewById(R.id.svNotResizable)).setScrollingEnabled(false);
		mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The finder is ready only after onCreate, so resolveAddress must not run before it.
        addressFinder = new AddressFinder(this, new AddressFinderOptions(true));
    }

    @NonNull
    protected List<Place> getPoiSuggestions() {
        List<Place> result = new ArrayList<>();

        Collection<PoiEntity> favoritePois = poiController.getFavoritePois();
        for (PoiEntity entity : favoritePois) {
            Place poiMarker = poiController.createPoiMarker(entity);
            result.add(poiMarker);
        }
        return result;
    }

    /**
     * Sets onClick listeners for clear button, address changed text watcher and address bar
     * exit / back press.
     */
	public void setupListeners() {
        // Subclasses may return null for the clear button, so it is only wired when present.
        if (getClearButton() != null) {
            getClearButton().setOnClickListener(v -> onClose(false));
        }

        getSearchView().setTextChangeListener(textChangeListener);
        getSearchView().setKeyBackListener(() -> onClose(false));
	}

	/**
	 * Shows a no-connection dialog when offline, otherwise sets up the address suggestions.
	 */
	protected void onSearchPressed() {
        // When offline, shows the no-connection dialog whose button calls onConnectionRetry(true),
        // and returns without building suggestions.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (DialogInterface.OnClickListener) (dialog, which) -> {
                onConnectionRetry(true);
            });
            return;
        }

		LOG.info("Search pressed");
		LOG.debug("LOCATION_FLOW, Stop address clicked");

        onConnected(googleApiClient, getCityInfo());
    }

	/**
	 * Builds the selection event for the chosen suggestion and passes it to the search view's
	 * close listener.
	 */
	public void onAddressSelected(SuggestionItem selected) {
		LOG.info("Address selected");
		// Integer.MIN_VALUE means no favorite id. An id is only taken when a favorite item is
		// chosen for the pickup, so choosing a favorite for the dropoff still sends MIN_VALUE.
		int favoriteId = Integer.MIN_VALUE;
		if ((selected.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) &&
			((getAddressType() == AddressType.PICKUP))) {
			favoriteId = selected.getPlace().getFavoriteId();
		}

        // The event records whether the item was a favorite or a place, the current search text
        // for this address type and the POI, if any, at the selected coordinates.
        AddressSelectedEvent addressSelectedEvent = new AddressSelectedEvent(selected.getPlace(),
						favoriteId, selected.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT,
						selected.getType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT, true,
						getSearchView().getSearchText(getAddressType()), poiController.findPoiAt(selected.getPlace().getCoordinates().getGoogleStyleLatLng()));
		// The clear button is hidden only on the favorite pickup/dropoff screen.
		if ((getClearButton() != null) && (this instanceof FavoritePickupDropoffActivity)) {
			getClearButton().setVisibility(View.GONE);
		}
		// The event is handed to the listener of the close animation, not delivered directly.
		getSearchView().animateClose(getAddressType(),
				new EventAnimationListener(this, addressSelectedEvent));
	}

	/**
	 * Hides the clear button on the favorite screen and closes the search view.
	 */
	public void onClose(boolean isNeedToFinishActivity) {
		if ((getClearButton() != null) && (this instanceof FavoritePickupDropoffActivity)) {
			getClearButton().setVisibility(View.GONE);
		}
		// Same animation as a selection, but the listener gets the finish flag instead of an
		// event.
		getSearchView().animateClose(getAddressType(),
				new VisibilityAnimationListener(this, isNeedToFinishActivity));
	}

    /**
     * Passes true so the address predictions are also forwarded to showAddressSuggestions.
     */
    void showSuggestions(List<Place> places, ArrayList<Address> addresses,
								 ArrayList<SavedPlace> history) {
        populateSuggestions(places, addresses, history, true);
    }

	private boolean isWithinServiceArea(CoordinatePair coordinatePair) {
		// Tests the coordinates against the service area polygon from the base map activity.
		return getServiceArea().contains(coordinatePair.getGoogleStyleLatLng());
	}

    /**
     * Builds one flat list in three sections: in-area places under a favorites header, every
     * address under a suggestions header, and in-area history under a history header. For example,
     * three places with one outside the area give a favorites header followed by the two remaining
     * places.
     */
    private void populateSuggestions(List<Place> places, ArrayList<Address> addresses,
                                     ArrayList<SavedPlace> history, boolean shouldShowAddresses) {
        LOG.debug("CHECK_ADDRESS, START");
        // Without an adapter nothing is built and the empty state is not updated either.
        if (suggestionsAdapter != null) {
            List<SuggestionItem> suggestionItems = new ArrayList<>();
            if (places != null && !places.isEmpty()) {
				// The header position is noted before the loop and filled only if at least one
				// item passed the area filter, so a section with no items shows no header.
				int headerIndex = suggestionItems.size();
                for (Place place : places) {
					if (isWithinServiceArea(place.getCoordinates())) {
						suggestionItems.add(new SuggestionItem(place));
					}
                }
				if (suggestionItems.size() > headerIndex) {
					suggestionItems.add(headerIndex, new SuggestionItem(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE));
				}
            }
            // Addresses are not checked against the service area, and their header is added
            // whenever the list is non-empty.
            if (addresses != null && !addresses.isEmpty()) {
                suggestionItems.add(new SuggestionItem(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION));
                for (Address address : addresses) {
                    // The place id is read from the address's extras and is null when there are no
                    // extras or no such key.
                    suggestionItems.add(new SuggestionItem(address, address.getExtras() != null ? address.getExtras().getString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", null) : null));
                }
                // onConnected passes false, so the list it builds on its own never reaches
                // showAddressSuggestions.
                if (shouldShowAddresses) {
                    showAddressSuggestions(addresses);
                }
            }
            if (history != null && !history.isEmpty()) {
				int headerIndex = suggestionItems.size();
                for (SavedPlace savedPlace : history) {
					if (isWithinServiceArea(new CoordinatePair(savedPlace.getLatitude(), savedPlace.getLongitude()))) {
						suggestionItems.add(new SuggestionItem(savedPlace));
					}
                }
				if (suggestionItems.size() > headerIndex) {
					suggestionItems.add(headerIndex, new SuggestionItem(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY));
				}
            }
            // Replaces all previous items in the adapter.
            suggestionsAdapter.setItems(suggestionItems);

            // The empty state is shown exactly when no item, header included, reached the adapter.
            getSearchView().showEmptyState(suggestionsAdapter.getItemCount() == 0);
            LOG.debug("CHECK_ADDRESS, STOP");
        }
    }

    public abstract void onSearchTextChanged(Editable editable);

    public abstract void showAddressSuggestions(ArrayList<Address> addresses);

    public abstract void onLocationSelected(AddressSelectedEvent event);

    public abstract void setInputEnabled(boolean isEnabled);

    public abstract AddressType getLocationType();

	/**
	 * Filters synchronously on the calling thread and returns a new list holding only the matching
	 * history entries.
	 */
	protected ArrayList<SavedPlace> filterHistory(List<SavedPlace> history, @NonNull String query) {
		return new ArrayList<>((Collection<SavedPlace>) filterByQuery(history, query).toList().blockingGet());
	}

	public abstract AddressType getAddressType();

	public abstract ImageView getClearButton();

	public abstract SearchView getSearchView();

	/**
	 * Shows the clear button on the favorite screen, creates the adapter and its click handler,
	 * then asks the repository for the stored address for this address type and fills the list in
	 * the callback.
	 */
	public void onConnected(GoogleApiClient googleApiClient, CityInfo cityInfo) {
		if ((getClearButton() != null) && (this instanceof FavoritePickupDropoffActivity)) {
			getClearButton().setVisibility(View.VISIBLE);
		}

        getSearchView().setInputFlags(32768);

		// The adapter starts empty; the repository callback below supplies its first items.
		suggestionsAdapter = new SuggestionsAdapter(this, new ArrayList<>(),
				getAddressType(),
				(suggestionItem) -> {
					// A zero latitude or longitude is taken to mean that the coordinates are
					// missing. Such an item is geocoded from its place id first, and if it has no
					// place id the click is ignored.
					if ((suggestionItem.getPlace().getLatitude() == 0) || (suggestionItem.getPlace().getLongitude() == 0)) {
						if (!TextUtils.isEmpty(suggestionItem.getPlaceId())) {
							LOG.debug("onSuggestionClicked, place_id = " + suggestionItem.getPlaceId());
							AddressUtils.reverseGeocode(suggestionItem, placeDetailsCallback);
						}
					} else {
						onAddressSelected(suggestionItem);
					}
				});

		getSearchView().setAddressSuggestionsAdapter(suggestionsAdapter);

		// Picks the stored search term for the current type, turning null or empty into "", then
		// filters history and favorites by it before restoring the text and showing the search.
		SearchedAddressRepository.OnAddressFetched callback = addresses -> {
			String searchTerm;
			if (getAddressType().equals(AddressType.DROPOFF)) {
				searchTerm = searchedAddressRepository.getDropoffSearchTerm();
			} else {
				searchTerm = searchedAddressRepository.getPickupSearchTerm();
			}

			if (TextUtils.isEmpty(searchTerm)) {
				searchTerm = "";
			}
			List<SavedPlace> history = SearchView.getHistory();
			ArrayList<SavedPlace> filtered = filterHistory(history, searchTerm);

			// The last stored keyboard height is passed as the space limit for favorites.
			List<Place> favoritesExcluding = searchFavorites(favoritesAddressRepository, lastKeyboardHeight, searchTerm);
			populateSuggestions(favoritesExcluding, new ArrayList<>(addresses), filtered, false);

			getSearchView().setSearchText(getAddressType(), searchTerm);

			getSearchView().showSearch(getAddressType());
		};

		// Favorite searches share the pickup address, and every other type uses the dropoff
		// address.
		if (getAddressType().equals(AddressType.PICKUP) || getAddressType().equals(AddressType.FAVORITE)) {
			searchedAddressRepository.getPickupAddress(callback);
		} else {
			searchedAddressRepository.getDropoffAddress(callback);
		}
	}

	/**
	 * Combines the favorites from AddressUtils, limited by spaceLeft, with the POI suggestions,
	 * then keeps those whose address or name contains the query. It blocks until done.
	 */
	public List<Place> searchFavorites(FavoritesAddressRepository favoritesAddressRepository,
									   int spaceLeft, @NonNull String query) {
		List<Place> favoritesExcluding = AddressUtils.getFavoritesExcluding(favoritesAddressRepository, spaceLeft);
		// Appends POIs to the list that getFavoritesExcluding returned, so that list must accept
		// additions.
		favoritesExcluding.addAll(getPoiSuggestions());

		return filterByQuery(favoritesExcluding, query)
				.map(p -> (Place) p)
				.toList().blockingGet();
	}

    /**
     * For a polygon selection, the formatted address is reported at once. Otherwise AddressFinder
     * is queried and the callback fires later with its answer. On error the location is still
     * stored and the callback gets an empty address.
     */
    protected void resolveAddress(@NonNull SelectionParams params, @NonNull AddressFormatter formatter) {
        String currentAddress = formatter.format(params.getLocation());
        AddressCallback callback = params.getCallback();

        if (params.isPolygonSelection()) {
            LOG.warn("params.isPolygonSelection() == true. using current address: " + currentAddress);
            getParamsHolder().setLocation(params.getLocation());
            callback.onAddressResolved(new AddressEntity(currentAddress));
        } else {
            LOG.debug("else params.isPolygonSelection() == false. requesting address");
            addressFinder.find(
                    new AddressRequest(params.getRequestSource(), params.getLocation()),
                    response -> {
                        LOG.debug("resolveAddress result: " + response);
                        // Stores the location together with the finder's response before the
                        // caller is notified.
                        getParamsHolder().setResolvedLocation(params.getLocation(), response);
                        callback.onAddressResolved(response.getAddress());
                    },
                    error -> {
                        LOG.error("AddressFinder Error", error);

                        getParamsHolder().setLocation(params.getLocation());
                        callback.onAddressResolved(new AddressEntity(""));
                    });
        }
    }

    /**
     * Keeps places whose address or name contains the query, ignoring case. The Observable is
     * lazy, so no filtering happens until a caller subscribes, as toList().blockingGet() does.
     */
    protected Observable<? extends SavedPlace> filterByQuery(List<? extends SavedPlace> collection, @NonNull String query) {
        return Observable.fromIterable(collection).filter(place ->
                StringUtils.containsIgnoreCase(place.getAddress(), query) ||
                        StringUtils.containsIgnoreCase(place.getName(), query));
    }
}
