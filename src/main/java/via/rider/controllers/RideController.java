/*
 * Binds an accepted ride to its sheet view and turns the sheet's button taps into bus events
 * through postEvent, so a tap never changes the controller by itself. bind stores the ride,
 * supplier, flags and QR code, takes the street view position and address from the pickup's
 * location and the passenger count from the ride, then makes the sheet visible. Visibility is read
 * from the view and applied to the support centre view along with it, while the sheet state,
 * passenger count and message are kept in fields. reset hides and collapses the sheet, clears the
 * ride, supplier, id, proposal, QR code and street view pickup, and sets the count back to one.
 */
package via.rider.controllers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import via.rider.components.map.AcceptedProposalView;
import via.rider.eventbus.event.BoardRideClickedEvent;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.PassengersCountEvent;
import via.rider.eventbus.event.RideSupplierEvent;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.listeners.ResultCallback;
import via.rider.managers.PlusOneManager;
import via.rider.util.Logger;
import viavan.rider.R;

/**
 * The accepted ride's sheet: the ride it shows (driver, van, pickup), its street view of the
 * pickup, the QR boarding scan, the passengers and the sheet's state (3 expanded, 4 collapsed).
 */
public class RideController extends BasePresenter<AcceptedProposalView> {
    public static final Logger LOG = Logger.forClass(RideController.class);
    private static final int STATE_EXPANDED = 3;
    private static final int STATE_COLLAPSED = 4;

    Long rideId;
    Activity activity;
    /**
     * Every call to setBottomSheetState sets this back to "click"; nothing else in this class
     * writes it.
     */
    String interactionType = "click";
    /**
     * bind sets this and streetViewAddress only when the pickup's location chain down to its
     * LatLng is present, and reset clears both; a bind without one keeps the earlier values.
     */
    LatLng streetViewPosition;
    float streetViewHeading;
    float streetViewPitch;
    float streetViewZoom;
    String streetViewAddress;
    String streetViewTitle;
    String streetViewSubtitle;
    String streetViewImageUrl;

    /**
     * May be null; setVisible checks for that, but getSupportCenterView and getRightButton return
     * it as it is.
     */
    private final View supportCenterView;
    private RideInfo rideInfo;
    private RideSupplier rideSupplier;
    private Proposal proposal;
    /**
     * A non-null code marks a QR ride, and scanning can only be turned on while it is set.
     */
    private Integer qrCode;
    private boolean qrScanEnabled;
    private boolean showMaskedPhone;
    private boolean wav;
    private boolean etaByAlgorithm;
    private ResultCallback<ResultCallback<Boolean>> cameraPermission;
    /**
     * Changed only by setBottomSheetState (and collapse through it) and by resetViews.
     */
    private int sheetState = STATE_COLLAPSED;
    /**
     * Starts at one, and the constructor writes that count into the label.
     */
    private int passengerCount = 1;
    private boolean passengerCountUpdated;
    private String message;

    public RideController(AcceptedProposalView view, View supportCenterView) {
        super(view);
        this.supportCenterView = supportCenterView;
        // Each listener only posts an event; the shown state changes only when other code calls
        // back into this controller.
        view.findViewById(R.id.btnAcceptedCancel).setOnClickListener(v -> postEvent(new CancelAcceptedProposalEvent()));
        view.findViewById(R.id.btnAcceptedBoard).setOnClickListener(v -> postEvent(new BoardRideClickedEvent()));
        view.findViewById(R.id.btnAcceptedAskDriverToCall).setOnClickListener(v -> postEvent(new CallDriverEvent()));
        // rideSupplier is read at tap time, so the event carries the supplier of the latest bind,
        // or null before any bind or after reset.
        view.findViewById(R.id.btnAcceptedCallDriver).setOnClickListener(v -> postEvent(new RideSupplierEvent(rideSupplier)));
        view.findViewById(R.id.btnAcceptedFewerPassengers).setOnClickListener(v -> {
            // Never asks for fewer than one passenger: at 1 nothing is posted, at 3 the event
            // carries (3, 2). The label stays the same until setPassengerCount is called.
            if (passengerCount > 1) {
                postEvent(new PassengersCountEvent(passengerCount, passengerCount - 1));
            }
        });
        // This side has no upper limit here: at 3 the event carries (3, 4).
        view.findViewById(R.id.btnAcceptedMorePassengers).setOnClickListener(v -> postEvent(new PassengersCountEvent(passengerCount, passengerCount + 1)));
        setPassengerCount(passengerCount);
    }

    /** Shows the accepted ride, with the passengers it is booked for. */
    public void bind(RideInfo rideInfo, RideSupplier rideSupplier, Activity activity, Long rideId, boolean showMaskedPhone,
                     boolean wav, Boolean etaByAlgorithm, Integer qrCode, ResultCallback<ResultCallback<Boolean>> cameraPermission) {
        this.rideInfo = rideInfo;
        this.rideSupplier = rideSupplier;
        this.activity = activity;
        this.rideId = rideId;
        this.showMaskedPhone = showMaskedPhone;
        this.wav = wav;
        // A null Boolean counts as false.
        this.etaByAlgorithm = Boolean.TRUE.equals(etaByAlgorithm);
        this.qrCode = qrCode;
        this.cameraPermission = cameraPermission;
        // Scanning is on exactly when the ride comes with a QR code.
        qrScanEnabled = qrCode != null;
        if (rideInfo != null && rideInfo.getPickup() != null && rideInfo.getPickup().getLocation() != null
                && rideInfo.getPickup().getLocation().getLatlng() != null) {
            streetViewPosition = rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng();
            streetViewAddress = rideInfo.getPickup().getLocation().getDescription();
        }
        // A ride without a passenger count keeps the count shown before.
        if (rideInfo != null && rideInfo.getPassengersCount() != null) {
            setPassengerCount(rideInfo.getPassengersCount());
        }
        // The fields are all set before the sheet is shown.
        show();
    }

    /** The ride id as text; "null" before a ride is bound. */
    public String getRideId() {
        return String.valueOf(rideId);
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    /** The pickup's ETA text; null without a ride. */
    public String getPickupEtaMessage() {
        return rideInfo != null && rideInfo.getPickup() != null ? rideInfo.getPickup().getEtaDescription() : null;
    }

    /** A ride is bound and its pickup is still ahead. */
    public boolean isPickupInProgress() {
        // Visibility comes from the view, so a hidden sheet with a bound ride gives false.
        return rideInfo != null && isVisible();
    }

    public boolean isVanInfoShown() {
        return rideInfo != null && rideInfo.getVanInfo() != null && isVisible();
    }

    /** Whether the accepted ride has a van on its way (the ETA clock is shown then). */
    public boolean getAcceptedRide() {
        return rideInfo != null && rideInfo.getVanId() != null;
    }

    public void setProposal(Proposal proposal) {
        this.proposal = proposal;
    }

    public void setQrScanEnabled(boolean enabled) {
        // Turning scanning on is ignored without a QR code; after reset, setQrScanEnabled(true)
        // leaves it false.
        qrScanEnabled = enabled && qrCode != null;
    }

    public void showMessage(String message) {
        this.message = message;
    }

    /** A message blocks the sheet's actions until the ride is reset. */
    public boolean isBlocked() {
        // A null message and an empty one both leave the sheet unblocked.
        return !TextUtils.isEmpty(message);
    }

    public void setPassengerCount(int count) {
        // The plural resource gets the count both to choose the plural form and as the number
        // formatted into the text.
        passengerCount = count;
        ((TextView) getView().findViewById(R.id.tvAcceptedPassengers)).setText(getContext().getResources().getQuantityString(R.plurals.accepted_proposal_passengers, count, count));
    }

    public void updatePassengers(List<PlusOneType> passengers) {
        // A count of zero or less leaves the shown count as it is, so an empty list never clears
        // it.
        int count = PlusOneManager.countPassengers(passengers);
        if (count > 0) {
            setPassengerCount(count);
        }
    }

    public void setPassengerCountUpdated(boolean updated) {
        passengerCountUpdated = updated;
    }

    public int getState() {
        return sheetState;
    }

    public boolean isExpanded() {
        return sheetState == STATE_EXPANDED;
    }

    public void collapse() {
        setBottomSheetState(STATE_COLLAPSED, null);
    }

    /** Moves the sheet to the state, then runs the follow-up (if any). */
    public void setBottomSheetState(int state, Runnable then) {
        // The state is stored before the follow-up runs, and the follow-up runs at once on this
        // thread.
        sheetState = state;
        interactionType = "click";
        if (then != null) {
            then.run();
        }
    }

    public View getCancelView() {
        return getView().findViewById(R.id.btnAcceptedCancel);
    }

    public View getSupportCenterView() {
        return supportCenterView;
    }

    /**
     * Left is the cancel button and right is the support centre view.
     */
    public View getLeftButton() {
        return getCancelView();
    }

    public View getRightButton() {
        return supportCenterView;
    }

    public void show() {
        setVisible(true);
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden sheet takes up no layout space.
        getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        if (supportCenterView != null) {
            supportCenterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isVisible() {
        return getView().getVisibility() == View.VISIBLE;
    }

    public void hideViews(boolean hide) {
        setVisible(!hide);
    }

    public void hideAcceptedProposal() {
        setVisible(false);
        // Hides first, then collapses through setBottomSheetState, which also sets interactionType
        // back to "click".
        collapse();
    }

    public void resetViews() {
        message = null;
        // Sets the state directly, so unlike collapse this leaves interactionType as it is.
        sheetState = STATE_COLLAPSED;
        passengerCountUpdated = false;
    }

    public void onRideCancelled() {
        reset();
    }

    /** Drops the ride. */
    public void reset() {
        // Hides and collapses the sheet before dropping the ride fields.
        hideAcceptedProposal();
        resetViews();
        rideInfo = null;
        rideSupplier = null;
        rideId = null;
        proposal = null;
        qrCode = null;
        qrScanEnabled = false;
        // Writes the default count back into the label as well as the field.
        setPassengerCount(1);
        streetViewPosition = null;
        streetViewAddress = null;
    }

    /** The accepted ride shows its van (rather than the driver) in the picture. */
    public boolean hasVanImage() {
        return rideInfo != null && rideInfo.getVanInfo() != null;
    }

    /** The ride is boarded by scanning a QR code. */
    public boolean isQrRide() {
        return qrCode != null;
    }

    /** Applies a change the rider was asked about on the sheet: a passenger list updates the passengers. */
    @SuppressWarnings("unchecked")
    public void handleEvent(Object payload) {
        // Other payloads are ignored. The cast does not check the list's elements;
        // updatePassengers hands them to PlusOneManager as they are.
        if (payload instanceof List) {
            updatePassengers((List<PlusOneType>) payload);
        }
    }
}
