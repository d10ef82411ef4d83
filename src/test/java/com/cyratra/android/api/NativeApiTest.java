/*
 * Drives the native recommendations API against a local server that the rule starts for each test:
 * initialising, fetching two placements, building item views, routing clicks through the host's
 * listener, sending availability and visibility notifications, and opening the attribution popup.
 * The fetch helper initialises the singleton, sends a two-placement request, and idles the main
 * looper until the callback has stored a response or an error in the results list. Effects on the
 * server side are checked by counting the requests the server recorded that match a path or query
 * fragment.
 */
package com.cyratra.android.api;

import static com.cyratra.android.StandInRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyratra.android.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 40-43 and 46: the native API against the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeApiTest {
    /**
     * The rule starts the server before each test and clears both SDK singletons afterwards, so
     * initialisation and listeners set in one test do not reach the next.
     */
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the fetch callbacks with either a response or a Throwable; the tests read only the
     * first entry.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Asks for 2 feed items and 3 below-article items; the flag marks both placements as already
     * available, which decides whether the available pixels fire as soon as the fetch completes.
     */
    private TBRecommendationsRequest request(boolean available) {
        return new TBRecommendationsRequest("https://example.org/article", "text")
                .addPlacementRequest(new TBPlacementRequest("feed", 2).setAvailable(available))
                .addPlacementRequest(new TBPlacementRequest("below-article", 3).setAvailable(available));
    }

    private Map<String, TBPlacement> fetch(boolean available) throws InterruptedException {
        TaboolaApi.getInstance().init(app, "rider-pub", "api-key");
        TaboolaApi.getInstance().fetchRecommendations(request(available), new TBRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFetched(TBRecommendationsResponse r) {
                results.add(r);
            }

            @Override
            public void onRecommendationsFailed(Throwable t) {
                results.add(t);
            }
        });
        // The reply is handled on another thread and posted to the main looper, so the wait has to
        // idle that looper; if a Throwable arrived instead, the cast on the next line throws
        // ClassCastException.
        await(() -> !results.isEmpty());
        return ((TBRecommendationsResponse) results.get(0)).getPlacementsMap();
    }

    /**
     * Counts the recorded requests that match the fragment; the tests pass both paths and query
     * parts such as e=c and e=i.
     */
    private int hits(String path) {
        return standIn.server.hits(path).size();
    }

    @Test
    public void initialises() { // job 40
        TaboolaApi.getInstance().init(app, "rider-pub", "api-key");
        assertTrue(TaboolaApi.getInstance().isInitialized());
        // Looking the instance up by the publisher name passed to init gives one that also reports
        // itself initialised.
        assertTrue(TaboolaApi.getInstance("rider-pub").isInitialized());
    }

    @Test
    public void fetchesTheAskedPlacementsWithTheirCounts() throws Exception { // job 41
        Map<String, TBPlacement> placements = fetch(true);
        assertEquals(2, placements.get("feed").getItems().size());
        assertEquals(3, placements.get("below-article").getItems().size());
        assertEquals("feed", placements.get("feed").getName());
        assertEquals("api-key", standIn.server.hits("multiple-get").get(0).query.get("app.apikey"));
        // 5 = 2 feed items + 3 below-article items, one pixel each.
        await(() -> hits("/pixel") == 5); // requested as available: the available pixels fire at once
    }

    @Test
    public void refusesABaseUrlOutsideTheAcceptedHost() throws Exception {
        System.setProperty("cyratra.api.url", standIn.server.apiUrl().replace("localhost", "127.0.0.1"));
        TaboolaApi.getInstance().init(app, "rider-pub", "api-key");
        TaboolaApi.getInstance().fetchRecommendations(request(true), new TBRecommendationRequestCallback() {
            public void onRecommendationsFetched(TBRecommendationsResponse r) { results.add(r); }
            public void onRecommendationsFailed(Throwable t) { results.add(t); }
        });
        await(() -> !results.isEmpty());
        assertTrue(results.get(0) instanceof Throwable);
        assertEquals(0, hits("multiple-get"));
    }

    @Test
    public void itemViewsAndClicks() throws Exception { // job 42
        TBRecommendationItem organic = fetch(true).get("feed").getItems().get(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals("feed item 1", organic.getTitleView(activity).getText().toString());
        assertEquals("Stand-in", organic.getBrandingView(activity).getText().toString());
        assertTrue(organic.getThumbnailView(activity) != null);

        TaboolaApi.getInstance().setOnClickListener((title, thumb, url, isOrganic) -> false);
        organic.handleClick(app); // the host handles it: the server is told
        // Both the notify-click call and the e=c pixel go out off the main thread, hence the wait
        // before counting them.
        await(() -> hits("notify-click") == 1 && hits("e=c") == 1);
        assertEquals(organic.getPlacement().getId(), standIn.server.hits("notify-click").get(0).query.get("response.id"));
        assertNull(shadowOf(app).getNextStartedActivity());

        TaboolaApi.getInstance().setOnClickListener((title, thumb, url, isOrganic) -> true);
        organic.handleClick(app); // default: the page opens
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The page URL is the server base, then /page/, the placement id and the item's index in
        // its placement: -0 for the first item here, -1 for the second in the sponsored test.
        assertEquals(standIn.server.baseUrl() + "/page/" + organic.getPlacement().getId() + "-0", opened.getDataString());
    }

    @Test
    public void itemRestoredOnItsOwnOpensItsPageOnClick() throws Exception {
        // The restored item has no placement link, yet its click opens the same page URL as the
        // original, so everything needed to build that URL survives the parcel.
        TBRecommendationItem item = fetch(true).get("feed").getItems().get(0);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TBRecommendationItem.CREATOR.createFromParcel(parcel).handleClick(app); // no placement
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/page/" + item.getPlacement().getId() + "-0"));
    }

    @Test
    public void sponsoredClickOpensThePageEvenWhenTheHostHandlesIt() throws Exception {
        // In the server's reply the second feed item is the sponsored one; its page opens even
        // though the listener returns false, and no notify-click is sent.
        TBRecommendationItem sponsored = fetch(true).get("feed").getItems().get(1);
        TaboolaApi.getInstance().setOnClickListener((title, thumb, url, isOrganic) -> false);
        sponsored.handleClick(app);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/page/" + sponsored.getPlacement().getId() + "-1"));
        assertEquals(0, hits("notify-click"));
    }

    @Test
    public void availableAndVisibleNotificationsAndPixels() throws Exception { // job 43
        // Fetched as not available, so the impression pixels wait for notifyAvailable.
        TBPlacement feed = fetch(false).get("feed");
        feed.notifyAvailable();
        feed.notifyAvailable(); // reported once only
        feed.getItems().get(0).notifyVisible();
        // Expected: one notify-available and one notify-visible call, plus two e=i and two e=vi
        // pixels.
        await(() -> hits("notify-available") == 1 && hits("notify-visible") == 1 && hits("e=i") == 2 && hits("e=vi") == 2);
        assertEquals(feed.getId(), standIn.server.hits("notify-visible").get(0).query.get("response.id"));
        // session-1 is the session value from the server's reply, sent back with the notification.
        assertEquals("session-1", standIn.server.hits("notify-available").get(0).query.get("response.session"));
    }

    @Test
    public void attributionOpensThePopup() { // job 46
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaboolaApi.getInstance().init(app, "rider-pub", "api-key");
        TaboolaApi.getInstance().handleAttributionClick(activity);
        // The popup is added through a fragment transaction, which must run before the lookup by
        // tag can find it.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("PopupDialogFragment");
        assertTrue(popup.getArguments().getString("PopupDialogFragment.url").startsWith("https://popup."));
    }
}
