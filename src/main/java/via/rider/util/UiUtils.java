package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.TippingOptOutRepository;

/**
 * Main-thread posting, restart and small view helpers.
 */
public final class UiUtils {

    /**
     * New handler post with delay
     *
     * @param runnable      runnable
     * @param delayInMillis delayInMillis
     */
    public static void postDelayed2(@NonNull final Runnable runnable, long delayInMillis) {
        // A new Handler is created for each call and is not returned, so the posted runnable
        // cannot be removed later.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayInMillis);
    }

    /**
     * Runs the runnable as soon as possible on the main thread. In case we are currently in the main thread - it runs immediately
     *
     * @param runnable runnable
     */
    public static void runOnMain(@NonNull final Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this method returns. From any
        // other thread it is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnMain(runnable);
        }
    }

    /**
     * Runs runnable on main thread
     *
     * @param runnable runnable
     */
    private static void postOnMain(@NonNull final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Go home
     *
     * @param context contet
     */
    public static void restartHome(@NonNull Activity context) {
        // Restarts as a login flow. See resetAndRestart.
        UiUtils.resetAndRestart(context, true);
    }

    /**
     * Converts the drawable to bitmap
     *
     * @param context       context
     * @param drawableResId resource id
     * @return the bitmap
     */
    public static Bitmap drawableToBitmap(Context context, @DrawableRes int drawableResId) {
        // The drawable needs a positive intrinsic width and height, because Bitmap.createBitmap
        // throws for zero or negative sizes.
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Reset a particular user and restart
     *
     * @param activity activity
     */
    public static void resetAndRestart(@NonNull Activity activity, boolean isLogin) {
        // An activity that is already finishing is skipped entirely, and no cached data is
        // cleared.
        if (!activity.isFinishing()) {
            RideCounterRepository rideCounter = new RideCounterRepository(activity);
            CredentialsRepository credentialCache = new CredentialsRepository(activity);
            RideRepository rideRepository = new RideRepository(activity);
            AccountResponseRepository settingsCache = new AccountResponseRepository(activity);
            TippingOptOutRepository tipManager = new TippingOptOutRepository(activity);
            // Every cached repository and the settings manager are cleared before HomeActivity
            // starts, so the new task begins with no stored credentials or ride state.
            tipManager.drop();
            rideCounter.drop();
            credentialCache.drop();
            rideRepository.drop();
            settingsCache.drop();
            new RideDetailsRepository(activity).drop();

            ViaRiderApplication.getInstance().getSettingsManager().clear();

            Intent intent = new Intent(activity, HomeActivity.class)
                    .putExtra("is_login", isLogin);
            // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, so
            // Back cannot return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Converts the drawable to marker icon
     *
     * @param context       context
     * @param drawableResId resource id
     * @return the bitmap descriptor to be used by marker
     */
    public static BitmapDescriptor toMarkerIcon(Context context, @DrawableRes int drawableResId) {
        return BitmapDescriptorFactory.fromBitmap(UiUtils.drawableToBitmap(context, drawableResId));
    }

    /**
     * Increase the touch area of a view
     *
     * @param view          the view
     * @param parentTouched whether the area is offset by the parent and set on the grandparent
     * @param topPx         the amount of space to add to the top
     * @param bottomPx      the amount of space to add to the bottom
     * @param leftPx        the amount of space to add on the left side
     * @param rightPx       the amount of space to add on the right side
     */
    public static Runnable expandTouchArea(final View view, final boolean parentTouched, final int topPx, final int bottomPx, final int leftPx, final int rightPx) {
        // Returns null for a null view. The runnable is meant to be posted after layout, because
        // the hit rectangle is empty before the view is measured.
        return (view != null) ?
                () -> {
                    final View parent = (View) view.getParent();
                    final View grandparent = (View) parent.getParent();

                    Rect rect = new Rect();
                    view.getHitRect(rect);
                    // Shifts the view's rectangle by the parent's position, which expresses it in
                    // grandparent coordinates.
                    if (parentTouched) {
                        rect.top += parent.getTop();
                        rect.left += parent.getLeft();
                        rect.bottom += parent.getTop();
                        rect.right += parent.getLeft();
                    }

                    // Negative amounts are clamped to 0, so the touch area can only grow.
                    rect.top -= Math.max(0, topPx);
                    rect.bottom += Math.max(0, bottomPx);
                    rect.left -= Math.max(0, leftPx);
                    rect.right += Math.max(0, rightPx);

                    TouchDelegate touchDelegate = new TouchDelegate(rect, view);

                    // Falls back to the parent when there is no grandparent. Any touch delegate
                    // already set on the target view is replaced.
                    if (parentTouched && grandparent != null) {
                        grandparent.setTouchDelegate(touchDelegate);
                    } else {
                        parent.setTouchDelegate(touchDelegate);
                    }
                } : null;
    }

    /**
     * Get status bar height
     *
     * @param activity activity
     * @return the height in pixels
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier returns 0 when the resource does not exist, so the result stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /** The map's bottom margin when the screen offers a single service. */
    public static int getDefaultBottomMargin(Context context) {
        return context.getResources().getDimensionPixelSize(viavan.rider.R.dimen.map_default_bottom_margin);
    }
}
