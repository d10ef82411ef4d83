package via.rider.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;
import java.util.List;

import core.data.analytics.api.domain.InteractionType;
import via.rider.ViaRiderApplication;
import via.rider.analytics.screen.ScreenName;
import via.rider.components.DialogCallback;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.bottomsheet.BottomSheetContent;
import via.rider.components.map.SupportMenuView;
import via.rider.controllers.BookingController;
import via.rider.controllers.PassengerSelectionController;
import via.rider.controllers.RideController;
import via.rider.dialog.CallDriverDialog;
import via.rider.dialog.ProposalDialog;
import via.rider.dialog.VoucherAnnouncementDialog;
import via.rider.eventbus.event.AcceptProposalFailedEvent;
import via.rider.eventbus.event.ChangePassengersEvent;
import via.rider.eventbus.event.VoucherCodeErrorEvent;
import via.rider.fragments.MapPreparationListener;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.LocationModel;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.proposal.ButtonAction;
import via.rider.frontend.entity.proposal.EmailVerificationAnnouncement;
import via.rider.frontend.entity.proposal.ProposalType;
import via.rider.frontend.entity.proposal.RideSupplier;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.menu.MenuEntry;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError;
import via.rider.frontend.error.DoubleBookingError;
import via.rider.frontend.error.ProposalAcceptanceRefused;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.VoucherCodeError;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.PopupRequest;
import via.rider.frontend.geoapi.GeocodeRequest2;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.AccountResponse2;
import via.rider.frontend.response.ActionsList;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PassengerCountResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.BookingListener;
import via.rider.interfaces.GeocodeCallback;
import via.rider.interfaces.MapTouchListener;
import via.rider.listeners.RouteListener;
import via.rider.logic.FeatureFlags;
import via.rider.logic.RidePassengerController;
import via.rider.model.FailureInvestigation;
import via.rider.model.MarkerType;
import via.rider.model.MenuItemType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.SavedPlace;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;
import via.rider.util.AppInboxBadgeHelper;
import via.rider.util.CollectionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailSender;
import via.rider.util.ErrorAnnouncementHandler;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.PermissionHelper;
import via.rider.util.SafeCall;
import viavan.rider.R;

public class MapActivity extends AddressSearchActivity implements MapTouchListener, MapPreparationListener,
        ApiAvailableTask, RouteListener, BookingListener {

    protected static final Logger log = Logger.create(MapActivity.class);
    /**
     * volatile makes a write from one thread visible to reads from others without locking.
     */
    public volatile static boolean active = false;

    protected View contentView;

    GenericBottomSheetView bottomSheetView;
    protected PricingBreakdownRepository pricingBreakdownRepository;

    protected BookingController bookingController;
    protected PassengerSelectionController passengerSelectionController;
    private RidePassengerController passengersController;
    protected RideController rideController;
    protected RideProposalRepository rideProposalRepository;

    private ZoomTrackingRepository zoomTrackingRepository;
    private EmailVerificationRepository emailVerificationRepository;

    private RecentExpenseCodeRepository recentExpenseCodeRepository;

    private Optional<EmailVerificationAnnouncement> clearDestinationAddress = Optional.empty();

    ProposalDialog announcementDialog;

    protected boolean destinationButtonsClickable = false;

    public boolean autoFollowEnabled = true;

    MarkerType activeLocationType = MarkerType.PICKUP;

    /**
     * "N/A" means no favorite and is restored whenever a lookup finds none.
     */
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";

    protected LocationType activeRoute = null;
    protected boolean bookingInProgress = false;

    protected boolean cancelProposalShown = false;

    private boolean bubbleContainsUser = false;

    protected boolean forceSearch = false;

    private String cachedText;

    protected interface ActionCallback {
        void onConfirm();

        void onNegative();
    }

    class ApiErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Rethrowing the error dispatches on its runtime type. The first catch that matches
            // wins, so an AuthError goes to the auth handler and never reaches the generic dialog.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (APIError apiError) {
                MapActivity.this.showErrorDialog(apiError, new ApiErrorRetryListener(this));
            }
        }
    }

    class RideFeedbackDetailsResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            // The progress dialog is dismissed only while the activity is not finishing and the
            // dialog is showing.
            if (!MapActivity.this.isFinishing() && MapActivity.this.feedbackProgressDialog != null
                    && MapActivity.this.feedbackProgressDialog.isShowing()) {
                MapActivity.this.feedbackProgressDialog.dismiss();
            }
            // Null or empty feedback text reloads the session data instead of showing a dialog.
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showMessageDialog(MapActivity.this, response.getFeedbackText(),
                        new FeedbackTextDialogListener(this));
            } else {
                MapActivity.this.loadSessionData(new FailureInvestigation(RideFeedbackDetailsResponseListener.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            // The received hook runs before processing, and forceHeartbeatUpdate is read when the
            // response arrives, not when the request was sent.
            MapActivity.this.onHeartbeatReceived(response);
            MapActivity activity = MapActivity.this;
            activity.processHeartbeat(response, activity.forceHeartbeatUpdate);
        }
    }

    public interface Action2 {
        /**
         * The only method to implement.
         */
        void method();
    }

    class BookingErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            MapActivity.log.debug("BOOK_FLOW, Enable top view clicks 19");
            MapActivity.this.enableTopViewClicks();
            MapActivity activity = MapActivity.this;
            activity.dropoffLocation = null;
            try {
                // Same type dispatch as in ApiErrorListener. Top view clicks and the dropoff
                // location are reset above for every error type, before dispatch.
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(activity, authError);
            } catch (TException tException) {
                // A TException with an empty message neither dismisses the booking progress nor
                // shows a dialog.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    MapActivity.this.dismissBookingProgress();
                    MapActivity.this.showErrorDialog((Throwable) tException, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                // Any other API error gets the generic booking error with no title or message of
                // its own.
                activity.showBookingError(null, null);
            }
        }
    }

    private Runnable heartbeatRunnable2 = new HeartbeatRunnable(this);
    Handler handler2;

    protected List<View> overlayViews;
    protected DialogCallback cancelProposalDialog;
    protected CallDriverDialog callPermissionDialog;

    private void updateFavoriteLabel(LatLng position, MarkerType origin) {
        SavedPlace favorite = FavoritesAddressRepository.getInstance().getFavorite(position.latitude,
                position.longitude);
        // Only pickup and dropoff markers update a label; any other type is ignored. With no
        // favorite at the position, or one with an empty name, the label is "N/A".
        if (origin == MarkerType.PICKUP) {
            originFavoriteLabel = favorite != null && !TextUtils.isEmpty(favorite.getName())
                    ? favorite.getName() : "N/A";
            log.debug("CHECK_MPARTICLE, origin fav label = " + originFavoriteLabel);
        } else if (origin == MarkerType.DROPOFF) {
            destinationFavoriteLabel = favorite != null && !TextUtils.isEmpty(favorite.getName())
                    ? favorite.getName() : "N/A";
            log.debug("CHECK_MPARTICLE, destination fav label = " + destinationFavoriteLabel);
        }
    }

    protected ProposalType proposalType;
    protected Long proposalId;
    protected LocationModel dropoffLocation;

    private boolean isLocationAccurate(Location location, int desiredAccuracy) {
        // A null location counts as inaccurate. Location.getAccuracy() is a radius in meters, and
        // the limit is inclusive: accuracy 20 with desiredAccuracy 20 passes, 20.5 fails.
        return location != null && location.getAccuracy() <= desiredAccuracy;
    }

    private void loadSessionData(@NonNull FailureInvestigation failureInvestigation) {
        loadSessionData(failureInvestigation, null);
    }

    private void loadSessionData(@NonNull FailureInvestigation failureInvestigation, @Nullable ResponseListener<AccountResponse2> responseListener) {
         new AccountRequest(getCredentials(),
                getCityId(), getRiderId(),false, accountResponse -> { ViaRiderApplication.getInstance().getSettingsManager().setAccountResponse(accountResponse);
             ViaRiderApplication.getInstance().getEventBus().post(accountResponse);
             // The listener is optional. On success it receives the account after it is stored in
             // settings and posted on the event bus.
             if (responseListener != null) {
                 responseListener.onResponse(accountResponse);
             }
         }, apiError -> {
            getErrorTracker().trackAccountError(apiError);
         bookingController.onAccountError(apiError);
         // On error the listener gets null instead, after the error is tracked and passed to the
         // booking controller, so listeners must handle a null account.
         if (responseListener != null) {
             responseListener.onResponse(null);
         }
        }).setFailureInvestigation(failureInvestigation).send();

    }

    private void geocodeAddress(String address, GeocodeCallback callback) {
        new GeocodeRequest2(address, getString(R.string.string_google_maps_api_key))
                .createRequest(new MapSuccessCallback(this, callback),
                        new MapErrorCallback(this, callback)).send();
    }

    // This method is used to clear the EditText Dropoff Focus whenever the user taps the map screen
    @Override
    public void onMapTouch() {
        if (getSearchBar() != null) {
            // On a map touch, a focused dropoff field loses focus, autocomplete collapses and the
            // pickup search restarts, except when bubbleContainsUser is set.
            if (isDropoffFocused() && !bubbleContainsUser) {
                getSearchBar().clearFocus(this);
                log.debug("AUTOCOMPLETE_ZOOM, onMapTouch");
                getAutocompleteController().setExpanded(false);
                startPickupSearch();
            }
            // bubbleContainsUser is consumed by one touch, so it holds off the reset only once.
            if (bubbleContainsUser) {
                bubbleContainsUser = false;
            }
        }
    }

    private void handleDeeplink(@NonNull ProposalDeeplink deeplink) {
        // A coordinate takes precedence over an address. An address is geocoded asynchronously and
        // its callback continues the flow; with neither, the last known location becomes the
        // dropoff.
        if (deeplink.getLatLng() != null) {
            setDeeplinkDropoff2(deeplink);
        } else if (!TextUtils.isEmpty(deeplink.getAddress())) {
            geocodeAddress(deeplink.getAddress(), new DeeplinkLocationCallback(this, deeplink));
        } else {
            deeplink.setLatLng(LocationUtils.toLatLng(getLastLocation()));
            setDeeplinkDropoff2(deeplink);
        }
    }

    /**
     * Shows the announcement dialog unless one is already showing.
     */
    private void showAnnouncementDialog(EmailVerificationAnnouncement announcement) {
        Dialog dialog = announcementDialog;
        // && binds tighter than ||, so this returns when a dialog is already showing or when the
        // activity is finishing.
        if (dialog != null && dialog.isShowing() || isFinishing()) {
            return;
        }
        announcementDialog = new ProposalDialog(this, announcement, new AnnouncementDialogListener(this));
        // The dialog cannot be dismissed by back or an outside touch.
        announcementDialog.setCancelable(false);
        if (!isFinishing()) {
            announcementDialog.show();
        }
    }

    public boolean isManualWhitelistSelected(LocationModel origin) {
        return origin != null && origin.isManualWhitelistSelection();
    }

    protected void fetchPricingPopup(Credentials credentials, String showMethod, ActionCallback callback, boolean doDismissErrorDialogFlow) {
        if (NetworkUtils.isNetworkConnected(this)) {
            showProgressLayout2();
            new PopupRequest(credentials,
                    getCityId(), getRiderId(),
                    popupResponse -> {
                        // A popup is shown only when the message and show method are both
                        // non-empty and the show method equals the one requested. Anything else,
                        // and any request error, continues through callback.onNegative().
                        if (!TextUtils.isEmpty(popupResponse.getPopupMessage())
                                && !TextUtils.isEmpty(popupResponse.getShowMethod())
                                && popupResponse.getShowMethod().equals(showMethod)) {
                            // Only a "post_book" popup with doDismissErrorDialogFlow set uses
                            // showPopupDialog; every other match gets the confirm/cancel pricing
                            // dialog. Either way the result is kept in cancelProposalDialog.
                            cancelProposalDialog = (popupResponse.getShowMethod().equals("post_book")
                                    && doDismissErrorDialogFlow)
                                    ? showPopupDialog(popupResponse, callback) : buildPricingDialog(popupResponse, callback);

                        } else {
                            // in case the response is empty, proceed the flow without a popup
                            callback.onNegative();
                        }
                    }, apiError -> callback.onNegative()).send();
        } else {
            // Offline, the callback is never called. Tapping the dialog returns to a state with no
            // proposal: the pickup button is re-enabled and reset, proposal id and type are
            // cleared, proposals are dropped and both booking flags are cleared.
            DialogUtils.showNoConnectionRetryDialog(this, (dialog, which) -> {
                log.debug("BOOK_FLOW, getPricingPopup (no connection), setPickupButtonClickable = true");
                getBottomButtonsController().setPickupButtonClickable(true);
                this.proposalId = null;
                this.proposalType = null;
                getBottomButtonsController().resetPickupButton();
                rideController.clearProposals();
                bookingInProgress = false;
                cancelProposalShown = false;
                showRideSheetIfNotRiding();
            });
        }
    }


    private void requestCallPermission(final String number, RideSupplier supplier) {
        // Without the CALL_PHONE permission the call waits on a non-cancelable dialog, which dials
        // the number it returns with the same supplier.
        if (PermissionHelper.hasPermission(this, "android.permission.CALL_PHONE")) {
            callDriverNumber(number, supplier);
        } else {
            callPermissionDialog = new CallDriverDialog(this, number, supplier, phone -> callDriverNumber(phone, supplier));
            callPermissionDialog.setCancelable(false);
            if(!isFinishing()) {
                callPermissionDialog.show();
            }
        }
    }

    public void setupSupportMenu(@NonNull SupportMenuView supportMenuView, @Nullable ActionsList actionsList) {
        // Impressions are tracked only when an action list exists, and a null list shows the
        // fallback. In both cases the sheet is made hideable with the state listener.
        if (actionsList != null) {
            supportMenuView.setActions(actionsList, supportAction -> {
                        log.debug("SupportCenter: support action item click");
                        handleSupportAction(supportAction);
                        trackSupportEvent("live_support_menu_click",
                                new SupportActionParams(this, supportAction, actionsList));
                    }).setEmptyState(false);
            trackSupportEvent("live_support_menu_impression", new ActionsListEventMap(this, actionsList));
        } else {
            supportMenuView.showFallback(true, new NoSupportActionsListener(this));
        }
        bottomSheetView.setHideable(true)
            .setStateListener(new SupportSheetStateListener(this));
    }

    private DialogCallback buildPricingDialog(PopupResponse response, ActionCallback callback) {
         return DialogUtils.showDialog(this,
                 response.getPopupHeader(),
                 response.getPopupMessage(),
                 getString(R.string.confirm), new PricingConfirmListener(this, callback),
                 getString(R.string.cancel_ride), new PricingCancelListener(this, callback), false);

    }

    private void confirmPassengers(@Nullable List<PlusOneType> passengerPlusOnes,
                                   @Nullable List<PlusOneType> passengerTags) {
        log.debug("ChangePassengers: confirmation button click");
        List<PlusOneType> savedPlusOnes = passengersController.getSelectedPlusOnes();
        // A non-empty saved plus-one selection replaces the passengerTags argument, so the tags
        // passed in are used only when nothing was saved.
        if (!CollectionUtils.isCollectionEmpty(savedPlusOnes)) {
            passengerTags = savedPlusOnes;
        }
        // The event takes the tags first and the plus-ones second, and goes out before the
        // plus-ones are stored in either controller.
        onChangePassengersConfirm(new ChangePassengersEvent(
                RidePassengerController.describe(passengerTags),
                RidePassengerController.describe(passengerPlusOnes),
                passengerTags,
                passengerPlusOnes)
        );
        passengerSelectionController.setPlusOnes(passengerPlusOnes);
        passengersController.saveSelectedPlusOnes(passengerPlusOnes);
        bottomSheetView.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onMenuItemClick(MenuItemType type, @Nullable MenuEntry menuEntry) {
        // Only these menu items need the network. Offline they show the no-connection dialog and
        // do nothing else, while every other item still runs offline.
        if (!NetworkUtils.isNetworkConnected(this)
                && (type == MenuItemType.EDIT_PROFILE || type == MenuItemType.RIDE_CREDIT
                || type == MenuItemType.BILLING || type == MenuItemType.VIAPASS
                || type == MenuItemType.SCHEDULED_RIDES || type.equals(MenuItemType.FEEDBACK))) {
            DialogUtils.showNoConnectionDialog(MapActivity.this);
        } else {
            switch (type) {
                case EDIT_PROFILE:
                    Analytics.logEvent("Clicked on Edit Profile");
                    startSlideActivityForResult(new Intent(this, ProfileActivity.class), 3124);
                    break;
                case FAVORITES:
                    Analytics.logEvent("Clicked on Favorites");
                    openFavorites();
                    break;
                case PROMO_CODES:
                    // Request code 7 is also used when the voucher error dialog opens promo codes,
                    // so both results return with the same code.
                    startSlideActivityForResult(new Intent(this, PromoCodesActivity.class), 7);
                    break;
                case SHARE:
                    Analytics.logEvent("Clicked on Share");
                    openShareScreen();
                    break;
                case FREE_RIDES:
                    Analytics.logEvent("Clicked on Free Rides");
                    openShareScreen();
                    break;
                case RIDE_CREDIT:
                    Analytics.logEvent("Clicked on Ride Credit");
                    startBuyRidesActivity(null);
                    break;
                case VIAPASS:
                    Analytics.logEvent("Clicked on ViaPass");
                    startViaPassActivity(null);
                    break;
                case BILLING:
                    if (FeatureFlags.Billing.isEnabled()) {
                        Analytics.logEvent("Clicked on Billing");
                        // Corporate and sponsored riders go to the credit card screen; everyone
                        // else gets the payment methods screen for the current account's persona.
                        // With the billing flag off, nothing happens.
                        if (AccountUtils.isCorporateRider() || AccountUtils.isSponsoredRider()) {
                            startSlideActivity(new Intent(MapActivity.this, EditCreditCardActivity.class));
                        } else {
                            Analytics.logInteraction(InteractionType.TAP, "ADD_PAYMENT_METHOD");
                            Intent intent = new Intent(MapActivity.this, EditPaymentMethodsActivity.class);
                            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN",
                                    ScreenName.Billing);
                            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID",
                                    AccountUtils.getCurrentAccount().getPersonaId());
                            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
                                    ViaRiderApplication.getInstance().getSettingsManager().getUserProfile());
                            MapActivity.this.startSlideActivityForResult(intent, 14);
                        }
                    }
                    break;
                case RIDE_HISTORY:
                    Analytics.logEvent("Clicked on History");
                    Intent intent = new Intent(this, HistoryActivity.class);
                    // Reorder-to-front brings an existing history activity forward instead of
                    // stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startSlideActivity(intent);
                    break;
                case INBOX:
                    int unreadCount = AppInboxBadgeHelper.countUnreadInboxMessages();
                    Analytics.logEventWithAttributes(
                            "notification_center_menu_click", MParticle.EventType.Navigation,
                            new InboxEventAttributes(this, unreadCount));
                    log.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_CLICKED = " + unreadCount);
                    startSlideActivity(new Intent(this, InboxActivity.class));
                    break;
                case SCHEDULED_RIDES:
                    openNextJourneys(null, null, null, null, "menu");
                    break;
                case FEEDBACK:
                    requestShareConfiguration();
                    break;
                case HELP_CENTER:
                // Both items open the same support center.
                case CONTACT_US:
                    openSupportCenter((View) null, "menu", true);
                    break;
                case EXTERNAL_APP_LINK:
                    // SafeCall turns a null menuEntry or missing action data into null, and a null
                    // or empty package name falls back to the one in the string resources.
                    String packageName = SafeCall.getOrNull(() -> menuEntry.getActionData().getPackageName());
                    // Launch the external app by package name, falling back to the one defined in strings
                    EmailSender.open(MapActivity.this, TextUtils.isEmpty(packageName)
                            ? getString(R.string.action_external_app_packagename) : packageName, null);
                    break;
                case URL:
                    if (menuEntry != null) {
                        EmailSender.open(MapActivity.this, null, menuEntry.getActionData().getUrl());
                    } else {
                        log.error("URL menu item is null");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showBottomSheet(@NonNull BottomSheetContent sheetContent,
                                 @NonNull PassengerCountResponse response) {
        // A positive peek height shows the fade, skips only the hidden state and opens from hidden
        // to collapsed. Zero or less hides the fade, also skips collapsed and opens from collapsed
        // to expanded.
        int peekHeight = sheetContent.getPeekHeight();
        if (peekHeight > 0) {
            bottomSheetView.showFade(
                    getResources().getDimensionPixelSize(R.dimen.button_padding),
                    getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height),
                    R.drawable.bottomsheet_white_fade);
        } else {
            bottomSheetView.hideFade();
        }

        bottomSheetView
                .setSkipStates(peekHeight > 0 ? new int[]{BottomSheetBehavior.STATE_HIDDEN} :
                        new int[]{BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED})
                .setDimBackground(true)
                .setHideable(true)
                .setCancelableOnTouchOutside(false)
                .setFitToContents(true)
                .setContent(sheetContent, null,
                        peekHeight,false,
                        peekHeight > 0 ? BottomSheetBehavior.STATE_HIDDEN : BottomSheetBehavior.STATE_COLLAPSED,
                        peekHeight > 0 ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED,
                        false)
                .setDimBackground(false)
                .setStateListener(new BottomSheetStateCallback(this, sheetContent, response))
                .show();
    }


    public void setPopupContent(int title, int iconHash, int color) {
        getBottomButtonsController().setButtonText(getString(title));
        getBottomButtonsController().setButtonIcon(iconHash);
        // Title and color are resource ids resolved here; iconHash is passed on unchanged.
        getBottomButtonsController().setButtonColor(ContextCompat.getColor(this, color));
    }

    /**
     * Sends the accept proposal request. A pending proposal or a forced search opens the
     * search for driver screen first.
     *
     * @param proposalId       Proposal to accept
     * @param paymentInfo      payment details
     * @param ascHandler       what to do once the request succeeds
     */
    private void confirmAcceptProposal(@NonNull Credentials credentials,
                                       @NonNull Long proposalId,
                                       @NonNull RideSupplier rideSupplier,
                                       @Nullable PaymentInfo paymentInfo,
                                       @NonNull ResponseListener<AcceptProposalResponse> ascHandler) {

        // Any previously accepted proposal state is reset before a new acceptance starts.
        if (getAcceptedProposalController() != null) {
            getAcceptedProposalController().reset();
        }

        // Pending proposals and forced searches open the search-for-driver screen before the
        // accept request is sent, and bookingInProgress is cleared here rather than on success.
        // The proposalId field is refreshed through the repository and passed to that screen,
        // while the request below still sends the proposalId parameter.
        if (rideController.getCurrentProposalType().equals(ProposalType.PENDING) || forceSearch) {
            log.debug("confirmAcceptProposal opening SearchForDriverActivity");
            this.bookingInProgress = false;
            this.proposalId = rideProposalRepository.updateProposalId(this.proposalId);
            openSearchForDriverActivity(this.proposalId, rideSupplier, forceSearch,
                    !rideController.getProposal(this.proposalId).getProposalType().equals(ProposalType.PENDING), false, false);
        }

        new AcceptProposalRequest(
                credentials, getCityId(),
                proposalId, rideSupplier,
                getRiderId(),
                paymentInfo, getExpenseCodeMandatoryController().getExpenseCode(),
                getExpenseCodeMandatoryController().getExpenseReason(),
                ascHandler,
                apiError -> {
                    getErrorTracker().trackAcceptProposalError(apiError);
                    bookingInProgress = false;
                    hideProgressLayout2();

                    log.debug("OnAcceptProposalError: start single heartbeat");
                    // A zero delay still goes through the handler queue, so the single heartbeat
                    // runs after this callback returns rather than inline.
                    handler2.postDelayed(heartbeatRunnable2, 0L);

                    ViaRiderApplication.getInstance().getEventBus().post(new AcceptProposalFailedEvent());
                    // Error types are checked in this order and only the first match runs. Every
                    // branch runs after the shared steps above, which always clear
                    // bookingInProgress, hide the progress layout, schedule a heartbeat and post
                    // AcceptProposalFailedEvent.
                    if (apiError instanceof AuthError) {
                        log.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                        resetViewsState();
                        AuthErrorHandler.handle(this, (AuthError) apiError);
                    } else if (apiError instanceof ProposalAcceptanceRefused) {
                        log.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, ProposalAcceptanceRefused (FTTG): " + apiError.getMessage() + " AND there\u2019s only 1 proposal ");
                        DialogUtils.showDialog(this,
                                null, apiError.getMessage(),
                                getString(R.string.try_again), (dialog, which) -> onTryBookingAgainEvent(null),
                                getString(R.string.cancel), (dialog, which) -> {
                                    // Cancel clears the dropoff and re-enables proposal clicks so
                                    // the rider can choose again; try again hands off to
                                    // onTryBookingAgainEvent with no event.
                                    dropoffLocation = null;
                                    resetViewsState();
                                    showRideSheet();
                                    setProposalClicksEnabled(true);
                                }, false);
                    } else if (apiError instanceof CantProposalSmallVanWithCommuterBenefitsError) {
                        DialogUtils.showMessageDialog(MapActivity.this, apiError.getMessage(), (dialog, which) -> {
                            // check how many active proposals
                            if (rideController.getProposalCount() == 1) {
                                log.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, CantProposalSmallVanWithCommuterBenefitsError: " + apiError.getMessage());
                                resetViewsState();
                                showRideSheet();
                            } else {
                                setProposalClicksEnabled(true);
                            }
                        });
                    } else if (apiError instanceof DoubleBookingError) {
                        log.debug("BOOK_FLOW, DoubleBookingError");
                        showErrorDialog((Throwable) apiError, (DialogInterface.OnClickListener) null);
                    } else if (apiError instanceof VoucherCodeError) {
                        ViaRiderApplication.getInstance().getEventBus().post(new VoucherCodeErrorEvent());
                        // With no announcement, only VoucherCodeErrorEvent is posted and no dialog
                        // is shown.
                        if (apiError.getAnnouncement() != null) {
                            final VoucherAnnouncementDialog voucherAnnouncementDialog = new VoucherAnnouncementDialog(this, apiError.getAnnouncement(), buttonAction -> {
                                if (ButtonAction.OPEN_PROMO.equals(buttonAction)) {
                                    startSlideActivityForResult(new Intent(MapActivity.this, PromoCodesActivity.class), 7);
                                } else if (ButtonAction.OPEN_BILLING.equals(buttonAction)) {
                                    startSlideActivity(new Intent(MapActivity.this, EditCreditCardActivity.class));
                                }
                                showRideSheetIfNotRiding();
                            });
                            // Cancelling and dismissing both bring back the ride sheet.
                            voucherAnnouncementDialog.setOnCancelListener(dialog -> showRideSheet());
                            voucherAnnouncementDialog.setOnDismissListener(dialog -> showRideSheet());
                            voucherAnnouncementDialog.show();
                        }
                    } else {
                        log.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                        // The announcement handler gets the error first; the view reset and
                        // generic error dialog run only when it returns false.
                        if (!ErrorAnnouncementHandler.handleApiError(this, apiError, new ErrorCallback(this))) {
                            resetViewsState();
                            showErrorDialog(apiError, (dialog, which) -> showRideSheetIfNotRiding());
                        }
                    }

                }).setFailureInvestigation(new FailureInvestigation(MapActivity.class, "confirmAcceptProposal")).send();
    }

}
