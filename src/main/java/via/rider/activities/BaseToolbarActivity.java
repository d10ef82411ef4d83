/*
 * Base activity that installs a layout's toolbar as the support action bar, with a home button
 * that closes the screen and a title view filled from subclass text. Subclasses give the layout
 * and toolbar ids. onCreate inflates the layout, finds and installs the toolbar, then calls
 * updateToolbarTitle, so the toolbar field stays null until then. Each finish call hides the
 * keyboard first, including the one from the home item.
 */
package via.rider.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import via.rider.util.DeviceInfoFactory;
import via.rider.util.KeyboardUtils;

import viavan.rider.R;

public abstract class BaseToolbarActivity extends ViaRiderActivity {

    protected Toolbar toolbar;

    /**
     * Needs a non-null toolbar. It maps the subclass title through ToolbarTitles and keeps the
     * current text when there is no title view or the mapped title is null or empty.
     */
    protected void updateToolbarTitle() {
        TextView screenTitle = toolbar.findViewById(R.id.tvScreenTitle);
        if (screenTitle != null) {
            String titleText = getTitleText();
            String toolbarTitle = ToolbarTitles.getToolbarTitle(titleText);
            if (!TextUtils.isEmpty(toolbarTitle)) {
                screenTitle.setText(toolbarTitle);
            }
        }
    }

    /**
     * Needs a support action bar to be present.
     */
    protected void setHomeIndicator(int resId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(resId);
    }

    /**
     * Subclasses override this to supply the text passed to ToolbarTitles.
     */
    protected String getTitleText() {
        return null;
    }

    protected int getHomeDescriptionRes() {
        return R.string.talkback_back_button;
    }

    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A zero layout id skips all view setup. A zero toolbar id keeps the layout but leaves the
        // toolbar field null.
        if (getLayoutRes() != 0) {
            setContentView(getLayoutRes());
            if (getToolbarRes() == 0) {
                return;
            }
            toolbar = findViewById(getToolbarRes());
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // The indicator drawable comes from getAppsFlyerId, which defaults to a close
                // icon.
                setHomeIndicator(getAppsFlyerId());
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                if (getHomeDescriptionRes() != 0) {
                    getSupportActionBar().setHomeActionContentDescription(
                            getString(getHomeDescriptionRes()));
                }
                // On API 18 and lower, the navigation click is wired to finish directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    toolbar.setNavigationOnClickListener(view -> BaseToolbarActivity.this.finish());
                }
                updateToolbarTitle();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected int getAppsFlyerId() {
        return R.drawable.ic_close_white_24dp;
    }

    @LayoutRes
    public abstract int getLayoutRes();

    @IdRes
    public abstract int getToolbarRes();

    /** What a support mail tells about the app and, in a ride, the ride. */
    protected String getFeedbackContext() {
        // Example: with version 5.1 outside a ride this gives "App version: 5.1". In a ride with
        // id 42 it adds a line "Ride id: 42". A null last-known ride id drops that line.
        Long rideId = isStartedInRide() ? getLastKnownRideId() : null;
        return "App version: " + DeviceInfoFactory.getVersionName(this) + (rideId != null ? "\nRide id: " + rideId : "");
    }
}
