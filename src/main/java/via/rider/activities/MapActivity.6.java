package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import com.google.android.gms.maps.model.LatLng;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.viewmodels.route.WalkingRouteData;
import via.rider.activities.viewmodels.route.WalkingRouteViewModel;
import via.rider.components.CustomButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.DropoffSuggestionsView;
import via.rider.components.map.InRideView;
import via.rider.components.map.MarkerView;
import via.rider.components.map.PassengersBubble;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.InRideController;
import via.rider.controllers.MarkersController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.SuggestedProposalController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.dialog.ActionDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.eventbus.event.BottomSheetAction;
import via.rider.eventbus.event.CurrentLocationButtonClickEvent;
import via.rider.eventbus.event.DropoffMarkerClickEvent;
import via.rider.eventbus.event.EstimateNewRideEvent;
import via.rider.fragments.RiderMapFragment;
import via.rider.frontend.entity.auth.RiderIdentity;
import via.rider.frontend.entity.ride.Announcement;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.request.GetEnjoyTheRideStringsRequest;
import via.rider.frontend.request.PassengerCountChangeEstimateRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.ApiRetrofitClient;
import via.rider.interfaces.MapStateListener;
import via.rider.listeners.RouteListener;
import via.rider.managers.AccountLoader;
import via.rider.managers.ControllerRegistry;
import via.rider.managers.FeatureFlags;
import via.rider.managers.HeartbeatScheduler;
import via.rider.managers.SessionManager;
import via.rider.model.AddressType;
import via.rider.model.BookingParams;
import via.rider.model.LocationButtonType;
import via.rider.model.MarkerType;
import via.rider.model.RiderStatus;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.tracking.radar.RadarTracker;
import via.rider.util.DialogUtils;
import via.rider.util.Maybe;
import via.rider.util.NetworkUtils;
import via.rider.util.TrackingUtils;
import via.rider.util.ViaLogger;
import via.rider.util.WavUtils;

/**
 * Map screen
 */
public class MapActivity extends BaseMapActivity implements
        ApiRetrofitClient,
        RiderMapFragment.MapPreparationListener,
        ApiAvailableTask,
        RouteListener,
        MapStateListener {
    protected static final ViaLogger log = ViaLogger.getLogger(MapActivity.class);

    protected ToolbarController bookingController;

    protected AcceptedProposalController acceptedProposalController;

    protected DropoffSuggestionsController pickupController;

    protected SuggestedProposalController rideController;

    protected PickupDropoffController pickupDropoffController;

    protected InRideController inRideController;

    private ResizableViewController mapListener;
    protected MarkersController passengersController;
    protected PassengersBubble passengersBubble;
    protected TextView pickupEtaText;
    View mapOverlay;
    GenericBottomSheetView bottomSheetView;
    TripSupportButton tripSupportButton;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;
    protected ABTestingRepository abTestingRepository;

    protected BottomButtonsController bottomButtonsController;

    protected View contentView;
    protected View bottomOverlayView;
    protected InRideLocationButton inRideLocationButton;
    private TextView dropoffEtaText;

    protected String destinationAddress;
    protected String currentAddress;
    /**
     * Null until a proposal id is known.
     */
    protected Long proposalId;
    protected LatLng pickupLatLng;
    private String pickupAddressName;
    private String dropoffAddressName;
    Handler handler2;
    private ImageView loaderImage;
    protected List<View> overlayViews;

    private ZoomTrackingRepository zoomTrackingRepository;

    private EmailVerificationRepository emailVerificationRepository;

    private Maybe<Announcement> clearDestinationAddress = Maybe.empty();

    private Maybe<String> welcomeMessage = Maybe.empty();

    private Maybe<String> destinationAddresses = Maybe.empty();

    private MainActionsRepository mainActionsRepository;

    protected boolean destinationButtonsClickable = false;

    private boolean boardedDropoffShown = false;

    private RateRepository rateRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    RideFeedbackRepository rideFeedbackRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private HeartbeatScheduler heartbeatScheduler;
    protected ViaDrawerLayout drawerLayout;
    protected ViaDrawerToggle drawerToggle;
    private ZendeskSupportActionsController supportActionsController;
    private RelativeLayout mapLayout;
    private ImageView clockIcon;
    protected boolean isBookingFlowActive = false;
    protected RideProposalRepository rideProposalRepository;
    protected BookingParams bookingParams = new BookingParams();
    protected boolean forceSearch = false;
    RideCounterRepository rideCounterRepository;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private boolean isProposalUpdate = false;

    /**
     * Starts collapsed and is reset to COLLAPSE again in onCreate.
     */
    private BottomSheetAction bottomSheetState = BottomSheetAction.COLLAPSE;

    private AnnouncementDialog announcementDialog2;

    private WalkingRouteViewModel batteryModeController;
    TravelReasonRepository travelReasonRepository;

    /**
     * Offline, the tap only shows the no-internet dialog. Online, a visible back button takes
     * precedence over the drawer, and the drawer stays closed while a proposal is shown.
     */
    private View.OnClickListener menuClickListener = view -> {
        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showNoInternetDialog((Activity) this);
            return;
        }
        if (bookingController.isBackButtonShown()) {
            onToolbarBackClicked();
        } else if (!rideController.isProposalShown()) {
            openDrawer();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SeasonalConfigRepository.getInstance().setAppLoaded(this);
        super.onCreate(savedInstanceState);
        log.debug("1CLICK_STEP2, onCreate() MapActivity");

        rideProposalRepository = new RideProposalRepository(this);
        abTestingRepository = new ABTestingRepository(this);
        emailVerificationRepository = new EmailVerificationRepository(this);
        // The email-resent flag is reset on every creation of this screen.
        emailVerificationRepository.setEmailResent(false);
        recentExpenseCodeRepository = new RecentExpenseCodeRepository(this);
        lastProposalInfoRepository = new LastProposalInfoRepository(this);
        travelReasonRepository = new TravelReasonRepository(this);
        supportActionsController = new ZendeskSupportActionsController(this);
        supportActionsController.init();

        heartbeatScheduler = new HeartbeatScheduler();

        mapOverlay = findViewById(viavan.rider.R.id.mapShadow);
        bottomSheetView = findViewById(viavan.rider.R.id.bsGenericBottomSheet);

        tripSupportButton = findViewById(viavan.rider.R.id.supportCenterBtn);
        tripSupportButton.setOnClickListener(new SupportButtonClickListener(this));

        // Booking params are enabled only while the BOOKING_PARAMS flag is on. Otherwise they keep
        // their default state.
        if (FeatureFlags.BOOKING_PARAMS.isEnabled()) {
            if (bookingParams != null) {
                bookingParams.setEnabled(true);
            }
        }

        rideFeedbackRepository = new RideFeedbackRepository(this);

        handleIntentPage();

        // Radar tracking runs once per creation. It needs both repositories present, the
        // credentials check to pass and a non-empty last login email. Otherwise only the
        // repository values are logged.
        if(credentialsRepository != null &&
                credentialsRepository.getCredentials().c() &&
                loginEmailRepository != null &&
        !TextUtils.isEmpty(loginEmailRepository.getLastLoginEmail()) ) {

            // The credentials payload is cast to RiderIdentity, and its numeric id becomes the
            // tracking user id as a string.
            String userId = String.valueOf(((RiderIdentity) credentialsRepository.getCredentials().b()).getId());
            RadarTracker radar = new RadarTracker(this);
            radar.trackOnce(this, userId, TrackingUtils.getDescription(this));
        }
        else {
            log.debug("Radar, not doing trackOnce. " + "mCredentialsRepository = " + credentialsRepository + "; mLoginEmailRepository = " + loginEmailRepository);
        }

        log.debug("onCreate()");

        // init of the navigation drawer
        drawerLayout = (ViaDrawerLayout) findViewById(viavan.rider.R.id.drawerLayout);

        // lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Because content lays out behind the status bar, the bar colour is set explicitly here.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, viavan.rider.R.color.status_bar_color));

        // init of the top toolbar
        bookingController = new ToolbarController((ToolbarView) findViewById(viavan.rider.R.id.toolbar));
        bookingController.setOnDrawerToggleListener(new DrawerToggleListener(this));
        initToolbar();
        drawerToggle = new ViaDrawerToggle(this, drawerLayout, viavan.rider.R.string.drawer_open,
                viavan.rider.R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // The drawer indicator is turned off, so opening the drawer depends on the toolbar's menu
        // click listener.
        drawerToggle.setDrawerIndicatorEnabled(false);

        mapListener = new ResizableViewController(id,
                (RelativeLayout) findViewById(viavan.rider.R.id.rlResizableView));
        getControllersHub().register(mapListener);

        rideController = new SuggestedProposalController(this,
                (SuggestedProposalView) findViewById(viavan.rider.R.id.describe_proposal_layout));
        // The suggested proposal controller is registered in both the global registry and this
        // screen's hub.
        ControllerRegistry.getInstance().register(rideController);
        getControllersHub().register(rideController);

        getControllersHub().register(getExpenseCodeMandatoryController());

        AcceptedProposalView acceptedProposalParent = (AcceptedProposalView) findViewById(viavan.rider.R.id.accepted_proposal_layout);
        acceptedProposalController = new AcceptedProposalController(
                acceptedProposalParent, findViewById(viavan.rider.R.id.ivWfrSupportCenterBtn));
        getControllersHub().register(getAcceptedProposalController());

        pickupController = new DropoffSuggestionsController(
                (DropoffSuggestionsView) findViewById(viavan.rider.R.id.dropoff_suggestions_layout));
        pickupController.setListener(this);
        getControllersHub().register(pickupController);

        bottomButtonsController = new BottomButtonsController(
                (CustomButton) findViewById(viavan.rider.R.id.pick_up_button),
                (CustomButton) findViewById(viavan.rider.R.id.drop_off_button),
                (CustomButton) findViewById(viavan.rider.R.id.confirm_proposal_button),
                bookingController.getActionButton(),
                getAcceptedProposalController().getLeftButton(),
                getAcceptedProposalController().getRightButton(),
                (RelativeLayout) findViewById(viavan.rider.R.id.bottomButtonsLayout));
        getBottomButtonsController().setProgressView(findViewById(viavan.rider.R.id.proposalProgress));
        getControllersHub().register(getBottomButtonsController());

        inRideLocationButton = (InRideLocationButton) findViewById(viavan.rider.R.id.ivInRideLocation);
        inRideLocationButton.setButtonType(LocationButtonType.CURRENT_CAR_LOCATION);
        pricingBreakdownRepository = new PricingBreakdownRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);
        zoomTrackingRepository = new ZoomTrackingRepository(this);

        // mapInitialized starts false on each creation and is not set to true here.
        mapInitialized = false;
        // The status extra is read only on a fresh start. When the activity is recreated, the
        // status falls back to NONE. Enum valueOf throws IllegalArgumentException if the string
        // matches no RiderStatus constant.
        if ((savedInstanceState == null) && getIntent().hasExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA")) {
            riderStatus = RiderStatus.valueOf(getIntent().getStringExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA"));
        } else {
            riderStatus = RiderStatus.NONE;
        }
        log.debug("ViaRiderApplication, onCreate(): mRiderStatus = " + riderStatus);

        RideSupplier rideSupplier = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");
        // When searching for a driver, the proposal id is refreshed from the repository first, so
        // the search screen gets the stored id rather than a null field.
        if (riderStatus == RiderStatus.SEARCHING_FOR_DRIVER) {
            // Start SearchForDriverActivity if needed.
            log.debug("onCreate() opening SeachForDriverActivity");
            proposalId = rideProposalRepository.updateProposalId(proposalId);
            openSearchForDriverActivity(proposalId, rideSupplier, forceSearch, false, true, true);
        } else {
            handleIntentPage();
        }

        // At most one start message is taken, in this order: email verification announcement,
        // welcome message, message to rider. The first two are skipped once the welcome message
        // has been shown.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA") &&
            !credentialsRepository.isWelcomeMessageShown()) {
            clearDestinationAddress = Maybe.of((Announcement)
                    getIntent().getSerializableExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA"));
            // Each extra is removed after it is read. A recreated activity keeps the same intent,
            // so leaving the extra in place would queue the message again.
            getIntent().removeExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA");
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA") &&
            !credentialsRepository.isWelcomeMessageShown()){
            welcomeMessage = Maybe.of(getIntent().getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")){
            destinationAddresses = Maybe.of((String)getIntent().getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
        }
        pickupDropoffController = new PickupDropoffController(
                (PickupDropoffAddressView) findViewById(viavan.rider.R.id.pickupDropoffView), mapFragment);
        getControllersHub().register(getPickupDropoffController());


        inRideController = new InRideController(
                (InRideView) findViewById(viavan.rider.R.id.spread_the_love_layout), bookingController);
        getControllersHub().register(inRideController);

        passengersController = new MarkersController(
                (MarkerView) findViewById(viavan.rider.R.id.cvMarkersView));
        getControllersHub().register(passengersController);

        rideCounterRepository = new RideCounterRepository(this);
        appsFlyerEventsRepository = new AppsFlyerEventsRepository(this);
        mainActionsRepository = new MainActionsRepository(this);

        log.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());
        log.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());

        handler2 = new Handler();

        currentAddress = null;
        initViews();
        initListeners();

        log.debug("GEOCODER_CHECK 5, mDestinationAddress = " + destinationAddress);

        loaderImage = findViewById(viavan.rider.R.id.mapMarkerLoader);
        // Overlay views are kept in a dedicated list type bound to this activity.
        overlayViews = new OverlayViewsList(this);

        // The extra defaults to false, so the account is loaded unless the activity was started
        // explicitly in no-internet mode.
        if (!getIntent().getBooleanExtra("via.rider.activities.MapActivity.EXTRA_START_NO_INTERNET", false)) {
            withCredentials(action -> new AccountLoader().load(MapActivity.this, action, false, null));
        }

        // The screen starts in pickup mode, and the marker type and address type are both set to
        // pickup so they agree.
        setLocationType(MarkerType.PICKUP);
        getPickupDropoffController().setAddressType(AddressType.PICKUP);

        // The strings request is sent only when connected. The progress layout shown here is
        // hidden by both the response listener and the error listener.
        if (!NetworkUtils.isConnected(this)) {
            log.debug("1CLICK_STEP2, not connected");
            DialogUtils.showNoInternetDialog((Activity) this, (DialogInterface.OnClickListener) null);
        }
        else {
            showProgressLayout2();
            new GetEnjoyTheRideStringsRequest(getWhoAmI(), getCurrentCityId(), getClientDetails(),
                    new EnjoyTheRideStringsListener(),
                    new EnjoyTheRideErrorListener(this)).send();
        }

        rateRepository = new RateRepository(this);
        lastFeedbackRepository = new LastFeedbackRepository(this);

        // The bubble layouts are inflated without a parent, so their root layout params apply only
        // once they are attached. Locale layout direction lets the pickup bubble mirror in
        // right-to-left locales.
        contentView = getLayoutInflater().inflate(viavan.rider.R.layout.bubble_pu_eta, null);
        contentView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        bottomOverlayView = getLayoutInflater().inflate(viavan.rider.R.layout.bubble_do_eta, null);
        pickupEtaText = contentView.findViewById(viavan.rider.R.id.tvText);
        dropoffEtaText = bottomOverlayView.findViewById(viavan.rider.R.id.tvDropffETAText);

        passengersBubble = new PassengersBubble(this);

        // Controllers are notified of activity creation only after all of them above have been
        // registered.
        getControllersHub().onActivityCreated();

        bookingController.init();
        bookingController.setOnBookRideClickListener(bookRideClickListener);
        bookingController.setOnMenuClickListener(menuClickListener);

        log.debug("RIDER_PROFILE, set cached account response");
        // The cached account response is pushed into the settings manager before the fresh load
        // returns. The profile payment view starts hidden and disabled.
        AccountResponse cachedAccountResponse = new AccountResponseRepository(this).getAccountResponse();
        ViaRiderApplication.getInstance().getSettingsManager().setAccountResponse(cachedAccountResponse);
        showProfilePaymentView(false);
        setProfilePaymentViewEnabled(false);

        clockIcon = contentView.findViewById(viavan.rider.R.id.ivClockIcon);
        mapLayout = contentView.findViewById(viavan.rider.R.id.rlTaxiHat);

        // The inbox badge is shown or removed; GONE is used rather than INVISIBLE, so it takes no
        // space.
        bookingController.setInboxBadgeVisibility(hasInboxBadge() ? View.VISIBLE : View.GONE);

        // The bottom sheet state always starts collapsed on creation.
        bottomSheetState = BottomSheetAction.COLLAPSE;

        // The view model is scoped to this activity, so it outlives configuration changes. The
        // observers are tied to this lifecycle and stop once it is destroyed.
        batteryModeController = ViewModelProviders.of(this).get(WalkingRouteViewModel.class);
        WalkingRouteData routeLiveData = batteryModeController.getRouteData();

        routeLiveData
                .getPickupRoute()
                .observe(this,
                        pickupLocationRoute -> {
                            log.debug("Pickup Walking Route Change Observed");
                            // A route can arrive while no map fragment is available. In that case
                            // the route is dropped rather than drawn.
                            if (getMapFragment() != null)
                                getMapFragment().showPickupWalkingRoute(pickupLocationRoute);
                        });

        routeLiveData
                .getDropoffRoute()
                .observe(this,
                        dropOffLocationRoute -> {
                            log.debug("Dropoff Walking Route Change Observed");
                            if (getMapFragment() != null)
                                getMapFragment().showDropoffWalkingRoute(dropOffLocationRoute, routeLiveData);
                        });

        // Markers and heartbeat items both start as null lists.
        passengersController.setMarkers((List) null);
        heartbeatScheduler.setItems((List) null);

        // The passenger bubble is set up at launch only when the config asks for the plus-one
        // types call.
        if (configRepository.isCallPlusOneTypesOnLaunch()) {
            initPassengerBubble();
        }

        bookingController.setOnWavClickListener(view -> {

            RiderProfile riderProfile = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse()
                    .getRiderAccount().getRiderProfile();
            // The target WAV state is the inverse of the current one. The success callback stores
            // the returned WAV info. On error, the hub is notified and the error is shown. The
            // last callback sets the button back to the state it had before the tap.
            boolean isWAVEnabled = !bookingController.isWavEnabled();
            WavUtils.toggleWav(this,
                    bookingController.getWavButton(),
                    riderProfile,
                    wavRepository,
                    isWAVEnabled,
                    (successResponse) -> bookingController.setWavInfo(successResponse.getWavInfo()),
                    errorResponse -> { getControllersHub().onWavError(errorResponse);bookingController.showWavError(errorResponse);} ,
                    () -> bookingController.setWavEnabled(!isWAVEnabled),
                    WavUtils.Source.MAP );
        });
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentLocationButtonClick(CurrentLocationButtonClickEvent event) {
        if (getAcceptedProposalController().isExpanded()) {
            // While the accepted proposal sheet is expanded, the sheet is moved to state 4 first.
            // Any camera move is left to LocationCollapseCallback rather than done here.
            getAcceptedProposalController().setBottomSheetState(4, new LocationCollapseCallback(this));
        } else {
            getMapFragment().moveToCurrentLocation();
        }
    }

    @Override
    protected void onDestroy() {
        log.debug("cancel timer");
        // Searched addresses are cleared before the base class tears down.
        new SearchedAddressRepository().clear();
        super.onDestroy();

        log.debug("BOOK_FLOW, cancel timer 6");

        // Every release below is null-guarded, because these fields can still be null if onCreate
        // stopped early. The session is marked inactive last.
        if (getControllersHub() != null) {
            getControllersHub().onActivityDestroyed();
        }

        if (bookingController != null) {
            bookingController.onDestroy();
        }

        if (getMapFragment() != null) {
            getMapFragment().release();
        }

        if (rideController != null) {
            rideController.release();
        }

        SessionManager.getInstance().setActive(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDropoffMarkerClick(DropoffMarkerClickEvent event) {
        showPromoDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstimateNewRide(EstimateNewRideEvent event) {
        // The progress layout is hidden on both success and failure.
        showProgressLayout2();
        new PassengerCountChangeEstimateRequest(event.getPassengerCount(),
                (Long) rideRepository.getRideId().orElse(null),
                getWhoAmI(),
                cityRepository.getCity().getCityId(),
                getClientDetails(),
                estimateResponse -> {
                    log.debug("PassengerCountChangeEstimateRequest, SUCCESS");
                    hideProgressLayout2();
                    // The dialog type depends on the response. A successful response with an
                    // announcement body gets a PASSENGERS_ESTIMATE dialog. An unsuccessful one
                    // with a body gets PASSENGERS_UPDATE_POSSIBLE. With no body, or an empty body,
                    // the passengers are updated directly with no dialog.
                    if (estimateResponse.isSuccess() && estimateResponse.getAnnouncement() != null && !TextUtils.isEmpty(estimateResponse.getAnnouncement().getBody())) {
                        announcementDialog2 = new AnnouncementDialog(
                                this,
                                ActionDialog.SignupDialogType.PASSENGERS_ESTIMATE,
                                estimateResponse.getAnnouncement(),
                                new EstimateConfirmListener(this, event, estimateResponse));
                        announcementDialog2.show();
                    } else if (estimateResponse.getAnnouncement() != null && !TextUtils.isEmpty(estimateResponse.getAnnouncement().getBody())) {
                        announcementDialog2 = new AnnouncementDialog(
                                this,
                                ActionDialog.SignupDialogType.PASSENGERS_UPDATE_POSSIBLE,
                                estimateResponse.getAnnouncement(),
                                new PaymentDialogListener(this, event));
                        announcementDialog2.show();
                    }else {
                        getAcceptedProposalController().updatePassengers(event.getPassengers());
                    }
                },
                error -> {
                    log.debug("PassengerCountChangeEstimateRequest, FAIL");
                    hideProgressLayout2();
                    // On failure, the error dialog's listener gets the original event, so the same
                    // passenger count can be requested again.
                    DialogUtils.showErrorDialog(this,
                            error.getMessage(),
                            new EstimateRetryListener(this, event));
                }).send();
    }

    /**
     * Two outcomes for a confirmation step: confirm and negative.
     */
    protected interface ActionCallback {
        void onConfirm();
        void onNegative();
    }

    private class EnjoyTheRideErrorListener implements ErrorListener {
        private Activity activity;

        private EnjoyTheRideErrorListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getControllersHub().onError(error);
            // The error is rethrown only to reach the typed catch. Since its static type is
            // APIError, every error ends in the dialog branch.
            try {
                throw error;
            }
            catch (APIError e) {
                log.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
            }
        }
    }

    private class EnjoyTheRideStringsListener implements ResponseListener<EnjoyTheRideStringsResponse> {
        @Override
        public void onResponse(EnjoyTheRideStringsResponse response) {
            getControllersHub().onEnjoyTheRideStrings(response);
            hideProgressLayout2();
        }
    }
    class ApiErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // AuthError must be caught before APIError. Auth failures go to AuthErrorHandler, and
            // every other API error gets a dialog.
            try {
                throw error;
            }
            catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            }
            catch (APIError e) {
                showErrorDialog(e, new ErrorDismissClickListener(this));
            }
        }
    }
    class ProposalResponseListener implements ResponseListener<ProposalResponse> {

        @Override
        public void onResponse(ProposalResponse response) {

            // The response is recorded first and then shown. isProposalUpdate tells showProposal
            // whether this replaces an existing proposal.
            onProposalReceived(response);
            showProposal(response, isProposalUpdate);

        }

    }
    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // Views are re-enabled and the dropoff location is cleared on every failure, whatever
            // the error type.
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();

            dropoffLocation = null;
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException te) {
                if (!TextUtils.isEmpty(te.getMessage())) {
                    showTripStateIfNeeded();
                    showErrorDialog((Throwable) te, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e) {
                // Any other API error clears both ride addresses.
                updateRideAddresses(null, null);
            }
        }
    }

}
