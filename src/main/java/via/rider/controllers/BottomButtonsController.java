/*
 * Drives the buttons at the bottom of the map screen. Each of the pickup, drop-off and confirm
 * buttons posts one event to the app's event bus when clicked; refreshButtons() shows only the one
 * matching buttonType, and setButtonType() is the usual way to change it. lockBottomButtons() sets
 * a flag that makes later enable requests through setButtonsEnabled() and setConfirmEnabled() do
 * nothing until reset() clears it. The other fields record flow state (state, ride mode, flow
 * state, selection, addresses, supplier) that the setters write and reset() puts back to the
 * pickup step.
 */
package via.rider.controllers;

import android.view.View;
import android.widget.RelativeLayout;

import via.rider.ViaRiderApplication;

import via.rider.components.CustomButton;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.eventbus.event.BookingState;
import via.rider.eventbus.event.BookingStatus;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.RideFlowState;
import via.rider.eventbus.event.RideMode;
import via.rider.eventbus.event.SetDropoffBlockingEvent;
import via.rider.eventbus.event.SetPickupBlockingEvent;
import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The buttons at the bottom of the map screen: set pickup, set drop-off, and confirm the proposal
 * (with its price), plus the accepted ride's side buttons. Which one shows follows the booking
 * flow: pickup first, then drop-off, then the proposal, then the booked ride.
 */
public class BottomButtonsController {
    /**
     * ButtonType is the only one that includes CONFIRM; ButtonState is mapped onto it by
     * setButtonState(ButtonState), and Mode onto it and Selection by setMode().
     */
    public enum ButtonType { NO_BUTTON, PICKUP, DROPOFF, CONFIRM }
    public enum ButtonState { NO_BUTTON, PICKUP, DROPOFF }
    public enum Selection { PICKUP, DROPOFF }
    public enum Mode { PICKUP, DROPOFF }
    public enum State { IDLE, SHOWING_PROPOSAL, ACCEPTING_PROPOSAL, BOOKED }

    private final CustomButton pickupButton;
    private final CustomButton dropoffButton;
    private final CustomButton confirmButton;
    private final View leftView;
    private final View rightView;
    private final RelativeLayout layout;
    private View progressView;
    /**
     * Starts at PICKUP, and the constructor's refreshButtons() call then shows only the pickup
     * button.
     */
    private ButtonType buttonType = ButtonType.PICKUP;
    /**
     * Changes only when setButtonType() receives a different type, so repeating the same type
     * keeps the older value.
     */
    private ButtonType previousButtonType = ButtonType.NO_BUTTON;
    private Selection selection = Selection.PICKUP;
    private State state = State.IDLE;
    private RideMode rideMode = RideMode.PU_DO;
    private RideFlowState rideFlowState = RideFlowState.PU_DO;
    private RideSupplier rideSupplier;
    private String screenName;
    private String confirmText;
    private String pickupAddress;
    private String dropoffAddress;
    /**
     * While true, requests to enable through setButtonsEnabled() or setConfirmEnabled() are
     * ignored; disabling still works.
     */
    private boolean locked;

    public BottomButtonsController(CustomButton pickup, CustomButton dropoff, CustomButton confirm, View actionButton,
                                   View leftButton, View rightButton, RelativeLayout layout) {
        this.pickupButton = pickup;
        this.dropoffButton = dropoff;
        this.confirmButton = confirm;
        this.leftView = leftButton;
        this.rightView = rightButton;
        this.layout = layout;
        // Each click posts a new event object, so the screen reacts through its bus subscribers
        // rather than through a listener held here.
        pickup.setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new SetPickupBlockingEvent()));
        dropoff.setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new SetDropoffBlockingEvent()));
        confirm.setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new ConfirmProposalClickEvent()));
        refreshButtons();
    }

    public BottomButtonsController(CustomButton pickup, CustomButton dropoff, CustomButton confirm, int buttonTopOffset,
                                   View cancelView, View supportView, RelativeLayout layout) {
        // Delegates to the first constructor with no action view; both constructors store the side
        // views as given, and show() skips them when they are null.
        this(pickup, dropoff, confirm, (View) null, cancelView, supportView, layout);
        // Only the top padding changes to buttonTopOffset; the other three sides keep their
        // current padding.
        layout.setPadding(layout.getPaddingLeft(), buttonTopOffset, layout.getPaddingRight(), layout.getPaddingBottom());
    }

    // --- which button shows ---

    public void setButtonType(ButtonType type) {
        // For example, PICKUP then DROPOFF leaves previousButtonType at PICKUP, and a second
        // DROPOFF call keeps it there. refreshButtons() runs in every case, so visibility is
        // applied again even when the type is unchanged.
        if (type != buttonType) {
            previousButtonType = buttonType;
            buttonType = type;
        }
        refreshButtons();
    }

    public ButtonType getButtonType() { return buttonType; }
    public ButtonType getPreviousButtonType() { return previousButtonType; }

    /** Shows the button of the type, hides the others. */
    public void refreshButtons() {
        show(pickupButton, buttonType == ButtonType.PICKUP);
        show(dropoffButton, buttonType == ButtonType.DROPOFF);
        show(confirmButton, buttonType == ButtonType.CONFIRM);
    }

    public void refresh() { refreshButtons(); }

    public void setButtonState(boolean enabled) { setButtonsEnabled(enabled); }

    public void setMode(Mode mode) {
        // DROPOFF selects the drop-off button; any other mode, null included, falls back to
        // pickup, and selection follows the same rule.
        setButtonType(mode == Mode.DROPOFF ? ButtonType.DROPOFF : ButtonType.PICKUP);
        selection = mode == Mode.DROPOFF ? Selection.DROPOFF : Selection.PICKUP;
    }

    public void setSelection(Selection selection) { this.selection = selection; }
    public Selection getSelection() { return selection; }

    /**
     * NO_BUTTON matches none of the three checks in refreshButtons(), so all three buttons are
     * hidden.
     */
    public void hideButtons() { setButtonType(ButtonType.NO_BUTTON); }

    public void setVisible(boolean visible) { layout.setVisibility(visible ? View.VISIBLE : View.GONE); }

    public void setActionsVisible(boolean visible) {
        show(leftView, visible);
        show(rightView, visible);
    }

    /**
     * Bypasses buttonType; the next refreshButtons() sets the confirm button's visibility from the
     * type again.
     */
    public void setBookButtonVisible(boolean visible) { show(confirmButton, visible); }

    /** Height the buttons take above the bottom of the map. */
    public int getBottomHeight() { return layout.getVisibility() == View.VISIBLE ? layout.getHeight() : 0; }

    /**
     * An expanded state hides the whole button layout, which also makes getBottomHeight() return
     * 0.
     */
    public void setExpanded(boolean expanded) { setVisible(!expanded); }

    // --- enabling ---

    public void setEnabled(boolean enabled) { setButtonsEnabled(enabled); }

    public void setButtonsEnabled(boolean enabled) {
        // For example, after lockBottomButtons(), setButtonsEnabled(true) returns here and all
        // three buttons stay disabled.
        if (locked && enabled) return;
        pickupButton.setEnabled(enabled);
        dropoffButton.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
    }

    public void disableButtons() { setButtonsEnabled(false); }
    public void disableBottomButtons() { setButtonsEnabled(false); }

    /** Locked buttons stay disabled until reset (a booking is on its way). */
    public void lockBottomButtons() {
        setButtonsEnabled(false);
        locked = true;
    }

    /**
     * Applies the same lock rule to the confirm button alone; the pickup and drop-off setters
     * below do not check the lock, so they change their button even while it is set.
     */
    public void setConfirmEnabled(boolean enabled) { if (!locked || !enabled) confirmButton.setEnabled(enabled); }
    public void setPickupEnabled(boolean enabled) { pickupButton.setEnabled(enabled); }
    public void setPickUpEnabled(boolean enabled) { pickupButton.setEnabled(enabled); }
    public boolean isPickupEnabled() { return pickupButton.isEnabled(); }
    public void setDropOffEnabled(boolean enabled) { dropoffButton.setEnabled(enabled); }
    public void setDropoffButtonsEnabled(boolean enabled) { dropoffButton.setEnabled(enabled); }
    public void setPickupClickable(boolean clickable) { pickupButton.setClickable(clickable); }
    public void setPickupButtonClickable(boolean clickable) { pickupButton.setClickable(clickable); }

    public void setPickupDropoffButtonsClickable(boolean clickable) {
        pickupButton.setClickable(clickable);
        dropoffButton.setClickable(clickable);
    }

    /**
     * Changes clickability, not the enabled state, so the confirm button keeps its enabled look
     * while it ignores clicks.
     */
    public void setProposalClicksEnabled(boolean enabled) { confirmButton.setClickable(enabled); }

    // --- the proposal button ---

    public void setButtonText(String text) { confirmText = text; confirmButton.setText(text); }

    /** The proposal style's button drawable (ProposalButtonStyle.getIconRes) is the button's background. */
    public void setButtonIcon(int iconRes) { confirmButton.setBackgroundResource(iconRes); }

    /** The proposal style's text colour. */
    public void setButtonColor(int color) { confirmButton.setTextColor(color); }

    /** The confirm button reads "text · price". */
    public void showPrice(String price) { confirmButton.setText(confirmText != null ? confirmText + " · " + price : price); }

    /**
     * Puts back the text from setButtonText(); if none was set, the button's text becomes null.
     */
    public void hidePrice() { confirmButton.setText(confirmText); }

    public void updateProposalButton() { setButtonType(ButtonType.CONFIRM); }

    /** Shows the selected proposal again (back from another screen). */
    public void restoreProposal(ProposalEntry proposal) {
        // A null proposal leaves the supplier and the shown button as they are.
        if (proposal != null) {
            rideSupplier = proposal.getRideSupplier();
            setButtonType(ButtonType.CONFIRM);
        }
    }

    /** A prebooked schedule shows on the confirm button as its date. */
    public void showSchedule(RideSchedule schedule) {
        // With no schedule or no date, the content description is left unchanged.
        if (schedule != null && schedule.getScheduledDate() != null) {
            confirmButton.setContentDescription(schedule.getScheduledDate().toString());
        }
    }

    public void setRideSupplier(RideSupplier supplier) { rideSupplier = supplier; }
    public void setScreenName(String screenName) { this.screenName = screenName; }

    // --- the flow ---

    public void setState(State state) { this.state = state; }

    /**
     * Whatever value is passed, both the flow state and state become BOOKED.
     */
    public void setBookingState(BookingState bookingState) {
        rideFlowState = RideFlowState.BOOKED;
        state = State.BOOKED;
    }

    public void setBookingStatus(BookingStatus status) { setBookingState(BookingState.BOOKED); }

    public RideFlowState getRideFlowState() { return rideFlowState; }
    public RideMode getRideMode() { return rideMode; }

    /** With the map still moving the buttons wait; zoom and bearing are kept for the camera. */
    public void updateState(boolean enabled, float zoom, float bearing) { setButtonsEnabled(enabled); }

    /**
     * May stay null; reset() hides this view only when it has been set.
     */
    public void setProgressView(View progressView) { this.progressView = progressView; }

    public void setPickupAddress(String address) { pickupAddress = address; }
    public void setDropoffAddress(String address) { dropoffAddress = address; }
    /**
     * These write the same fields as the address setters above, so the last call of either kind
     * wins.
     */
    public void setPickupInfo(String info) { pickupAddress = info; }
    public void setDropoffInfo(String info) { dropoffAddress = info; }

    public void clearAddresses() {
        pickupAddress = null;
        dropoffAddress = null;
    }

    public void resetPickupButton() {
        // Sets both enabled and clickable directly without checking the lock.
        pickupButton.setEnabled(true);
        pickupButton.setClickable(true);
    }

    /** Back to the first step: set pickup. */
    public void reset() {
        // The lock is cleared first so the setButtonsEnabled(true) call below is not ignored.
        locked = false;
        state = State.IDLE;
        rideMode = RideMode.PU_DO;
        rideFlowState = RideFlowState.PU_DO;
        selection = Selection.PICKUP;
        // Restores the confirm text without a price before the pickup button is shown again.
        hidePrice();
        setButtonType(ButtonType.PICKUP);
        setButtonsEnabled(true);
        if (progressView != null) progressView.setVisibility(View.GONE);
    }

    public void resetState() { reset(); }

    private static void show(View view, boolean visible) {
        // Null views are skipped, so the side views and the layout's helpers may be absent.
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonState(ButtonState state) {
        // NO_BUTTON and a null state both map to NO_BUTTON, since neither equals DROPOFF or
        // PICKUP.
        setButtonType(state == ButtonState.DROPOFF ? ButtonType.DROPOFF
                : state == ButtonState.PICKUP ? ButtonType.PICKUP : ButtonType.NO_BUTTON);
    }
}
