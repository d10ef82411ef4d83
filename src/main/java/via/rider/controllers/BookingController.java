/*
 * Builds and drives the map screen's top bar while a ride is booked. The constructor calls init(),
 * which creates the bar's children and adds them to the toolbar, so every view field is set before
 * any other method runs. After that the setters only change those views' visibility, text,
 * colours, listeners and enabled state, and keep a few plain flags that mirror the booking state.
 * updateState() is the common path for ride-in-progress changes, and the InRideSheetListener
 * methods restyle the header and the bar's background for the in-ride sheet until onInRideClosed()
 * clears them.
 */
package via.rider.controllers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.frontend.entity.wav.WavInfo;
import via.rider.frontend.error.APIError;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.listeners.InRideSheetListener;
import via.rider.util.FontUtils;

/**
 * The map screen's top bar during booking: the drawer and menu buttons, the wheelchair (WAV)
 * switch, a progress spinner, the inbox badge, and the in-ride header the ride styles. Its
 * children are made in init().
 */
public class BookingController implements InRideSheetListener {
    private final Toolbar toolbar;
    private ImageButton actionButton;
    private ImageButton wavButton;
    private ImageView logo;
    private View badge;
    private ProgressBar progress;
    private TextView header;
    private TextView subHeader;
    /**
     * Kept in step with the WAV button's selected state by setWavEnabled(), so isWavEnabled()
     * matches what the button shows.
     */
    private boolean wavEnabled;
    private boolean bookingEnabled = true;
    private boolean timeslotsOpen;
    /**
     * Set only through updateState(); both isBackButtonShown() and isSupportEnabled() read it.
     */
    private boolean backButtonShown;
    private boolean overlayEnabled;
    private boolean mapGesturesEnabled = true;
    private boolean profilePaymentViewEnabled = true;
    /**
     * Stored by setBottomOffset() and returned unchanged by getBottomOffset(); no view is moved by
     * it.
     */
    private int bottomOffset;
    private GetAccountResponse account;
    /**
     * The action button reads this field when it is clicked, so a listener set after init() still
     * takes effect without re-registering anything.
     */
    private View.OnClickListener menuClickListener;
    private View.OnClickListener bookRideClickListener;

    public BookingController(Toolbar toolbar) {
        this.toolbar = toolbar;
        init();
    }

    /** Makes the bar's children once. */
    public void init() {
        // actionButton is non-null only after a previous run, so calling init() again returns
        // early instead of adding a second set of children to the toolbar.
        if (actionButton != null) {
            return;
        }
        Context context = toolbar.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        subHeader = new TextView(context);
        box.addView(header);
        box.addView(subHeader);
        logo = new ImageView(context);
        progress = new ProgressBar(context);
        // The spinner, badge and WAV button start hidden; they appear only through showProgress(),
        // the badge-visibility setters and setWavButtonVisible().
        progress.setVisibility(View.GONE);
        badge = new View(context);
        badge.setVisibility(View.GONE);
        wavButton = new ImageButton(context);
        wavButton.setVisibility(View.GONE);
        actionButton = new ImageButton(context);
        // If no menu listener has been set, the click does nothing.
        actionButton.setOnClickListener(v -> {
            if (menuClickListener != null) menuClickListener.onClick(v);
        });
        // Children are added in this array order; the header box is placed at the start of the bar
        // and every other child at the end.
        for (View child : new View[]{logo, box, progress, badge, wavButton, actionButton}) {
            toolbar.addView(child, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT, child == box ? Gravity.START : Gravity.END));
        }
    }

    /**
     * Drops the drawer, action and WAV listeners so the bar no longer calls into the screen; views
     * and flags are left as they are.
     */
    public void onDestroy() {
        toolbar.setNavigationOnClickListener(null);
        actionButton.setOnClickListener(null);
        wavButton.setOnClickListener(null);
    }

    // --- buttons ---

    public void setOnDrawerToggleListener(View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    /**
     * Both setters write the same field, so whichever is called last decides the menu action.
     */
    public void setOnMenuClickListener(View.OnClickListener listener) { menuClickListener = listener; }
    public void setMenuClickListener(View.OnClickListener listener) { menuClickListener = listener; }

    public void setOnBookRideClickListener(View.OnClickListener listener) { bookRideClickListener = listener; }

    public View getActionButton() { return actionButton; }
    public View getLogoView() { return logo; }

    public void onShowMenuInToolbarEvent(ShowMenuInToolbarEvent event) {
        // The event's flag alone decides the action button's visibility, overriding what
        // updateState() last set.
        actionButton.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
    }

    public void setInboxBadgeVisibility(int visibility) { badge.setVisibility(visibility); }
    public void setBadgeVisibility(int visibility) { badge.setVisibility(visibility); }
    public boolean isBackButtonShown() { return backButtonShown; }

    /** The bar shows support (not the menu) while a ride is in progress. */
    public boolean isSupportEnabled() { return backButtonShown; }

    // --- the WAV switch ---

    public void setOnWavClickListener(View.OnClickListener listener) { wavButton.setOnClickListener(listener); }
    public View getWavButton() { return wavButton; }
    public boolean isWavEnabled() { return wavEnabled; }

    public void setWavEnabled(boolean enabled) {
        wavEnabled = enabled;
        wavButton.setSelected(enabled);
    }

    public void setWavButtonVisible(boolean visible) { wavButton.setVisibility(visible ? View.VISIBLE : View.GONE); }

    public void showWavButton(boolean show, WavInfo info) {
        setWavButtonVisible(show);
        // A null info keeps the content description from the previous call.
        if (info != null) setWavInfo(info);
    }

    public void setWavInfo(WavInfo info) {
        // String.valueOf turns a null info into the text "null" rather than throwing.
        wavButton.setContentDescription(String.valueOf(info));
    }

    public void showWavError(APIError error) {
        // The toast shows the error's message text for the short duration.
        Toast.makeText(toolbar.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    // --- booking state ---

    /** During a ride the bar shows the back (support) button and hides the booking actions. */
    public void updateState(boolean rideInProgress, boolean timeslotsOpen, boolean overlay) {
        // For example, updateState(true, false, false) makes isBackButtonShown() and
        // isSupportEnabled() true and hides the action button; passing false for the first
        // argument shows the button again.
        backButtonShown = rideInProgress;
        this.timeslotsOpen = timeslotsOpen;
        overlayEnabled = overlay;
        actionButton.setVisibility(rideInProgress ? View.GONE : View.VISIBLE);
    }

    public void setBookingState(boolean rideInProgress, boolean timeslotsOpen, boolean overlay) {
        updateState(rideInProgress, timeslotsOpen, overlay);
    }

    public void updateVisibility(boolean rideInProgress, boolean visible, boolean overlay) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The stored timeslotsOpen is passed back in, so this call keeps it and changes only the
        // ride, overlay and bar visibility. Hiding the bar makes getTopOffset() return 0.
        updateState(rideInProgress, timeslotsOpen, overlay);
    }

    /**
     * Stores the flag and enables or disables the action button in one step.
     */
    public void setBookingEnabled(boolean enabled) { bookingEnabled = enabled; actionButton.setEnabled(enabled); }
    public void setTimeslotsOpen(boolean open) { timeslotsOpen = open; }
    public void setOverlayEnabled(boolean enabled) { overlayEnabled = enabled; }
    public void setMapGesturesEnabled(boolean enabled) { mapGesturesEnabled = enabled; }
    public void setAccount(GetAccountResponse account) { this.account = account; }
    /**
     * A failed account request drops the previous account instead of keeping it.
     */
    public void onAccountError(APIError error) { account = null; }

    public void updateProfilePaymentView(boolean rideInProgress, boolean loading, boolean noPayment) {
        // For example, rideInProgress false and loading false enable the view; either one true
        // disables it.
        setProfilePaymentViewEnabled(!rideInProgress && !loading);
        // noPayment true shows the badge; false keeps the badge's current visibility, so this
        // method never hides it.
        badge.setVisibility(noPayment ? View.VISIBLE : badge.getVisibility());
    }

    public void setProfilePaymentViewEnabled(boolean enabled) { profilePaymentViewEnabled = enabled; }

    public void showProgress() { progress.setVisibility(View.VISIBLE); }
    public void hideProgress() { progress.setVisibility(View.GONE); }

    // --- offsets ---

    /** Height the bar takes from the top of the map. */
    public int getTopOffset() { return toolbar.getVisibility() == View.VISIBLE ? toolbar.getHeight() : 0; }
    /**
     * Returns the same value as getTopOffset().
     */
    public int getButtonTopOffset() { return getTopOffset(); }

    /**
     * Only the offset is stored; animate and force do not change what this does.
     */
    public void setBottomOffset(int offset, boolean animate, boolean force) { bottomOffset = offset; }
    public int getBottomOffset() { return bottomOffset; }

    // --- the in-ride header ---

    @Override public void onInRideClosed() { header.setText(null); subHeader.setText(null); toolbar.setBackgroundColor(0); }
    @Override public void setInRideHeaderText(String text) { header.setText(text); }
    @Override public void setInRideSubHeaderText(String text) { subHeader.setText(text); }
    /**
     * Each colorRes here must be a colour resource id, resolved through color();
     * ContextCompat.getColor throws Resources.NotFoundException for an id that is not found.
     */
    @Override public void setInRideViewBackgroundColor(int colorRes) { toolbar.setBackgroundColor(color(colorRes)); }
    @Override public void setInRideDoIconVisibility(int visibility) { logo.setVisibility(visibility); }
    /**
     * A ColorStateList built from one colour tints the action button the same in every state.
     */
    @Override public void setInRideMenuIconColor(int colorRes) { actionButton.setImageTintList(ColorStateList.valueOf(color(colorRes))); }
    @Override public void setInRideHeaderTextColor(int colorRes) { header.setTextColor(color(colorRes)); }
    @Override public void setInRideHeaderTextFont(int typefaceRes) { header.setTypeface(FontUtils.getTypeface(toolbar.getContext(), typefaceRes)); }
    @Override public void setInRideSubHeaderTextColor(int colorRes) { subHeader.setTextColor(color(colorRes)); }
    @Override public void setInRideSubHeaderTextFont(int typefaceRes) { subHeader.setTypeface(FontUtils.getTypeface(toolbar.getContext(), typefaceRes)); }

    /**
     * Resolves the resource against the toolbar's context, so the current theme and configuration
     * apply.
     */
    private int color(int colorRes) {
        return ContextCompat.getColor(toolbar.getContext(), colorRes);
    }
}
