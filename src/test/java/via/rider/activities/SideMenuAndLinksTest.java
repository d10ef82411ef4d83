package via.rider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.List;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.model.MenuItemType;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Issue 18 from the map: deep links (job 2), feedback mail (33), share (34) and the inbox badge (35). */
@RunWith(RobolectricTestRunner.class)
public class SideMenuAndLinksTest {

    private final BackendStandIn backend = new BackendStandIn();
    private Credentials rider;

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("standin.location");
    }

    /** The logged-in start of MapActivityTest, entered through the link when one is given. */
    private MapActivity openMap(String link) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        System.setProperty("standin.location", "51.5074,-0.1278");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        rider = TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+4420");
        new CredentialsRepository(app).saveCredentials(rider.getId(), rider.getAuthToken());

        Intent home = new Intent(app, HomeActivity.class);
        if (link != null) {
            DeeplinkingActivity entry = Robolectric.buildActivity(DeeplinkingActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
            home = shadowOf(entry).getNextStartedActivity();
        }
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(map).peekNextStartedActivity() != null
                && MapActivity.class.getName().equals(shadowOf(map).peekNextStartedActivity().getComponent().getClassName())) {
            shadowOf(map).getNextStartedActivity(); // the start's second map intent
        }
        return map;
    }

    private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        ScreenWait.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void promoLinkOpensPromoScreenWithCode() throws Exception {
        MapActivity map = openMap("viarider://open?page=promo_code_page&promo_code=ADA10");
        Intent promo = nextStarted(map);
        assertEquals(PromoCodesActivity.class.getName(), promo.getComponent().getClassName());
        PromoCodesActivity screen = Robolectric.buildActivity(PromoCodesActivity.class, promo).setup().get();
        assertEquals("ADA10", ((EditText) screen.findViewById(R.id.promo_code_et)).getText().toString());
    }

    @Test
    public void malformedRideLinkShowsWrongLink() throws Exception {
        openMap("viarider://ride?adress=Kings+Cross");
        ScreenWait.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.deeplinking_wrong_link_msg), message.getText().toString());
    }

    @Test
    public void feedbackItemMailsSupport() throws Exception {
        MapActivity map = openMap(null);
        map.onMenuItemClick(MenuItemType.FEEDBACK, null);
        ScreenWait.await(() -> shadowOf(map).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest ask = shadowOf(map).getLastRequestedPermission();
        map.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent mail = nextStarted(map);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{BackendStandIn.SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void shareShowsRidersCode() throws Exception {
        MapActivity map = openMap(null);
        map.onMenuItemClick(MenuItemType.FREE_RIDES, null);
        SpreadTheLoveActivity share = Robolectric.buildActivity(SpreadTheLoveActivity.class, nextStarted(map)).setup().get();
        assertEquals("RIDE" + rider.getId(), ((TextView) share.findViewById(R.id.tvPromoCode)).getText().toString());
    }

    @Test
    public void inboxItemAndLauncherShowUnreadCount() throws Exception {
        MapActivity map = openMap(null);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "fr.neamar.kiss"; // a launcher that takes the plain badge broadcast
        ShadowPackageManager pm = shadowOf(map.getPackageManager());
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        pm.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        InboxServerStandIn.deliver("Welcome", "Weekend offer");
        View inbox = map.getWindow().getDecorView().findViewWithTag("inbox");
        TextView title = inbox.findViewById(R.id.tvTitle);
        ScreenWait.await(() -> "Inbox (2)".contentEquals(title.getText()));
        assertEquals("Inbox (2)", title.getText().toString());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.tvBadge).getVisibility());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }
}
