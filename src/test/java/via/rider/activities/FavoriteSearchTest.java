/*
 * Checks the address search on FavoritePickupDropoffActivity. setUp starts BackendStandIn and
 * GoogleStandIn and stores their URLs as the server and Google API addresses. The screen opens
 * with favorite action 1 and address type 2. A nonsense query must show the empty-state view, and
 * "bridge" must fill the suggestion list. Tapping the suggestion at position 1 saves a home
 * favorite in FavoritesAddressRepository and finishes the screen with a favorite of type 2 in the
 * result.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import standin.GoogleStandIn;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.model.FavoriteLocation;
import via.rider.repository.CityRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/**
 * Job 19, searching an address: the favorite screen's search finds nothing for a made-up name
 * (empty state), then suggests Tower Bridge for "bridge"; the chosen one becomes the home favorite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class FavoriteSearchTest {

    private final BackendStandIn backend = new BackendStandIn();
    private final GoogleStandIn google = new GoogleStandIn();

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both URLs are committed in one synchronous write before any screen is built.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0))
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
    }

    @After
    public void stop() {
        backend.stop();
        google.stop();
    }

    /**
     * Each round sleeps 20 ms of real time for work on other threads and advances the looper's
     * clock by 20 ms. After at most 300 rounds (6 s), the condition is asserted, so a timeout
     * fails here rather than in the caller.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the paused looper's clock: lets the search's 400 ms debounce run
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void searchedPlaceBecomesTheHomeFavorite() throws Exception {
        ActivityController<FavoritePickupDropoffActivity> controller = Robolectric.buildActivity(FavoritePickupDropoffActivity.class,
                new Intent().putExtra("extra.favorite.action", 1).putExtra("extra.favorite.address.type", 2)).setup();
        FavoritePickupDropoffActivity activity = controller.get();
        EditText field = activity.findViewById(R.id.etDropoffAddress);
        View empty = activity.findViewById(R.id.tvSuggestionsEmpty);
        RecyclerView suggestions = activity.findViewById(R.id.rvAddressSuggestions);
        // Waits until the screen has focused the address field itself before typing.
        await(field::hasFocus);

        field.setText("zzzz");
        // "zzzz" matches no place, so the empty-state view must become visible.
        await(() -> empty.getVisibility() == View.VISIBLE);

        field.setText("bridge");
        // More than one item is required because position 1 is tapped below.
        await(() -> empty.getVisibility() == View.GONE && suggestions.getAdapter().getItemCount() > 1);
        // Measures the list 480 px wide and at most 800 px tall, then lays it out by hand, so view
        // holders exist for findViewHolderForAdapterPosition to return.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        suggestions.layout(0, 0, 480, suggestions.getMeasuredHeight());
        suggestions.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(activity::isFinishing);

        assertTrue(FavoritesAddressRepository.getInstance().getHomeFavorite().getName().contains("Tower Bridge"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the same address type, 2, that was passed in the Intent.
        assertEquals(2, ((FavoriteLocation) shadowOf(activity).getResultIntent().getSerializableExtra("result.favorite.extra")).getType());
    }
}
