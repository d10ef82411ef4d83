package via.rider.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import via.rider.frontend.entity.auth.Credentials;

/** Opens mail, store pages, links and other apps, and builds the feedback emails. */
public final class EmailSender {

    private static final Logger logger = Logger.forClass(EmailSender.class);

    /** Gets the email intent once it is built; the caller starts it. */
    public interface IntentCallback {
        void onIntent(Intent intent);
    }

    private EmailSender() {
    }

    /** Opens an empty email to write. */
    public static void send(Context context) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }

    public static void openMailApp(Context context) {
        start(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL));
    }

    /** Launches the app with the package name, or its store page when it is not installed; else opens the URL. */
    public static void open(Context context, String packageName, String url) {
        if (!TextUtils.isEmpty(packageName)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            start(context, launch != null ? launch : storeIntent(packageName));
        } else if (!TextUtils.isEmpty(url)) {
            openUrl(context, url);
        }
    }

    /** Launches the accessible-vehicle app; when not installed, its web page or else its store page. */
    public static void openWavApp(Context context, String packageName, String webUrl) {
        Intent launch = TextUtils.isEmpty(packageName) ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            start(context, launch);
        } else if (!TextUtils.isEmpty(webUrl)) {
            openUrl(context, webUrl);
        } else if (!TextUtils.isEmpty(packageName)) {
            start(context, storeIntent(packageName));
        }
    }

    /** This app's store page, to update it. */
    public static void openStoreLink(Context context) {
        start(context, storeIntent(context.getPackageName()));
    }

    /** Opens the app link when an app handles it, otherwise the web link. */
    public static void openLink(Context context, String appLink, String webLink) {
        if (!TextUtils.isEmpty(appLink)) {
            Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
            if (app.resolveActivity(context.getPackageManager()) != null) {
                start(context, app);
                return;
            }
        }
        if (!TextUtils.isEmpty(webLink)) {
            openUrl(context, webLink);
        }
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendSupportEmail(Optional<Credentials> credentials, String email, Object feedbackContext,
                                        IntentCallback callback, boolean withLogs) {
        callback.onIntent(buildEmail(credentials, email, "Support request", feedbackContext));
    }

    /**
     * The email holds the rider id and the given details. No log file is kept, so nothing is
     * attached even when storage may be read.
     */
    public static void sendFeedbackEmail(Optional<Credentials> credentials, String email, Object feedbackInfo,
                                         IntentCallback callback, boolean withLogs) {
        callback.onIntent(buildEmail(credentials, email, "Feedback", feedbackInfo));
    }

    private static Intent buildEmail(Optional<Credentials> credentials, String email, String subject, Object details) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        StringBuilder body = new StringBuilder("\n\n");
        if (credentials != null && credentials.isPresent()) {
            body.append("Rider id: ").append(credentials.get().getId()).append('\n');
        }
        if (details != null) {
            body.append(details).append('\n');
        }
        body.append("Device: ").append(DeviceInfoFactory.getDeviceName());
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        return intent;
    }

    private static Intent storeIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("No app for " + intent, e);
        }
    }
}
