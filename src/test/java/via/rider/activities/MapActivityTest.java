/*
 * Drives the map screen end to end under Robolectric against a local backend. Each test opens the
 * map through MapStart, which signs in a test rider and follows the home screen onto the map, then
 * waits until the pickup field shows the address for the fixed test location. The tests act on
 * real views and on the map object's own hooks (markerAt, click, shownPolygons), and poll with
 * await, which advances the main looper's clock between checks. tearDown ends the last opened map
 * and stops the backend after every test, so no test inherits another's screen or server.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import standin.BackendStandIn;
import via.rider.adapters.ProposalsAdapter;
import via.rider.dialog.PoiPopupDialog;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.model.MarkerType;
import viavan.rider.R;

/** Map home: the start ends on the map with the pickup pin at the rider's location; side menu; address search; a POI as the pickup and a stop's departure asked for proposals; the city's service area. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own backend;
     * MapStart.open writes its URL into the app's preferences before any screen starts.
     */
    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        // Without this the map's repeating work and its event bus registration would carry into
        // the next test.
        MapStart.close(backend);
    }

    @Test
    public void loggedInRiderReachesMapWithPickupAtTheirLocation() throws Exception {
        MapActivity map = openMap();

        // RESUMED shows the map got through the whole setup, which relies on the location
        // permissions MapStart grants.
        assertEquals(Lifecycle.State.RESUMED, map.getLifecycle().getCurrentState());
        assertTrue(map.findViewById(R.id.llPickupAddressRow).isShown());
        assertEquals("Great Russell St, London WC1B 3DG, UK", ((TextView) map.findViewById(R.id.etPickupAddress)).getText().toString());
        // The pin sits at the location MapStart puts in the standin.location property,
        // 51.5074,-0.1278.
        assertEquals(new LatLng(51.5074, -0.1278), map.getMapHelper().getCenterPin().getPosition());
        assertTrue(map.getMapHelper().getCenterPin().isVisible());
    }

    @Test
    public void sideMenuShowsTheAccountNameAndItems() throws Exception {
        MapActivity map = openMap();
        ArrayList<View> menuButton = new ArrayList<>();
        // The toolbar's navigation toggle has no id here, so it is found by its content
        // description, the drawer_open string.
        map.findViewById(R.id.toolbar).findViewsWithText(menuButton, map.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        menuButton.get(0).performClick();
        for (int i = 0; i < 20; i++) { // nothing draws here, so the drawer's slide is stepped as drawing would
            // 20 steps of 50 ms give the slide one second of looper clock; each computeScroll then
            // moves the drawer as far as that clock allows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            map.drawerLayout.computeScroll();
        }

        assertTrue(map.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("Ada L", ((TextView) map.findViewById(R.id.drawer_username)).getText().toString());
        ViewGroup items = map.findViewById(R.id.drawer_buttons_container);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            labels.add(((TextView) items.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        assertTrue(labels.get(0).startsWith("Inbox")); // with the unread count the inbox holds
        // The rows after the inbox, in order; adding, removing or reordering a menu item breaks
        // this list.
        assertEquals(List.of("My next journeys", "Ride history", "Payment", "Ride credit", "Ride pass",
                        "Promo codes", "Favorites", "Refer friends", "Free rides", "Feedback"),
                labels.subList(1, labels.size()));
    }

    @Test
    public void searchedPlaceBecomesTheDropoffAndStaysInHistory() throws Exception {
        MapActivity map = openMap();
        map.findViewById(R.id.pick_up_button).performClick();
        EditText dropoff = map.findViewById(R.id.etDropoffAddress);
        RecyclerView suggestions = map.findViewById(R.id.rvAddressSuggestions);
        map.findViewById(R.id.tvDescribeDropoff).performClick();
        // Focus can arrive on a later looper turn after the click, so it is polled rather than
        // read at once.
        await(dropoff::hasFocus);

        dropoff.setText("museum");
        // Suggestions come back from the backend after the debounce, so the list is polled until
        // the museum row shows.
        await(() -> titles(suggestions).contains("British Museum, Great Russell St, London WC1B 3DG, UK"));
        String station = "King's Cross Station, Euston Rd, London N1 9AL, UK";
        dropoff.setText("cross");
        await(() -> titles(suggestions).contains(station));
        // The second query replaces the first list rather than adding to it.
        assertFalse(titles(suggestions).contains("British Museum, Great Russell St, London WC1B 3DG, UK"));
        // titles has just laid the list out, so the view holder for the station's position exists
        // and can be clicked.
        suggestions.findViewHolderForAdapterPosition(titles(suggestions).indexOf(station)).itemView.performClick();
        await(() -> dropoff.getText().toString().equals(station));
        // Choosing the place moves the centre pin to the station's coordinates.
        assertEquals(new LatLng(51.5308, -0.1238), map.getMapHelper().getCenterPin().getPosition());

        map.findViewById(R.id.tvDescribeDropoff).performClick();
        await(dropoff::hasFocus);
        dropoff.setText("king");
        // The history header is read from resources, so the test follows the app's wording.
        String recent = map.getString(R.string.suggestions_header_history);
        await(() -> titles(suggestions).contains(recent));
        List<String> next = titles(suggestions);
        // The station picked earlier is the row right after the history header, which shows a
        // chosen place is kept in the search history.
        assertEquals(station, next.get(next.indexOf(recent) + 1));
    }

    @Test
    public void poiBecomesThePickupThenAStopsDepartureGetsProposalsForItsTime() throws Exception {
        MapActivity map = openMap();
        LatLng station = new LatLng(51.5308, -0.1238), stop = new LatLng(51.5075, -0.1277);
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(station, 17)); // the rider zooms in to the street
        // POI markers appear only after the camera has moved and the map has loaded them, so the
        // marker is polled for.
        await(() -> map.googleMap.markerAt(station) != null);
        map.googleMap.click(map.googleMap.markerAt(station));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The most recent dialog must be the POI popup and be showing.
        assertTrue(popup instanceof PoiPopupDialog && popup.isShowing());
        assertEquals("King's Cross Station", ((TextView) popup.findViewById(R.id.tvPoiTitle)).getText().toString());
        popup.findViewById(R.id.btnPoiConfirm).performClick(); // "Set pickup"
        // The pickup field takes the street address without the place's name.
        assertEquals("Euston Rd, London N1 9AL, UK", ((TextView) map.findViewById(R.id.etPickupAddress)).getText().toString());

        // Setting the pickup switches the map to choosing the dropoff before the stop is clicked.
        await(() -> map.activeLocationType == MarkerType.DROPOFF);
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stop, 17));
        await(() -> map.googleMap.markerAt(stop) != null);
        map.googleMap.click(map.googleMap.markerAt(stop));
        // Clicking a stop starts the timetable for a result; Robolectric does not launch it, so
        // the timetable is built here from that intent.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        PublicTransportTimetableActivity timetable = Robolectric.buildActivity(PublicTransportTimetableActivity.class, intent).setup().get();
        ArrayList<View> departures = new ArrayList<>();
        await(() -> {
            departures.clear();
            timetable.findViewById(R.id.view_timetable).findViewsWithText(departures, "Bus 24 to Hampstead Heath", View.FIND_VIEWS_WITH_TEXT);
            // The line has three departures listed; the test then picks the middle one.
            return departures.size() == 3;
        });
        departures.get(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(timetable).getResultCode());
        Intent departure = shadowOf(timetable).getResultIntent();
        // Hands the timetable's result back to the map as the framework would, with request code
        // 15.
        map.onActivityResult(15, Activity.RESULT_OK, departure);
        await(() -> map.proposalId != null);

        // The ride timestamp is in milliseconds and is cut to seconds before the walk is taken
        // off; for example 1,000,000,000 ms with a 300 walk gives 1,000,000 − 300 = 999,700 s.
        long leave = departure.getLongExtra("public_transport_ride_timestamp", 0) / 1000 - departure.getLongExtra("walking_time_to_wlp", 0);
        RecyclerView proposals = map.findViewById(R.id.rvNewProposals);
        // The first proposal in the list is the one checked.
        Proposal shared = ((ProposalsAdapter) proposals.getAdapter()).getItem(0).getProposal();
        assertEquals(leave + 240, shared.getRideInfo().getPickup().getEtaTime().longValue()); // the stand-in's pickup 4 min after the time asked
    }

    @Test
    public void cityServiceAreaIsDrawnAroundTheRider() throws Exception {
        MapActivity map = openMap();
        // The city's area is drawn once its zones have loaded, so the test waits for exactly one
        // polygon.
        await(() -> map.googleMap.shownPolygons().size() == 1);

        List<LatLng> area = map.googleMap.shownPolygons().get(0).getPoints();
        LatLng windsor = new LatLng(51.4839, -0.6044);
        // The rider's location must fall inside the area; the true flag makes the test follow
        // geodesic edges.
        assertTrue(PolyUtil.containsLocation(new LatLng(51.5074, -0.1278), area, true));
        assertFalse(PolyUtil.containsLocation(windsor, area, true));
        assertFalse(map.getServiceArea().contains(windsor)); // the address search leaves out places there
    }

    /** The map after the start, once the pin's address is shown. */
    private MapActivity openMap() throws Exception {
        // MapStart.open returns the controller; the test only needs the activity.
        MapActivity map = MapStart.open(backend).get();
        TextView pickup = map.findViewById(R.id.etPickupAddress);
        // The pickup address comes from looking up the pin's location, so once it shows, the map's
        // start work has settled.
        await(() -> pickup.getText().toString().startsWith("Great Russell St"));
        return map;
    }

    /** The suggestion rows' titles, laid out as a screen would. */
    static List<String> titles(RecyclerView list) {
        // A width of exactly 480 and a height of at most 2000 px let the list bind holders for the
        // rows that fit; a row below that height would have no holder, so the lookup below needs
        // every row to fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvSuggestionTitle)).getText().toString());
        }
        return out;
    }

    /** Waits with the looper's clock running, so the search's 400 ms debounce passes. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds: each sleeps 20 ms of real time for background threads and runs 50 ms
        // of looper clock, so about 2 s real and 5 s of looper time in all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more after the loop, so a condition that never held fails the test here.
        assertTrue(done.getAsBoolean());
    }
}
