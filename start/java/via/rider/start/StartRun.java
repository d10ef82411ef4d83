/*
 * Runs the app's launcher activity under Robolectric against a BackendStandIn and prints each
 * changed screen as an indented view tree. System properties choose the location, a logged-in
 * start (which creates an account over HTTP and stores its credentials) or a backend-down start
 * (which stops the server and marks wifi and mobile disconnected). It then steps the main looper
 * in 100 ms steps, up to 150 times, printing the screen and any showing dialog whenever they
 * change. It follows one started MapActivity, stops at the next started activity, and finally
 * draws the last activity into a PNG on x86-64 hosts.
 */
package via.rider.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import standin.BackendStandIn;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;

/** One run of the program from its launcher intent; prints each new screen and stops at the next activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = new BackendStandIn();
        String url = backend.start(0);
        // The server address is stored before the launcher activity is created.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, url).commit();
        // start.location overrides the default pair shown and is copied into standin.location.
        System.setProperty("standin.location", System.getProperty("start.location", "51.5074,-0.1278"));
        // Location permissions are granted up front, so both are already held when the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("start.loggedIn")) {
            // replaceAll removes one trailing slash so the path is not doubled. The id and
            // auth_token under who_am_i become the stored credentials.
            JsonNode who = post(url.replaceAll("/$", "") + "/account/rider/create",
                    "{\"email\":\"rider@example.com\",\"password\":\"secret\",\"first_name\":\"Robin\"}").path("who_am_i");
            new CredentialsRepository(app).saveCredentials(who.path("id").asLong(), who.path("auth_token").asText());
            System.out.println("Stored credentials of stand-in account " + who.path("id").asLong());
        }
        boolean down = Boolean.getBoolean("start.backendDown");
        if (down) {
            // The server is stopped after its address was stored, so the app's requests to it
            // fail. Both network types are also marked disconnected.
            backend.stop();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, false, NetworkInfo.State.DISCONNECTED));
            }
        }
        System.out.println("Backend stand-in: " + (down ? "down, device offline" : url));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        // The activity is only created and started here, so the screen can be printed before
        // postCreate and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create().start();
        Activity activity = controller.get();
        System.out.println("--- screen when created (" + activity.getClass().getSimpleName() + ")");
        System.out.print(describe(activity.getWindow().getDecorView(), ""));
        // A null bundle to postCreate matches a fresh launch.
        controller.postCreate(null).resume().visible();
        if (down) {
            // The system delivers the last connectivity broadcast to a receiver as it registers.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        String last = "";
        boolean followed = false;
        // 150 steps of 100 ms cover 15 s of looper time. The real 20 ms sleep each step lets work
        // on other threads move on.
        for (int step = 0; step < 150; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            String screen = describe(activity.getWindow().getDecorView(), "");
            // getLatestDialog can return a dialog that was already dismissed, so isShowing is
            // checked as well.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                screen += "dialog:\n" + describe(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
            }
            // Only a changed screen is printed, with its looper time from step × 100; step 7
            // prints "after 700 ms".
            if (!screen.equals(last)) {
                System.out.println("--- screen after " + step * 100 + " ms (" + activity.getClass().getSimpleName() + ")");
                System.out.print(screen);
                last = screen;
            }
            // getNextStartedActivity consumes the recorded intent, so each start is seen once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                System.out.println("--- next activity: " + next.getComponent().getClassName() + " " + next.getExtras());
                // Only the first started activity, and only if it is a MapActivity, is followed.
                // Any other activity, or a later start, ends the loop.
                if (followed || !next.getComponent().getClassName().endsWith(".MapActivity")) {
                    System.out.println("The start stops here.");
                    break;
                }
                followed = true;
                // setup runs the activity through create, start, postCreate, resume and visible.
                // Clearing last makes the new activity's first screen print.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                last = "";
            }
        }
        // The picture is taken of whichever activity is current when the loop ends.
        picture(activity.getWindow().getDecorView());
        backend.stop();
    }

    /**
     * Sends the JSON body and parses the reply. getInputStream throws for an error status, so a
     * failed account creation aborts the run.
     */
    private static JsonNode post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** The visible views: class, id name and text. */
    private static String describe(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws a RuntimeException for an id with no resource entry;
                // the numeric id is printed instead.
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        // Empty text is left out, so only text views that show something carry quotes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of children is indented two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    private static void picture(View root) {
        // On any other architecture no picture is attempted and nothing is printed.
        if (!System.getProperty("os.arch", "").toLowerCase(Locale.ROOT).matches("amd64|x86_64")) {
            return;
        }
        try {
            // The root is measured and laid out at exactly 1080×1920 before drawing, so the bitmap
            // matches those sizes.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The output path comes from start.png, by default target/start.png.
            String file = System.getProperty("start.png", "target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("No picture: " + e);
        }
    }
}
