/*
 * Hosts the map's pickup and dropoff marker images, the dropoff info bubble and a
 * PassengersBubble, inflated from marker_view through the ProposalBaseView base via
 * getLayoutResourceId and initViews. Every setter and getter dereferences views looked up in
 * initViews, so calling them before it has run hits null fields. Many passenger methods only
 * forward to the PassengersBubble, so its behaviour applies here too: hiding the add button
 * through setAddPassengerButtonVisibility also hides its animation container. Each marker image is
 * a StateListDrawable, so the drawn icon follows the marker's enabled state.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import via.rider.config.SeasonalIconType;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.CardIcons;
import via.rider.util.FadeUtils;
import via.rider.util.Logger;

import viavan.rider.R;

/**
 * Map markers: pickup and dropoff markers, dropoff info bubble and passengers bubble
 */
public class MarkerView extends ProposalBaseView {

    private static final Logger logger = Logger.getLogger(MarkerView.class);

    /**
     * Protected, unlike the other views, so subclasses can reach the pickup marker.
     */
    protected ImageView pickupMarker;
    private ImageView dropoffMarker;
    private LinearLayout dropoffInfoBubble;
    private PassengersBubble passengersBubble;

    public MarkerView(Context context) {
        super(context);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarkerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.marker_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        pickupMarker = findViewById(R.id.ivPickUpMarker);
        dropoffMarker = findViewById(R.id.ivDropOffMarker);
        dropoffInfoBubble = findViewById(R.id.llDropoffInfoBubble);
        passengersBubble = findViewById(R.id.llPickupPassengersBubble);
        // Built from the seasonal ORIGIN_PIN icon and the MARKER_DISABLED icon; the dropoff
        // selector below uses DESTINATION_PIN with the same disabled icon.
        StateListDrawable pickupSelector = CardIcons.createEnabledSelector(
                SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.ORIGIN_PIN),
                SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.MARKER_DISABLED, false)
        );
        StateListDrawable dropOffSelector = CardIcons.createEnabledSelector(
                SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DESTINATION_PIN),
                SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.MARKER_DISABLED, false)
        );
        pickupMarker.setImageDrawable(pickupSelector);
        dropoffMarker.setImageDrawable(dropOffSelector);
        // The passengers bubble starts with its animation container gone; showBubble brings it
        // back.
        hideBubble();
    }

    public void blinkDropoffMarker() {
        // Fades only the dropoff marker in, over 700 ms, through FadeUtils.
        FadeUtils.fadeInWithDuration(dropoffMarker, 700);
    }

    public void showBubble(){
        passengersBubble.showContainer();
    }

   public void hideBubble(){
       passengersBubble.hideContainer();
   }

    public int getAddPassengerIconVisibility() {
        return passengersBubble.getAddPassengerIconVisibility();
    }

    /**
     * Returns the count last stored by setPassengersCountText, which starts at 1 in the bubble.
     */
    public int getPassengersCount() {
        return passengersBubble.getPassengersCount();
    }

    public String getSTPassengersCountText() {
        return passengersBubble.getSTPassengersCountText();
    }

    public int getRemovePassengerIconVisibility() {
        return passengersBubble.getRemovePassengerIconVisibility();
    }

    public boolean isDropoffMarkerVisible() {
        // Checks only the marker's own visibility flag, whereas isDropoffMarkerShown also requires
        // every ancestor to be visible.
        return dropoffMarker.getVisibility() == View.VISIBLE;
    }

    public boolean isPickupMarkerVisible() {
        return pickupMarker.getVisibility() == View.VISIBLE;
    }

    public void setAddPassengerIcon(@DrawableRes int imageResourceId) {
        passengersBubble.setAddPassengerIcon(imageResourceId);
    }

    public void setAddPassengersClicklListener(@NonNull View.OnClickListener listener) {
        passengersBubble.setAddPassengersClicklListener(listener);
    }

    public void setDropoffInfoBubbleClickListener(@NonNull View.OnClickListener listener) {
        dropoffInfoBubble.setOnClickListener(listener);
    }

    public void setDropoffInfoBubbleVisibility(int visibility) {
        dropoffInfoBubble.setVisibility(visibility);
    }

    public void setDropoffMarkerClickListener(@NonNull View.OnClickListener listener) {
        dropoffMarker.setOnClickListener(listener);
    }

    public void setDropoffMarkerEnabled(boolean enabled) {
        dropoffMarker.setEnabled(enabled);
    }

    public void setDropoffMarkerVisibility(int visibility) {
        dropoffMarker.setVisibility(visibility);
    }

    /**
     * Only VISIBLE is animated, as a 700 ms fade; any other value is applied at once.
     */
    public void setPassengersBubbleAnimatedVisibility(int visibility) {
        passengersBubble.setPassengersBubbleAnimatedVisibility(visibility);
    }

    public void setPassengersBubbleVisibility(int visibility) {
        passengersBubble.setVisibility(visibility);
    }

    public void setPassengersCountText(int count) {
        passengersBubble.setPassengersCountText(count);
    }

    public void setPickupMarkerEnabled(boolean enabled) {
        pickupMarker.setEnabled(enabled);
    }

    public void setPickupMarkerVisibility(int visibility) {
        pickupMarker.setVisibility(visibility);
        // Stays null for any value other than the three View constants, so the log then reads "set
        // to null".
        String visibilityLogMessage = null;
        // just for logging purposes
        switch (visibility) {
            case View.GONE:
                visibilityLogMessage = "GONE";
                break;
            case View.INVISIBLE:
                visibilityLogMessage = "INVISIBLE";
                break;
            case View.VISIBLE:
                visibilityLogMessage = "VISIBLE";
                break;
        }
        logger.log("setPickupMarkerVisibility: set to " + visibilityLogMessage);
    }

    public void setRemovePassengerIcon(@DrawableRes int imageResourceId) {
        passengersBubble.setRemovePassengerIcon(imageResourceId);
    }

    public void setRemovePassengersClicklListener(@NonNull View.OnClickListener listener) {
        passengersBubble.setRemovePassengersClicklListener(listener);
    }

    public void setVerticalMargins(int top, int bottom) {
        // The cast requires this view to sit in a RelativeLayout; any other parent's params throw
        // ClassCastException. Left and right margins are always reset to 0, and requestLayout
        // makes the new margins take effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.setMargins(0, top, 0, bottom);
        requestLayout();
    }

    public void setPassengerButtonsVisible(boolean visible) {
        passengersBubble.setPassengerButtonsVisible(visible);
    }

    public void setStZoneTextVisible(boolean showStZone) {
        passengersBubble.setStZoneTextVisible(showStZone);
    }

    public void setPassengerIconsState(boolean shouldRemoveBeVisible, boolean shouldAddBeVisible) {
        passengersBubble.setPassengerIconsState(shouldRemoveBeVisible, shouldAddBeVisible);
    }

    public void setPassengerButtonVisibilities(boolean isAddButtonVisible, boolean isRemoveButtonVisible) {
        // Remove is set before add. Setting add to GONE also hides the bubble's animation
        // container, while hiding remove does not. Example: (true, false) shows add and hides
        // remove.
        passengersBubble.setRemovePassengerButtonVisibility(isRemoveButtonVisible ? View.VISIBLE : View.GONE);
        passengersBubble.setAddPassengerButtonVisibility(isAddButtonVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isPickupMarkerShown() {
        return pickupMarker.isShown();
    }

    public boolean isDropoffMarkerShown() {
        return dropoffMarker.isShown();
    }

    public void setMarkersClickable(boolean clickable) {
        // Only clickability changes; the enabled state, and so the selector icon, is left alone.
        pickupMarker.setClickable(clickable);
        dropoffMarker.setClickable(clickable);
    }

    /**
     * Same as setPassengerButtonVisibilities with the same argument order. The one-argument
     * overload instead goes through the bubble's setPassengerButtonsVisible, which animates and
     * sets alpha.
     */
    public void setPassengerButtonsVisible(boolean isAddButtonVisible, boolean isRemoveButtonVisible) {
        setPassengerButtonVisibilities(isAddButtonVisible, isRemoveButtonVisible);
    }

    /** Only the add button (at the fewest passengers) or only the remove one (at the most). */
    public void showSinglePassengerButton(boolean addButton, boolean withAnimation) {
        if (withAnimation) {
            // Starting the transition before the visibility changes lets the framework animate the
            // bubble's layout change rather than jump.
            TransitionManager.beginDelayedTransition(passengersBubble);
        }
        // The two buttons always end up opposite. addButton true gives add VISIBLE and remove
        // GONE. False gives the reverse and, through the add setter, also hides the animation
        // container.
        setPassengerButtonVisibilities(addButton, !addButton);
    }

    public void showBothPassengerButtons(boolean withAnimation) {
        if (withAnimation) {
            TransitionManager.beginDelayedTransition(passengersBubble);
        }
        setPassengerButtonVisibilities(true, true);
    }

    /** Back to one passenger, who can only be added to. */
    public void resetPassengersBubble() {
        // Count 1 selects the one-passenger text; the add button stays and the remove button goes.
        passengersBubble.setPassengersCountText(1);
        setPassengerButtonVisibilities(true, false);
    }

    /** Moves the passengers bubble by the offsets in px from where the layout puts it. */
    public void setBubbleOffset(int left, int top) {
        // Translation is applied after layout, so (10, -20) moves the bubble 10 px right and 20 px
        // up without changing margins.
        passengersBubble.setTranslationX(left);
        passengersBubble.setTranslationY(top);
    }
}
