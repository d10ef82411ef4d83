/*
 * Drives the logged-in map screen under Robolectric to check that deep links, side-menu items and
 * inbox messages each lead to the right screen, dialog or intent. Every test enters through
 * openMap, which uses MapStart to sign in against a BackendStandIn and open MapActivity. openMap
 * then discards the map's own extra intents, so the next started intent a test reads is the one
 * its action caused. nextStarted waits through ScreenWait for that intent, and tests that need the
 * resulting screen build it from the intent with Robolectric. The backend is handed to
 * MapStart.close after each test.
 */
package via.rider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.leanplum.InboxServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import standin.BackendStandIn;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.model.MenuItemType;
import viavan.rider.R;

/** From the map: deep links (job 2: a ride link's proposals, a malformed link's message), feedback mail (33), share (34) and the inbox badge (35). */
@RunWith(RobolectricTestRunner.class)
public class SideMenuAndLinksTest {

    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own
     * BackendStandIn.
     */
    private final BackendStandIn backend = new BackendStandIn();
    /**
     * Assigned from MapStart.ada in openMap and null until then; shareShowsRidersCode builds its
     * expected code from this rider's id.
     */
    private Credentials rider;

    @After
    public void tearDown() {
        // Runs after every test, whether it passes or fails.
        MapStart.close(backend);
    }

    /** The shared logged-in start, entered through the link when one is given. */
    private MapActivity openMap(String link) throws Exception {
        // A null link opens the map without one, as the menu and inbox tests do.
        MapActivity map = MapStart.open(backend, link).get();
        rider = MapStart.ada;
        // Pops every queued intent aimed at MapActivity from the front of the queue and stops at
        // the first intent for any other screen, which stays queued. Without this, a test would
        // read the map's own second intent instead of the one its click or link started.
        while (shadowOf(map).peekNextStartedActivity() != null
                && MapActivity.class.getName().equals(shadowOf(map).peekNextStartedActivity().getComponent().getClassName())) {
            shadowOf(map).getNextStartedActivity(); // the start's second map intent
        }
        return map;
    }

    /**
     * Each call consumes exactly one started intent, so two calls in a row return two successive
     * starts, as rideCreditAndPass does.
     */
    private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        ScreenWait.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void promoLinkOpensPromoScreenWithCode() throws Exception {
        // The page parameter selects the promo screen, and promo_code carries the value the form
        // must be prefilled with.
        MapActivity map = openMap("viarider://open?page=promo_code_page&promo_code=ADA10");
        Intent promo = nextStarted(map);
        assertEquals(PromoCodesActivity.class.getName(), promo.getComponent().getClassName());
        // Robolectric only records started intents without launching them, so the test builds the
        // screen from the intent to read its field.
        PromoCodesActivity screen = Robolectric.buildActivity(PromoCodesActivity.class, promo).setup().get();
        assertEquals("ADA10", ((EditText) screen.findViewById(R.id.promo_code_et)).getText().toString());
    }

    @Test
    public void malformedRideLinkShowsWrongLink() throws Exception {
        // Differs from the valid ride link below only in the parameter name adress, so the map has
        // no address to search and must show the wrong-link dialog.
        openMap("viarider://ride?adress=Kings+Cross");
        ScreenWait.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.deeplinking_wrong_link_msg), message.getText().toString());
    }

    @Test
    public void rideLinkOpensTheProposalsToItsAddress() throws Exception {
        MapActivity map = openMap("viarider://ride?address=Tower+Bridge");
        // proposalId is set once proposals arrive, so the dropoff is read only after that.
        ScreenWait.await(() -> map.proposalId != null);
        // LatLng equality compares the doubles exactly, so the backend's lookup of the address
        // must return precisely these coordinates.
        assertEquals(new LatLng(51.5055, -0.0754), map.dropoffLatLng);
        assertTrue(map.findViewById(R.id.rvNewProposals).isShown());
    }

    @Test
    public void feedbackItemMailsSupport() throws Exception {
        MapActivity map = openMap(null);
        map.onMenuItemClick(MenuItemType.FEEDBACK, null);
        // The feedback item first asks for a permission. The test answers with a denial and still
        // expects the mail intent, so the mail must be started even without the grant.
        ScreenWait.await(() -> shadowOf(map).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest ask = shadowOf(map).getLastRequestedPermission();
        map.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent mail = nextStarted(map);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // EXTRA_EMAIL must hold exactly one address, the backend's support address.
        assertArrayEquals(new String[]{BackendStandIn.SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void rideCreditAndPassOpenFromTheMenuWithThePassName() throws Exception {
        MapActivity map = openMap(null);
        // Searching the window's decor view finds the menu items by tag wherever they sit in the
        // view tree.
        View menu = map.getWindow().getDecorView();
        // The credit screen's intent is consumed by nextStarted before the pass item is clicked,
        // so the second nextStarted reads the pass screen.
        menu.findViewWithTag("ride_credit").performClick();
        RideCreditActivity credit = Robolectric.buildActivity(RideCreditActivity.class, nextStarted(map)).setup().get();
        // The credit screen's hint and the pass screen's title must both show the same pass name.
        assertEquals("Ride pass", ((TextView) credit.findViewById(R.id.tvLinkerBarAnswerHint)).getText().toString());
        menu.findViewWithTag("viapass").performClick();
        ViaPassActivity pass = Robolectric.buildActivity(ViaPassActivity.class, nextStarted(map)).setup().get();
        assertEquals("Ride pass", ((TextView) pass.findViewById(R.id.tvScreenTitle)).getText().toString());
    }

    @Test
    public void shareShowsRidersCode() throws Exception {
        MapActivity map = openMap(null);
        map.onMenuItemClick(MenuItemType.FREE_RIDES, null);
        SpreadTheLoveActivity share = Robolectric.buildActivity(SpreadTheLoveActivity.class, nextStarted(map)).setup().get();
        // The expected code is "RIDE" followed by the rider's id, so a rider with id 7 must see
        // "RIDE7".
        assertEquals("RIDE" + rider.getId(), ((TextView) share.findViewById(R.id.tvPromoCode)).getText().toString());
    }

    @Test
    public void inboxItemAndLauncherShowUnreadCount() throws Exception {
        MapActivity map = openMap(null);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "fr.neamar.kiss"; // a launcher that takes the plain badge broadcast
        ShadowPackageManager pm = shadowOf(map.getPackageManager());
        // Registers the launcher both as the home app and as a receiver of the badge action, so
        // resolving either intent returns it.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        pm.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        // Two messages are delivered, which is why the title and badge must show 2.
        InboxServerStandIn.deliver("Welcome", "Weekend offer");
        View inbox = map.getWindow().getDecorView().findViewWithTag("inbox");
        TextView title = inbox.findViewById(R.id.tvTitle);
        // The title updates asynchronously, so the test polls until it reads "Inbox (2)" before
        // asserting.
        ScreenWait.await(() -> "Inbox (2)".contentEquals(title.getText()));
        assertEquals("Inbox (2)", title.getText().toString());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.tvBadge).getVisibility());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last recorded broadcast is checked, and its badge_count must be 2. The default
        // of -1 is returned when the extra is missing, which makes the assertion fail.
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }
}
