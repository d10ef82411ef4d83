package via.rider.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;
import core.data.analytics.api.domain.InteractionType;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.RiderConstants;
import via.rider.ViaRiderApplication;
import via.rider.activities.viewmodels.route.WalkingRouteData;
import via.rider.activities.viewmodels.route.WalkingRouteViewModel;
import via.rider.analytics.EventTracker;
import via.rider.analytics.event.signup.LogoutSuccessEvent;
import via.rider.analytics.screen.ScreenName;
import via.rider.components.CustomButton;
import via.rider.components.DialogCallback;
import via.rider.components.DrawerToggle;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.GenericDialog;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapToolbar;
import via.rider.components.MapWrapperLayout;
import via.rider.dialog.MessageDialog;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.analytics.AnalyticsScreen;
import via.rider.interfaces.BottomSheetContent;
import via.rider.components.buttons.BottomButtonType;
import via.rider.components.icons.ProposalButtonStyle;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.DropoffSuggestionsView;
import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.components.map.InRideView;
import via.rider.components.map.MarkerView;
import via.rider.components.map.PassengersBubble;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.map.SupportActionsView;
import via.rider.components.map.SupportMenuView;
import via.rider.components.passengers.PassengersDrawer;
import via.rider.components.support.TripSupportButton;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.TimeSlotsPicker;
import via.rider.components.timepicker.timeslots.TimeslotSelection;
import via.rider.config.FeatureFlags;
import via.rider.config.SeasonalIconType;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookingController;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.InRideController;
import via.rider.frontend.entity.ride.PersonalMeter;
import via.rider.controllers.MapButtonsController;
import via.rider.controllers.MapEventsController;
import via.rider.controllers.MapMarkersController;
import via.rider.controllers.MapUiController;
import via.rider.controllers.MarkersController;
import via.rider.controllers.PassengerSelectionController;
import via.rider.controllers.PickupController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.RideController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.RideStateController;
import via.rider.controllers.RideViews;
import via.rider.controllers.ScreenController;
import via.rider.controllers.SuggestedProposalController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.map.LocationController;
import via.rider.controllers.map.MapCameraListener;
import via.rider.controllers.map.MapPresenter;
import via.rider.controllers.map.ProposalMapController;
import via.rider.controllers.map.RideProposalController;
import via.rider.events.navigation.PrescheduleImpressionEvent;
import via.rider.dialog.ActionDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.CallDriverDialog;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.ConfirmationDialog;
import via.rider.dialog.EmailAnnouncementDialog;
import via.rider.dialog.EmailVerificationDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.FeedbackDialog;
import via.rider.dialog.FeedbackOptionsDialog;
import via.rider.dialog.InfoDialog;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.ManualSelectionWelcomeDialog;
import via.rider.dialog.PermissionPopupDialog;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.dialog.PricingInfoDialog;
import via.rider.dialog.ProposalDialog;
import via.rider.dialog.ProposalExpiredDialog;
import via.rider.dialog.SubscriptionRequiredDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.dialog.RatingDialog;
import via.rider.dialog.ServiceErrorDialog;
import via.rider.dialog.TravelReasonDialog;
import via.rider.dialog.VoucherAnnouncementDialog;
import via.rider.dialog.WidgetDialog;
import via.rider.eventbus.event.AcceptProposalEvent;
import via.rider.eventbus.event.AcceptProposalFailedEvent;
import via.rider.eventbus.event.AcceptedProposalShownEvent;
import via.rider.eventbus.event.AcceptedProposalViewVisibilityEvent;
import via.rider.eventbus.event.AccountLoadedEvent;
import via.rider.eventbus.event.AddressChangedEvent;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.eventbus.event.AllCameraMoveListenersCalledEvent;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.BoardRideClickedEvent;
import via.rider.eventbus.event.BookRideButtonEvent;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.BookingState;
import via.rider.eventbus.event.BookingStatus;
import via.rider.eventbus.event.BottomSheetAction;
import via.rider.eventbus.event.BottomSheetState;
import via.rider.eventbus.event.BuyMoreRidesEvent;
import via.rider.eventbus.event.BuyViaPassEvent;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.eventbus.event.CancelRequestEvent;
import via.rider.eventbus.event.CenterOnCurrentLocationEvent;
import via.rider.eventbus.event.ChangePassengersConfirmEvent;
import via.rider.eventbus.event.ChangePassengersEvent;
import via.rider.eventbus.event.ChangePassengersStartEvent;
import via.rider.eventbus.event.CollapseProfilePaymentHideEvent;
import via.rider.eventbus.event.ConfirmProposalButtonTextEvent;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.CurrentLocationButtonClickEvent;
import via.rider.eventbus.event.DropoffMarkerClickEvent;
import via.rider.eventbus.event.EmailVerificationWarningEvent;
import via.rider.eventbus.event.EstimateNewRideEvent;
import via.rider.eventbus.event.FareInfoEvent;
import via.rider.eventbus.event.GetPreschedulingTimeslotsEvent;
import via.rider.eventbus.event.GoToFavoritesSelectedEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.InRideSheetState;
import via.rider.eventbus.event.InRideSupportButtonClickEvent;
import via.rider.eventbus.event.InRideViewVisibilityChangeEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.JourneyCountEvent;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.eventbus.event.MapOverlayEvent;
import via.rider.eventbus.event.MapPaddingEvent;
import via.rider.eventbus.event.MarkerUpdateEvent;
import via.rider.eventbus.event.NavigationDrawerClosedEvent;
import via.rider.eventbus.event.NavigationDrawerOpenedEvent;
import via.rider.eventbus.event.NextJourneysCountChangeEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.eventbus.event.PassengerCountChangedEvent;
import via.rider.eventbus.event.PassengerCountEvent;
import via.rider.eventbus.event.PassengersCountEvent;
import via.rider.eventbus.event.PendingProposalEvent;
import via.rider.eventbus.event.PickupAddressClickEvent;
import via.rider.eventbus.event.PickupDropoffPaddingsEvent;
import via.rider.eventbus.event.ProposalAnimationEndEvent;
import via.rider.eventbus.event.ProposalChangedEvent;
import via.rider.eventbus.event.ProposalTimerFinishedEvent;
import via.rider.eventbus.event.RefreshEmailVerificationEvent;
import via.rider.eventbus.event.ResetPickupCameraChangeEvent;
import via.rider.eventbus.event.RideBookedEvent;
import via.rider.eventbus.event.RideFlowState;
import via.rider.eventbus.event.RideMode;
import via.rider.eventbus.event.RideScheduleTimeSetEvent;
import via.rider.eventbus.event.RideSupplierEvent;
import via.rider.eventbus.event.RidesChangedEvent;
import via.rider.eventbus.event.ServiceAreaChangedEvent;
import via.rider.eventbus.event.ServiceAreasFetchedEvent;
import via.rider.eventbus.event.SetDropoffBlockingEvent;
import via.rider.eventbus.event.SetPickupBlockingEvent;
import via.rider.eventbus.event.ShowAdditionalMessagesEvent;
import via.rider.eventbus.event.ShowBoardingPassEvent;
import via.rider.eventbus.event.ShowExpirySecondsEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.ShowSchedulerEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.SuggestionSelectedEvent;
import via.rider.eventbus.event.TipSelectedEvent;
import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.eventbus.event.TryBookingAgainEvent;
import via.rider.eventbus.event.UpdateMapOverlayEvent;
import via.rider.eventbus.event.UserInactivityEvent;
import via.rider.eventbus.event.VoucherCodeErrorEvent;
import via.rider.eventbus.event.WaitForRideZoomEvent;
import via.rider.eventbus.event.ZoomModeCancelEvent;
import via.rider.events.navigation.LiveSupportCallPopupConfirmEvent;
import via.rider.events.navigation.MapActivityBrowseEvent;
import via.rider.exception.ErrorReporter;
import via.rider.fragments.MapFragment;
import via.rider.fragments.menu.MenuListener;
import via.rider.fragments.support.SupportFragmentListener;
import via.rider.frontend.RetryPolicy;
import via.rider.frontend.entity.address.GeocodedAddress;
import via.rider.frontend.entity.announcement.ButtonAction;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.charge.RideCharge;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.ManualSelectionGroup;
import via.rider.frontend.entity.location.RideLocation;
import via.rider.frontend.entity.location.WalkingLocation;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.entity.ride.DirectionsEntity;
import via.rider.frontend.entity.ride.DoEtaText;
import via.rider.frontend.entity.ride.FeedbackOptions;
import via.rider.frontend.entity.ride.WhitelistLocation;
import via.rider.frontend.entity.ride.PassengerCountChangeInfo;
import via.rider.frontend.entity.ride.Popup;
import via.rider.frontend.entity.ride.PopupAction;
import via.rider.frontend.entity.ride.PopupActionType;
import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.frontend.entity.ride.ProposalRequestBody;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideData;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideOption;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.ride.schedule.GroupMetadata;
import via.rider.frontend.entity.ride.schedule.RecurringSeries;
import via.rider.frontend.entity.ride.schedule.RidePricingDescriptor;
import via.rider.frontend.entity.ride.schedule.RideSearchDescriptor;
import via.rider.frontend.entity.ride.schedule.ScheduledRide;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.entity.rider.menu.MenuEntry;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.entity.support.actions.TripSupportAction;
import via.rider.frontend.entity.support.common.actions.SupportActionId;
import via.rider.frontend.entity.account.EmailVerificationStatus;
import via.rider.frontend.entity.wav.WavInfo;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AirportServiceInactive;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.DoubleBookingError;
import via.rider.frontend.error.EmailVerificationError;
import via.rider.frontend.error.NoAlternativeCreditCardError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.OriginDestinationInDifferentAirports;
import via.rider.frontend.error.OriginDestinationInSameAirport;
import via.rider.frontend.error.OriginInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.PreScheduleProposalFailed;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.ProposalAcceptanceRefused;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.error.VoucherCodeError;
import via.rider.frontend.geoapi.GeocodeRequestFactory;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.LogOutRequest;
import via.rider.frontend.request2.BaseRequest;
import via.rider.frontend.request.BoardRideRequest;
import via.rider.frontend.request.CancellationDetailsRequest;
import via.rider.frontend.request.BookPrescheduledRecurringRideRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.GetEnjoyTheRideStringsRequest;
import via.rider.frontend.request.GetFeedbackParamsRequest;
import via.rider.frontend.request.GetShareConfigurationRequest;
import via.rider.frontend.request.GetTripSupportActionsRequest;
import via.rider.frontend.request.ServiceAreaRequest;
import via.rider.frontend.request.ManualSelectionWhitelistsRequest;
import via.rider.frontend.request.CancelRideProposalRequest;
import via.rider.frontend.request.PassengerCountChangeEstimateRequest;
import via.rider.frontend.request.PassengerCountChangeRequest;
import via.rider.frontend.request.PoiListRequest;
import via.rider.frontend.request.PopupRequest;
import via.rider.frontend.request.PostRideTipRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.ResendVerificationEmailRequest;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.request.ValidateRecurringPreScheduledRideRequest;
import via.rider.frontend.request.params.TravelReasonsParams;
import via.rider.frontend.request2.PoiRequest;
import via.rider.frontend.request.TravelReasonsRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.ActionsList;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.GetRideDetailsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.PassengerCountResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.PrescheduledBookResponse;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.frontend.response.ProposalsResponse;
import via.rider.frontend.response.RecurringSeriesBookResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.StatusResponse;
import via.rider.frontend.response.WidgetResponse;
import via.rider.interfaces.ActivityListener;
import via.rider.interfaces.AddressResultCallback;
import via.rider.interfaces.AddressSearchListener;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.ConnectionListener;
import via.rider.interfaces.DropoffListener;
import via.rider.interfaces.GeocodeCallback;
import via.rider.interfaces.MapCallback;
import via.rider.interfaces.MapCallbacks;
import via.rider.interfaces.MapEventListener;
import via.rider.interfaces.MapEventsListener;
import via.rider.interfaces.MapScreenCallback;
import via.rider.interfaces.MapStateListener;
import via.rider.interfaces.MapTouchListener;
import via.rider.interfaces.MapZoomListener;
import via.rider.interfaces.ProgressHost;
import via.rider.interfaces.RideScreen;
import via.rider.interfaces.SearchView;
import via.rider.listeners.AddressCallback;
import via.rider.listeners.AddressEventListener;
import via.rider.listeners.AddressSelectionListener;
import via.rider.listeners.ApiRetrofitClient;
import via.rider.listeners.BookingListener;
import via.rider.listeners.MapInteractionListener;
import via.rider.listeners.MapScreenCallbacks;
import via.rider.listeners.MapScreenListener;
import via.rider.listeners.PermissionListener;
import via.rider.listeners.ResultCallback;
import via.rider.listeners.RideEventsListener;
import via.rider.listeners.RideFlowListener;
import via.rider.listeners.RideUpdateListener;
import via.rider.listeners.RouteListener;
import via.rider.logic.RidePassengerController;
import via.rider.managers.AccountLoader;
import via.rider.managers.AppConfigManager;
import via.rider.managers.AppModeManager;
import via.rider.managers.BatteryModeManager;
import via.rider.managers.BatteryInfo;
import via.rider.managers.BatteryPromptPreferences;
import via.rider.managers.ControllerRegistry;
import via.rider.managers.HeartbeatScheduler;
import via.rider.managers.PlusOneManager;
import via.rider.managers.RideApi;
import via.rider.services.EventTimer;
import via.rider.managers.SessionManager;
import via.rider.managers.TabbedTimeslots;
import via.rider.managers.TripDataStore;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.BatteryEfficientMode;
import via.rider.model.CallSource;
import via.rider.model.CameraFocusType;
import via.rider.model.CameraZoom;
import via.rider.model.FailureInvestigation;
import via.rider.model.Favorite;
import via.rider.model.FavoriteLocation;
import via.rider.model.LastProposalInfo;
import via.rider.model.LocationButtonState;
import via.rider.model.LocationButtonType;
import via.rider.model.Route;
import via.rider.model.MarkerType;
import via.rider.model.MenuItemType;
import via.rider.model.Place;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RecentExpenseCode;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideSearchState;
import via.rider.model.RideState;
import via.rider.model.RiderStatus;
import via.rider.model.SavedPlace;
import via.rider.model.SelectionMode;
import via.rider.model.SuggestionItem;
import via.rider.model.SuggestionType;
import via.rider.model.UserHelpInfo;
import via.rider.model.ZoomType;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentNonceRequest;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.BaseRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.ExpenseCodesRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.PoiRepository;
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
import via.rider.repository.entities.PoiEntity;
import via.rider.support.model.SupportStage;
import via.rider.tracking.radar.RadarTracker;
import via.rider.util.AccountUtils;
import via.rider.util.AddressAnalytics;
import via.rider.util.Analytics;
import via.rider.util.AnalyticsLogger;
import via.rider.util.AnalyticsUtils;
import via.rider.util.AppInboxBadgeHelper;
import via.rider.util.BackgroundExecutor;
import via.rider.util.BatteryUtils;
import via.rider.util.BookingFlowUtils;
import via.rider.util.BookingTracker;
import via.rider.util.CollectionUtils;
import via.rider.util.DateFormatter;
import via.rider.util.DeepLinkIntentFactory;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.DialogUtils;
import via.rider.util.DropoffTapMatcher;
import via.rider.util.EmailSender;
import via.rider.util.ErrorAnnouncementHandler;
import via.rider.util.FeedbackUtils;
import via.rider.util.KeyboardUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.KioskUtils;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.NetworkUtils;
import via.rider.util.NullSafe;
import via.rider.util.PassengerCountFormatter;
import via.rider.util.PermissionHelper;
import via.rider.util.PhotoUtils;
import via.rider.util.SafeCall;
import via.rider.util.SafeGetter;
import via.rider.util.ServiceUtils;
import via.rider.util.StateReporter;
import via.rider.util.ThreadUtils;
import via.rider.util.TrackingUtils;
import via.rider.util.UiUtils;
import via.rider.util.WavUtils;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.listener.AddressResolveListener;
import via.rider.util.geocoding.GeocodeRequest;
import via.rider.util.geocoding.SelectionParams;
import via.rider.util.address.finder.AddressFinder;
import via.rider.util.address.finder.AddressFinderOptions;
import via.rider.util.location.geocoding.AddressFormatter;
import android.location.Location;
import android.os.Looper;
import androidx.core.view.GravityCompat;
import via.rider.analytics.RequestTracker;
import via.rider.managers.RideStateManager;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.frontend.entity.location.WalkingLocation;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import viavan.rider.R;

public class MapActivity extends AddressSearchActivity
        implements ApiRetrofitClient,
                MapFragment.MapPreparationListener,
                ApiAvailableTask,
                RouteListener,
                RideFlowListener,
                RideUpdateListener,
                SupportFragmentListener,
                BookingListener,
                MapEventListener,
                PermissionListener,
                MapCallback,
                MapScreenCallbacks,
                RideScreen,
                ConnectionListener,
                ActivityListener,
                MapStateListener,
                AddressSelectionListener,
                MapInteractionListener,
                MapCallbacks,
                MapFragment.Listener,
                MenuListener,
                MapEventsListener,
                DropoffListener,
                ProgressHost,
                MapScreenListener,
                MapTouchListener,
                AddressEventListener,
                MapScreenCallback,
                AddressSearchListener,
                MapZoomListener,
                RideEventsListener {

    /**
     * AuthError goes to AuthErrorHandler. Every other APIError shows an error dialog. The
     * AuthError catch must stay before the APIError catch.
     */
    class ApiErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            try {
                throw e;
            } catch (AuthError error) {
                AuthErrorHandler.handle(MapActivity.this, error);
            } catch (APIError error) {
                showErrorDialog(error, new ErrorDismissClickListener(MapActivity.this));
            }
        }
    }

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            handleHeartBeatResponse(response);
            // handleHeartBeatResponse must run first: it sets rideStatusChanged, which
            // notifyRideUpdate reads.
            notifyRideUpdate(response, rideStatusChanged);
        }
    }

    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            // Views are re-enabled and the chosen dropoff zone is cleared before dispatching, even
            // when no dialog is shown.
            enableViewsAfterPickupDropoffSet();
            dropoffLocation = null;

            // The error is rethrown so the catch clauses can choose a handler by runtime type.
            // Order matters: the specific types come first, and the final APIError clause takes
            // everything else.
            try {
                throw error;
            } catch (AuthError authError) {
                BaseActivity.showInvalidAuthErrorDialog(MapActivity.this, authError);
            } catch (TException te) {
                // A TException with an empty message shows neither the trip state nor a dialog.
                if (!TextUtils.isEmpty(te.getMessage())) {
                    showTripStateIfNeeded();
                    showApiErrorDialog(te, null);
                }
            } catch (APIError apiError) {
                showConfirmDialog(null, null);
            }
        }
    }

    protected interface ResultCallback2 {
        void onSuccess();

        void onFailure();
    }

  class DefaultErrorListener implements ErrorListener {
    @Override
    public void onErrorResponse(APIError error) {
      // Rethrowing sorts the error by subtype. Auth failures go to the auth handler, and every
      // other APIError gets the generic dialog with a retry option.
      try {
        throw error;
      } catch (AuthError e) {
        AuthErrorHandler.handle(MapActivity.this, e);
      } catch (APIError exception) {
        showApiErrorDialog(exception, new RetryListener(MapActivity.this));
      }
    }
  }

  class RideDetailsResponseListener implements ResponseListener<GetRideDetailsResponse> {
    @Override
    public void onResponse(GetRideDetailsResponse ride) {
      handleCurrentRide(ride);
      onRideStatusChanged(ride, rideStatusChanged);
    }
  }

  class BookErrorListener implements ErrorListener {
    @Override
    public void onErrorResponse(APIError error) {
      // Views are re-enabled and the dropoff is cleared before sorting the error, so every failure
      // path leaves the booking screen usable again.
      log.debug("BOOK_FLOW, Enable top view clicks 19");
      enableViewsAfterPickupDropoffSet();
      dropoffLocation = null;
      try {
        throw error;
      } catch (AuthError exception) {
        AuthErrorHandler.handle(MapActivity.this, exception);
      } catch (TException exception) {
        // A TException with an empty message shows nothing. The views are still re-enabled above.
        if (!TextUtils.isEmpty(exception.getMessage())) {
          showTripStateIfNeeded();
          showErrorDialog(exception, null);
        }
      } catch (APIError exception) {
        // Any other API error is passed to the nonce failure handler with no dialog arguments.
        handleNonceFailure(null, null);
      }
    }
  }

    /**
     * Two outcomes for a confirmation step: confirm and negative.
     */
    protected interface ActionCallback {
        void onConfirm();
        void onNegative();
    }

    private class BookPrescheduledRideListener implements ResponseListener<PrescheduledBookResponse> {
        @Override
        public void onResponse(PrescheduledBookResponse type) {
            log.debug("OnBookPrescheduledRideResponseListener.onResponse()");

            // A null response, a missing map controller or no selected schedule is each routed to
            // the preschedule error path with a bare APIError.
            if (type == null || getMapController() == null || rideController.getSelectedSchedule() == null) {
                new PrescheduleErrorListener().onErrorResponse(new APIError());
            } else {
                // The prescheduled booking result is rewrapped as a ProposalsResponse so the
                // regular booking listener can handle it. Only the UUID, proposal and pricing
                // message come from the server. The currency code is always that of Locale.US,
                // which is "USD".
                ProposalsResponse pricingProposalResponse = new ProposalsResponse(type.getUUID(), type.getProposal(), null, null, type.getPricingMessage(), Currency.getInstance(Locale.US).getCurrencyCode());
                new BookRideResponseListener().onResponse(pricingProposalResponse);
            }
        }
    }

    /**
     * This handles a failed cancel request. Auth errors are routed to AuthErrorHandler, and other
     * errors get a generic dialog.
     */
    protected class CancelRideErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            getRequestTracker().trackCancelRideError(error);
            hideProgressLayout();

            // An error dialog is shown only while a current ride exists. Without one, the failure
            // is only tracked.
            if (getRideStateManager().getCurrentRide() != null)
            {
                // Rethrown to dispatch on the concrete error type
                try {
                    throw error;
                }
                catch (AuthError e)
                {
                    AuthErrorHandler.handle(MapActivity.this, e);
                } catch (APIError e) {
                    log.debug("Cancel ride error");
                    showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
                }
            }

            // This reset runs even when no current ride exists, which is also when no error dialog
            // is shown.
            heartbeatScheduler.setActiveRides((List) null);

            passengersController.setPassengerCount(1);
        }
    }

    private class EnjoyTheRideErrorListener implements ErrorListener {
        private Activity activity;

        private EnjoyTheRideErrorListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout();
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
            hideProgressLayout();
        }
    }

    class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            // The heartbeat is handled before ride-update listeners are notified. Listeners get
            // the current skip flag.
            MapActivity.this.handleHeartBeatResponse(response);
            MapActivity activity = MapActivity.this;
            activity.notifyRideUpdate(response, activity.skipRideUpdate);
        }
    }

    class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse rideFeedbackDetailsResponse) {
            // Any open feedback dialog is closed before the result is shown, but only while the
            // activity is not finishing.
            if (!isFinishing() && feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }
            // Only non-empty feedback text is shown. Otherwise the case is recorded as a failure
            // investigation.
            if (rideFeedbackDetailsResponse.getFeedbackText() != null && !TextUtils.isEmpty(rideFeedbackDetailsResponse.getFeedbackText())) {
                DialogUtils.showMessage(
                        MapActivity.this,
                        rideFeedbackDetailsResponse.getFeedbackText(),
                        new RideFeedbackDetailsClickListener(MapActivity.this));
            } else {
                MapActivity.this.logFailureInvestigation(new FailureInvestigation(RideFeedbackResponseListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * Views are re-enabled and currentBookingRequest is cleared before the error is dispatched, so
     * every failure path, including auth errors, leaves the screen usable and a new booking can
     * start.
     */
    class BookingErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            log.info("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            currentBookingRequest = null;
            try {
                // Rethrowing and catching sorts the error by type. A TException with an empty
                // message shows nothing. Any other APIError goes to handleBookingFailure with no
                // details.
                throw e;
            } catch (AuthError error) {
                AuthErrorHandler.handle(MapActivity.this, error);
            } catch (TException error) {
                if (!TextUtils.isEmpty(error.getMessage())) {
                    showTripStateIfNeeded();
                    showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError error) {
                handleBookingFailure(null, null);
            }
        }
    }

    public interface Action2 {

        void method();
    }

    protected class RideErrorHandler implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden before any dialog appears. Catch order picks the
            // listener by the most specific error type.
            hideProgressLayout();
            try {
                throw error;
            } catch (AuthError e) {
                BaseActivity.showInvalidAuthErrorDialog(MapActivity.this, e);
            } catch (NoSuchRide e) {
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), new NoSuchRideDialogListener(MapActivity.this));
            } catch (RideStatusError e) {
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), new RideStatusErrorDialogListener(MapActivity.this));
            } catch (TException e) {
                showApiErrorDialog(e, new CancelRideClickListener(MapActivity.this));
            } catch (APIError e) {
                showApiErrorDialog(e, new CancelRideDialogClickListener(MapActivity.this));
            }
        }
    }

    public interface SimpleAction {

        void method();
    }

    protected class MapRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden before any dialog, whatever the error type.
            hideProgressLayout();
            try {
                // Rethrowing lets the catch clauses dispatch on the error's type; the clauses are
                // tried top to bottom, so the more specific types must stay above APIError, which
                // takes everything else.
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (NoSuchRide e) {
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), new NoSuchRideClickListener(MapActivity.this));
            } catch (RideStatusError e) {
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), new RideStatusErrorClickListener(MapActivity.this));
            } catch (TException e) {
                showErrorDialog(e, new CancelRideClickListener(MapActivity.this));
            } catch (APIError e) {
                showErrorDialog(e, new CancelRideDialogClickListener(MapActivity.this));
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
                        new FeedbackTextDialogListener(MapActivity.this));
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

    class StatusResponseListener implements ResponseListener<StatusResponse> {
        @Override
        public void onResponse(StatusResponse response) {
            MapActivity.this.handleStatusResponse(response);
            MapActivity activity = MapActivity.this;
            activity.updateStatus(response, activity.currentStatusSource);
        }
    }

    public class AddressFinderCallback implements AddressCallback {

        @Override
        public void onAddressResolved(AddressEntity addressEntity) {
            // Address results are ignored during a ride.
            if (isDuringRide2()) {
                return;
            }
            ServicePolygon whitelistZone;
            // The zone comes from the dropoff marker when one is shown, otherwise from the polygon
            // at the camera.
            if(getMapFragment() != null && getMapFragment().getDropoffMarker() != null) {
                //check whether marker stop in whitelist area
                whitelistZone = findZoneForLocation(getMapFragment().getDropoffMarker().getPosition(), getMapFragment().getWhitelistPolygons());
            } else {
                whitelistZone = getServicePolygonAtCamera();
            }
            // Manual-selection zones need a server check. The dropoff zone and active route are
            // set only when the service is active.
            if (isManualWhitelistSelected(whitelistZone)) {
                log.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone true");
                ServicePolygon finalWhitelistZone = whitelistZone;
                withCredentials(credentials -> new ManualSelectionWhitelistsRequest(credentials, finalWhitelistZone.getId().intValue(),
                        getCityId(), getClientDetails(), LocationType.DROPOFF, response -> {
                            if (response.isServiceActive()) {
                                try {
                                    dropoffLocation = finalWhitelistZone;
                                    activeRoute = LocationType.DROPOFF;
                                    handleManualSelection(finalWhitelistZone, response);
                                } catch (NullPointerException nullPointerException) {
                                    log.debug("BOOK_FLOW, Enable top view clicks 8");
                                    enableViewsAfterPickupDropoffSet();
                                    log.error("onSetDropOffBlocking ManualSelectionWhitelistsResponse nullPointerException\n" + nullPointerException.getStackTrace());
                                }
                            } else {
                                log.debug("BOOK_FLOW, Enable top view clicks 9");
                                dropoffLocation = null;
                                enableViewsAfterPickupDropoffSet();
                                showConfirmDialog(response.getServiceInactiveErrorHeader(), response.getServiceInactiveErrorBody());
                            }
                        }, new BookFlowErrorListener()).send());
            } else {
                log.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone false");
                // The stored dropoff position is refreshed only when a dropoff is already set or
                // none has been recorded yet.
                if (getPickupDropoffController().isDropoffSet() || dropoffLatLng == null) {
                    log.debug("1CLICK_STEP2, dropoff = " + dropoffLatLng + "; isSet = " + getPickupDropoffController().isDropoffSet());
                    if (getMapFragment() != null && getMapFragment().getDropoffMarker() != null) {
                        dropoffLatLng = getMapFragment().getDropoffMarker().getPosition();
                        destinationLatLng = getMapFragment().getDropoffMarker().getPosition();
                    } else {
                        dropoffLatLng = googleMap.getCameraPosition().target;
                        destinationLatLng = googleMap.getCameraPosition().target;
                    }
                }
                // Any active route other than PICKUP is cleared.
                if (activeRoute != null && !activeRoute.equals(LocationType.PICKUP)) {
                    activeRoute = null;
                }

                // Address fallbacks: the full address falls back to currentAddress. The short
                // address and proposal address fall back to the full address.
                destinationAddress = TextUtils.isEmpty(addressEntity.getAddress()) ? currentAddress : addressEntity.getAddress();
                log.debug("GEOCODER_CHECK 2, mDestinationAddress = " + destinationAddress);

                destinationShortAddress = TextUtils.isEmpty(addressEntity.getShortAddress()) ? destinationAddress : addressEntity.getShortAddress();
                addressLine3 = TextUtils.isEmpty(addressEntity.getProposalAddress()) ? destinationAddress : addressEntity.getProposalAddress();

                setDropOff(false, new AddressEntity(destinationAddress, destinationShortAddress, addressLine3), "MapActivity AddressFinderCallback");
            }
        }
    }

    /**
     * The rebook choice and passenger count are captured when the cancel is requested, because the
     * activity state may change before the response arrives.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse>
    {
        private boolean isRebook;
        private int passengerCount;

        CancelRideResponseListener(boolean isRebook, int passengerCount)
        {
            this.isRebook = isRebook;
            this.passengerCount = passengerCount;
        }

        @Override
        public void onResponse(CancelRideResponse response)
        {
            hideCancelProgress();
            getRequestTracker().trackCancelRide(response);
            hideProgressLayout();

            // Set before branching so the flag reflects this response in both paths.
            rebookFlag = isRebook;

            // A rebook keeps the passenger count captured when the cancel was requested. The state
            // is reset and a heartbeat is sent before the new proposal request goes out, so the
            // new request starts from a clean ride state.
            if (isRebook)
            {
                passengersController.setPassengerCount(passengerCount);
                resetRideState();
                sendImportantHeartbeat(false);
                resetState("OnCancelRideResponse + isRebook");
                runWithCredentials(credentials -> sendProposalRequest(credentials, isRebook, 0));
            }
            else
            {
                if (getRideStateManager().getCurrentRide() != null)
                {
                    log.debug("BOOK_FLOW, clearRideRepositories() 2");
                    clearRepositories();
                    showRideSheet();
                    log.debug("onCancelRideResponse sending important hearbeat");
                    setRideType(RideSupplier.VIA);
                }
                // Both paths of a plain cancel clear the active rides from the scheduler and
                // return the passenger count to 1.
                heartbeatScheduler.setActiveRides((List) null);
                passengersController.setPassengerCount(1);
            }
        }
    }

    /**
     * This handles a failure when fetching cancellation status or fees. A RideStatusError shows
     * its message, and other errors offer an extra heartbeat on dismissal.
     */
    protected class CancelRideStatusErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            hideCancelProgress();
            hideProgressLayout();

            // Clicks and bottom buttons are re-enabled before any dialog opens, so the user can
            // act again whatever the error type.
            setProposalClicksEnabled(true);

            getRequestTracker().trackCancellationFeeError(error);

            getBottomButtonsController().setButtonsEnabled(true);

            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                DialogUtils.showMessage(MapActivity.this, e.getMessage(), new RideStatusErrorClickListener(MapActivity.this));
            } catch (APIError e) {
                showErrorDialog(e, (dialog, which) -> {
                    log.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    sendExtraHeartbeat();
                });
            }
        }
    }

    /**
     * This shows the cancel confirmation once the fee details arrive. A null response is
     * tolerated.
     */
    protected class CancellationFeeListener implements ResponseListener<CancellationDetailsResponse>
    {
        @Override
        public void onResponse(CancellationDetailsResponse response)
        {
            hideProgressLayout();
            getRequestTracker().trackCancellationFee(response);

            setProposalClicksEnabled(true);

            String message;
            // The message and title are filled in alternately. With a fee explanation, the dialog
            // has that text as its message and an empty title. Without one, it has the default
            // cancel title and an empty message.
            if (response != null && response.getCancellation() != null && response.getCancellation().getFeeExplanation() != null)
            {
                message = response.getCancellation().getFeeExplanation();
            } else
            {
                message = "";

            }
            String title;
            // TextUtils.isEmpty treats null as empty, so a null fee explanation also gets the
            // default title. A null response or cancellation leaves both title and message empty.
            if (response != null && response.getCancellation() != null &&
                    TextUtils.isEmpty(response.getCancellation().getFeeExplanation()))
            {
                title = getResources().getString(R.string.cancel_ride_dialog_title);
            } else
            {
                title = "";
            }

            // Yes cancels the ride. No only re-enables the bottom buttons that were
            // disabled while the fee was fetched.
            cancelRideDialog = DialogUtils.showConfirmationDialog(MapActivity.this,
                    title,
                    message,
                    getString(R.string.yes),
                    (dialog, which) -> sendRideRequest(false, passengerCount),
                    getString(R.string.no),
                    (dialog, which) -> getBottomButtonsController().setButtonsEnabled(true), false);
        }
    }

    /**
     * Successful booking is the only place in these listeners where rideBooked becomes true and
     * rideState becomes REQUESTED_RIDE.
     */
    protected class BookRideResponseListener implements ResponseListener<ProposalsResponse>
    {
        @Override
        public void onResponse(ProposalsResponse response)
        {
            // Cleared first so the pending flag never outlives this response, even though the
            // later steps depend on the response contents.
            bookingRequestPending = false;
            log.debug("BOOK_FLOW, Enable top view clicks 3");
            setCurrentDialog(null);

            Map<String, String> proposalParams = bookingParams.getTrackingParams();
            // The uuid is added to the tracking params only when it is non-empty.
            if(!TextUtils.isEmpty(response.getUUID())) {
                proposalParams.put("uuid", response.getUUID());
            }

            putProposalTrackingParams(proposalParams, dropoffLatLng);

            handleProposalsResponse(response, "");
            hideProgressLayout();
            if (MapActivity.this.getMapFragment() != null) { MapActivity.this.getMapFragment().setMapClickable(true); }

            updateRideAddresses(originAddressForProposal, addressLine3);
            bookFlowWaiting = false;
            getRequestTracker().trackBookRide(response);
            // These flags move the flow into the requested-ride state only after the proposals
            // have been handled and the addresses updated.
            rideBooked = true;
            MapActivity.this.updateRideFlowState(false);
            rideState = RideState.REQUESTED_RIDE;
            bookingInProgress = false;
        }
    }

    /**
     * This is the ride request's failure handler. Apart from the try-again case, it restores
     * pickup, map and dropoff controls before showing an error-specific dialog.
     */
    protected class BookRideErrorListener implements ErrorListener
    {

        @Override
        public void onErrorResponse(APIError error) {
            bookingRequestPending = false;
            setCurrentDialog(null);

            putProposalTrackingParams(bookingParams.getTrackingParams(), dropoffLatLng);
            getRequestTracker().trackBookRideError(error);

            // A refused or inactive-service error with prescheduling allowed only shows the
            // try-again option. The pickup, map and request state are left untouched, and no
            // dialog is shown.
            if (SafeCall.isAnyOf(error, RideRequestRefused.class, ServiceInactiveError.class) && featureToggleRepository.allowPreschedulingRides() && rideController != null)
            {
                log.debug("Prescheduling: show try again btn");
                rideController.showTryAgain(error);
            }
            else
            {
                log.debug("BOOK_FLOW, Enable top view clicks 4");
                enableViewsAfterPickupDropoffSet();
                pickupController.restorePickup();
                getPickupDropoffController().showProgress(false);
                if (getMapFragment() != null) { getMapFragment().setMapClickable(true); }

                setDropoffEnabled(false);
                hideProgressLayout();

                // The pending request is reset and booking confirmation cleared only on the
                // full-reset path, not when the try-again option is shown.
                clearPendingRide();

                bookingConfirmed = false;

                // Rethrown to dispatch on the concrete error type
                try {
                    throw error;
                }
                catch (OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError | NoAlternativeCreditCardError e) {
                    DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> showRideSheet());
                }
                catch (AirportServiceInactive e)
                {
                    DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> dropRepositories());
                }
                catch (OriginInvalid e)
                {
                    DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> resetPickupState());
                }
                catch (RideRequestRefused e)
                {
                    log.debug("Got signposting (FTTG) error : " + e);
                    showRideRefused(e);
                }
                catch (EmailVerificationError emailVerificationError)
                {
                    log.debug("EmailVerificationError : " + emailVerificationError);

                    // Show Dialog
                    if (emailVerificationError.getAnnouncement() != null)
                    {
                        // Both dialog callbacks share this map, so action_type holds the value of
                        // the last action taken.
                        HashMap<String, String> logEventProps = new HashMap<>();
                        logEventProps.put("origin", "set_dropoff");

                        EmailVerificationDialog dialog;
                        dialog = new EmailVerificationDialog(
                                MapActivity.this, emailVerificationError.getAnnouncement(),
                                null,
                                view -> {
                                    logEventProps.put("action_type", "close_popup");
                                    Analytics.logEventWithAttributes("email_validation_resend_email", MParticle.EventType.Transaction, logEventProps);
                                    showRideSheet();
                                },
                                action ->
                                {
                                    if (ButtonAction.RESEND_EMAIL.equals(action))
                                    {
                                        logEventProps.put("action_type", "resend_mail");
                                        Analytics.logEventWithAttributes("email_validation_resend_email", MParticle.EventType.Transaction, logEventProps);
                                        showRideSheet();
                                        requestResendVerificationEmail();
                                    } else if (ButtonAction.OPEN_MAIL.equals(action))
                                    {
                                        showRideSheet();
                                        EmailSender.openMailApp((Context) MapActivity.this);
                                    }
                                });
                        dialog.show();
                    }
                }
                catch (SubscriptionRequiredError subscriptionError)
                {
                    // The announcement is read from error, which is the same object as
                    // subscriptionError.
                    new SubscriptionRequiredDialog(MapActivity.this, error.getAnnouncement(), action -> {
                        if (ButtonAction.OPEN_SUBSCRIPTION_FORM.equals(action))
                        {
                            startViaPassActivity(null);
                        }
                        showRideSheetIfNotRiding();

                    }).show();
                }
                catch (CreditCardInvalid | PaymentError e)
                {
                    handlePaymentError(e);
                } catch (APIError e) {
                    showErrorDialog(e, (dialog, which) -> showRideSheetIfNotRiding());
                }
            }
        }
    }

    private class PrescheduleErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            // This mirrors the booking error reset but leaves the ride request and
            // bookingConfirmed as they are. It also handles PreScheduleProposalFailed as a plain
            // message.
            log.debug("BOOK_FLOW, Enable top view clicks 5");
            enableViewsAfterPickupDropoffSet();
            pickupController.restorePickup();
            getPickupDropoffController().showProgress(false);
            if (MapActivity.this.getMapFragment() != null) { MapActivity.this.getMapFragment().setMapClickable(true); }

            setDropoffEnabled(false);

            hideProgressLayout();

            try
            {
                throw error;
            } catch (PreScheduleProposalFailed | OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError e)
            {
                DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> showRideSheet());
            } catch (AirportServiceInactive e)
            {
                DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> dropRepositories());
            } catch (OriginInvalid e)
            {
                DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> resetPickupState());
            } catch (CreditCardInvalid | PaymentError e)
            {
                handlePaymentError(e);
            } catch (APIError e)
            {
                showErrorDialog(e, (dialog, which) -> showRideSheetIfNotRiding());
            }
        }
    }

    /**
     * This handles a failed dropoff lookup. Auth errors go to AuthErrorHandler, and other
     * non-TException errors show a generic location error.
     */
    class BookFlowErrorListenerCallback implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();

            // The dropoff is cleared for every error type before dispatching.
            dropoffLocation = null;

            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                // A TException with an empty message is ignored without a dialog, and the dropoff
                // selection is not cleared.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    clearDropoffSelection();
                    showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e) {
                showLocationError(null, null);
            }
        }
    }

    /**
     * A successful feedback submission marks the feedback as sent, then decides between the
     * details options and the rate prompt.
     */
    protected class RideFeedbackListener implements ResponseListener<RideFeedbackResponse>
    {
        private long feedbackId;

        public RideFeedbackListener(long feedbackId)
        {
            this.feedbackId = feedbackId;
        }
        @Override
        public void onResponse(RideFeedbackResponse response)
        {
            rideFeedbackRepository.setFeedbackSent(feedbackId);
            feedbackResponseText = null;
            hideProgressLayout();
            feedbackSent = true;

            // The help info update is skipped when no credentials are stored.
            Optional<Credentials> credentials = MapActivity.this.credentialsRepository.getCredentials();
            if(credentials.isPresent() )
            {
                long userId = credentials.get().getId();
                UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
                if (userHelpInfo != null)
                {
                    // Setting -1 clears the stored feedback ride id for this user once the
                    // feedback has been accepted.
                    userHelpInfo.setFeedbackRideId(-1L);
                    userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
                }
            }

            if (!TextUtils.isEmpty(response.getFeedbackResponseText()))
            {
                feedbackResponseText = response.getFeedbackResponseText();
                // feedbackRating is unboxed here and at the rate checks below, so it must be set
                // before this response arrives; a null rating would throw NullPointerException.
                if (feedbackRating > 0 && response.getRiderFeedbackDetailsOptions() != null &&
                        response.getRiderFeedbackDetailsOptions().getOptions() != null
                    )
                {
                    log.info("Ride feedback message = " + feedbackResponseText);
                    onRideFeedbackResult(feedbackId, response.getRiderFeedbackDetailsOptions(), false);
                } else
                {
                    // Here the rate window counts as shown only for a 5 rating when the rate
                    // prompt has not been selected before. The thank-you dialog appears only in
                    // that case.
                    boolean hasRateWindowAppeared = feedbackRating == 5 && !rateRepository.isSelected();
                    onRideFeedbackResult(feedbackId, response.getRiderFeedbackDetailsOptions(), hasRateWindowAppeared);
                    if (hasRateWindowAppeared)
                    {
                        DialogUtils.showDialog(MapActivity.this, getString(R.string.rate_thank_you),
                                response.getFeedbackResponseText(), getString(R.string.ok), (DialogInterface.OnClickListener) null);
                    }
                }
            } else {
                // With no response text, any rating of 5 counts as the rate window having
                // appeared, whatever the rate repository says.
                boolean hasRateWindowAppeared = feedbackRating == 5;
                onRideFeedbackResult(feedbackId, response.getRiderFeedbackDetailsOptions(), hasRateWindowAppeared);
            }
        }
    }

    class RideFeedbackDetailsErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, new RideFeedbackDetailsErrorClickListener(MapActivity.this));
            }
        }
    }

    class HeartBeatErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            // Both helpers are null-checked, so a heartbeat error arriving while these are
            // unavailable is still dispatched.
            if (getRequestTracker() != null)
            {
                getRequestTracker().trackHeartbeatError(error);
            }

            if (getRideStateManager() != null)
            {
                getRideStateManager().onHeartbeatError(error);
            }

            try {
                throw error;
            }
            catch (AuthError e)
            {
                // The heartbeat is stopped before auth handling so polling does not continue with
                // rejected credentials.
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            }
            catch (UnsupportedAppVersion e)
            {
                // Errors other than auth are only logged. The heartbeat keeps running and no
                // dialog is shown.
                log.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            }
            catch (TException e)
            {
                log.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            }
            catch (APIError e)
            {
                log.error("MapActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    protected BookingController bookingController;
    private AnimationDrawable loadingAnimation;
    protected PickupController pickupController;
    Handler heartbeatHandler;
    protected View bottomOverlayView;
    protected RideController acceptedProposalController;
    protected TextView pickupEtaText;
    protected PickupDropoffPresenter pickupDropoffController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected InRideController inRideController;
    protected ABTestingRepository abTestingRepository;
    protected View headerView;
    protected RideMarkerPresenter passengersController;
    protected RideProposalRepository rideProposalRepository;
    private TextView dropoffEtaText;
    protected MapButtonsController mapButtonsController;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private RideViews rideViews;
    RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    private RideProposalController rideProposalController;
    private MainActionsRepository mainActionsRepository;
    private RideStateController rideStateController;
    private ZoomTrackingRepository zoomTrackingRepository;
    protected Integer pickupZoneId;
    FeedbackOptionsDialog feedbackDialog;
    private EmailVerificationRepository emailVerificationRepository;
    protected String promoCode;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private RateRepository rateRepository;
    protected GenericDialog genericDialog;
    private LastFeedbackRepository lastFeedbackRepository;
    protected DialogCallback cancelProposalDialog;
    RideFeedbackRepository rideFeedbackRepository;
    protected DialogCallback dropoffPopup;
    List<WhitelistLocation> availableProducts;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    protected DialogCallback pickupPopup;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected ManualSelectionDialog bottomSheetDialog;
    private TripDataStore tripDataStore;
    private ConfirmationDialog confirmDialog;
    ProposalDialog announcementDialog;
    TravelReasonRepository travelReasonRepository;
    private ServiceErrorDialog serviceErrorDialog;
    ProposalDialog errorDialog;
    protected List<View> overlayViews;
    RatingDialog ratingDialog;
    private EtaDelayDialog etaDelayDialog;
    private MessageDialog noShowDialog;
    private RelativeLayout mapLayout;
    @Nullable
    protected LatLng originLatLng;
    private DialogCallback cancelRideDialog;
    private ImageView clockIcon;
    /* Map fields */
    @Nullable
    protected LatLng destinationLatLng;
    protected CallDriverDialog callPermissionDialog;
    View mapOverlay;
    protected String originAddress;
    private PricingInfoDialog pricingInfoDialog;
    GenericBottomSheetView bottomSheetView;
    protected String originShortAddress;
    TripSupportButton tripSupportButton;
    protected String pickupAddress;
    protected String dropoffAddress;
    private ImageView loaderImage;
    protected String dropoffShortAddress;
    protected String destinationAddress;
    protected String destinationShortAddress;
    private ProposalRequest proposalRequest;
    private String pendingMessage;
    /**
     * Null until a proposal id is known.
     */
    protected Long proposalId;
    ValidateRecurringPreScheduledRideRequest rideSession;
    double distanceTravelled;
    boolean tripEnded;
    protected LatLng pickupLatLng;
    boolean supportOpened;
    protected LatLng dropoffLatLng;
    private String driverName;
    private BoardingPassDialog boardingPassDialog;
    private String driverPhone;
    private AnnouncementDialog rideAnnouncementDialog;
    private String vehicleDescription;
    private String licensePlate;
    protected Integer originPolygonId;
    private String rideEta;
    protected Integer destinationPolygonId;
    private String pickupTimeText;
    protected ServicePolygon pickupLocation;
    private RiderStatus riderStatus;
    private RideSupplier selectedRideType;
    private RideSupplier currentRideSupplier;
    ProposalDeeplink proposalDeeplink;
    protected ProposalType proposalType;
    protected ServicePolygon dropoffLocation;
    private WalkingRouteViewModel batteryModeController;
    protected ViaDrawerLayout drawerLayout;
    private ZendeskSupportActionsController supportActionsController;
    protected MapToolbar mapToolbar;
    private LocationCallback locationCallback;
    private ProposalExpiredDialog expiredDialog;
    private LatLng dropoffEndLatLng;
    private LatLng dropoffStartLatLng;
    private long lastUpdateTime;
    private boolean rebookRequested;
    Handler handler2;
    protected PrebookedController rideController;
    protected View contentView;
    protected BottomButtonsController bottomButtonsController;
    private RideViews mapListener;
    private RideStateController expenseCodeMandatoryController;
    FeedbackDialog rideDialog;
  ViaDialog confirmationDialog;
    private HeartbeatScheduler heartbeatScheduler;
    private ConfirmDialog confirmDialog2;
  InfoDialog infoDialog;
  private WidgetDialog mapDialog;
    protected String originAddressForProposal;
    protected String addressLine3;
  double totalFare;
    private String etaDescription;
    private String bookingPickupHeader;
    private String bookingEtaHeader;
    private String bookingCostHeader;
    private String lastErrorMessage;
  protected RideInfo rideInfo;
    private RideProposalController cameraListener;
    Handler handler;
    private String acceptProposalMessage;
    protected Integer feedbackRating;
    protected DrawerToggle drawerToggle;
    private PublicTransportDialog publicTransportDialog;
    protected String currentAddress;
    private String pickupAddressName;
    private String dropoffAddressName;
    private AnnouncementDialog announcementDialog2;
    protected DropoffSuggestionsController dropoffSuggestionsController;
    protected ProposalController proposalController;
    protected View bottomLayout;
    protected MapMarkersController mapMarkersController;
    private MapEventsController mapEventsController;
    private String pickupAddressText;
    private ZendeskSupportActionsController zendeskSupportActionsController;
    protected DialogCallback dropoffMarker;
    protected List<View> views;
    boolean destinationFromGps;
    protected PricingBreakdownRepository mPricingBreakdownRepository;
    protected InRideLocationButton mInRideLocationButton;
    FeedbackDialog mRideDialog;
    DialogCallback mMapController;
    boolean manualPickupSelected;
    protected ServicePolygon mPickupLocation;
    protected ServicePolygon mDropoffLocation;
    private String searchQuery;
    private String pickupDescription;
    private String dropoffDescription;
    DialogCallback mapController;
    private boolean tripSupportEventSent;
    protected View mapOverlayView;
    protected MapUiController mapUiController;
    protected List<View> mapControlViews;
    protected PassengerSelectionController passengerSelectionController;
    private String cachedText;
    protected String feedbackResponseText;
    protected static final Logger log = Logger.forClass(MapActivity.class);
    /**
     * volatile makes a write from one thread visible to reads from others without locking.
     */
    public volatile static boolean active = false;
    private PermissionHelper permissionHelper = new PermissionHelper();
    private Optional<EmailVerificationAnnouncement> pendingEmailAnnouncement = Optional.empty();
    private Optional<String> welcomeMessage = Optional.empty();
    private Optional<String> rideMessage = Optional.empty();
    private boolean welcomeShown = false;
    protected boolean clicksEnabled = false;
    protected boolean bookingStarted = false;
    protected boolean destinationButtonsClickable = false;
    private boolean mapViewsReady = false;
    public boolean autoFollowEnabled = true;
    MarkerType activeLocationType = MarkerType.PICKUP;
    private boolean activityPrepared = false;
    protected boolean pickupAddedToRequest = true;
    protected boolean dropoffAddedToRequest = true;
    private String cancelReasonText = "Other";
    /**
     * "N/A" means no favorite and is restored whenever a lookup finds none.
     */
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    protected LocationType activeRoute = null;
    protected boolean bookingInProgress = false;
    boolean canRemoveProposal = true;
    private boolean heartbeatStarted = false;
    volatile boolean heartbeatPending = false;
    protected boolean cancelProposalShown = false;
    protected boolean proposalAccepted = false;
  /**
   * 30000 is the idle interval; the handlers below compare against this same value before
   * resetting it.
   */
  protected int heartbeatDelay = 30000;
    protected boolean etaAvailable = false;
    private boolean bubbleContainsUser = false;             // whether the user has touched/dragged the map
    protected boolean feedbackSent = false;
    private boolean heartbeatEnabled = true;
    protected boolean mapPopupActive = false;
    boolean rideFinished = false;
    private boolean paymentDialogShown = false;
    protected RideSearchState bookingParams = new RideSearchState();
    protected int passengerCount = 0;
    protected boolean forceSearch = false;
    protected boolean driverArrived = false;
    protected boolean awaitingProposal = false;
    protected boolean forceCancel = false;
    protected boolean destroyed = false;
    private long lastHeartbeatTime = 0L;
    boolean dropoffBlocked = false;
    public boolean scanEnabled = false;
    private boolean rideUpdateForced = false;
    private RideStatus pendingRideRequest = null;
    protected boolean bookFlowWaiting = false;
    /**
     * Also used as the re-entry guard in openSearchForDriverActivity.
     */
    protected boolean favoritesOpen = false;
    private boolean logoutPending = false;
    private int mapZoomLevel = 0;
    private int passengerRequestCount = 0;
    private boolean bookingPaused = false;
    private boolean cameraMoving = false;
    private BottomSheetState bottomSheetState = BottomSheetState.COLLAPSE;
    /**
     * Defaults to USD until a proposals response supplies its own currency code.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
    private boolean rebookFlag = false;
    private Runnable refreshRunnable = new RefreshRunnable(this);
    private Runnable timeoutRunnable = new TimeoutRunnable(this);
    private boolean walkingPathUpdating = false;
    private LocationController.LocationListener locationListener = new WalkingPathLocationListener(this);
    private AddressFormatter addressCallback = new MapAddressCallback(this);
    private LocationController.AddressLookup.Listener addressLookupListener = this::onAddressResolved;
    EventTimer rideTracker = EventTimer.getInstance();
    /**
     * 5 * 1000 = 5000 ms, so location updates for the walking path come every 5 seconds.
     */
    private static final long walkingIntervalMillis = 5 * 1000;
    // Opens support for the current screen stage, or the menu when support is not available
    private View.OnClickListener supportClickListener = view -> {
        // Without a network, a no-connection dialog is shown and support is not opened.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showNoConnectionDialog((Activity) this);
            return;
        }
        if (bookingController.isSupportEnabled()) {
            // SetPickup is the default when no controller is active. The checks run in priority
            // order, so pickup/dropoff wins over a waiting ride, in-ride, and prebook. A confirmed
            // pickup maps to SetDropoff.
            SupportStage stage = SupportStage.SetPickup;
            if (getPickupDropoffController().isActive()) {
                stage = getPickupDropoffController().isPickupConfirmed() ? SupportStage.SetDropoff : SupportStage.SetPickup;
            } else if (getAcceptedProposalController().isActive()) {
                stage = SupportStage.WaitForRide;
            } else if (inRideController.isActive()) {
                stage = SupportStage.InRide;
            } else if (rideController.isActive()) {
                stage = SupportStage.Proposal;
            }
            AccountUtils.openSupport(this, stage, false);
        } else if (!rideController.isTimeslotsOpen()) {
            openMenu();
        }
    };
    private View.OnClickListener helpClickListener = view -> {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showNoConnectionDialog((Activity) this);
            return;
        }
        if (bookingController.isSupportEnabled()) {
            openHelp();
        } else if (!rideController.isTimeslotsOpen()) {
            openMenu();
        }
    };
    /**
     * Only acts once the map is ready. The first drag marks that the user touched the map, and
     * nothing here clears that mark. Bottom views are hidden while a drag is in progress.
     */
    private MapWrapperLayout.OnMapDragListener mapDragListener = dragging -> {
        if (isMapReady()) {
            bubbleContainsUser = true;
            setBottomViewsVisible(!dragging);
            updateMapControls();
        }
    };
    private boolean mapInitialized = false;
    protected boolean rideInProgress = false;
  private String cancelReason = "Other";
    /**
     * Starts as true.
     */
    boolean hasPendingBook = true;
  private boolean heartbeatStopped = false;
  /**
   * Volatile so a write on one thread is seen by the next read on another.
   */
  volatile boolean requestInProgress = false;
    /**
     * Volatile because the flag is read and written from more than one thread.
     */
    volatile boolean heartbeatActive = false;
    /**
     * Gates walking-path updates: none are requested while this is false.
     */
    boolean dialogVisible = false;
    private long lastClickTime = 0;
  boolean cancelAcknowledged = false;
  public boolean pendingCancellation = false;
  private boolean screenInitialized = false;
  private boolean rebooking = false;
    private Runnable heartbeatRunnable = new HeartbeatRunnable(this);
    private boolean bookingInProgress2 = false;
    private boolean pendingRefresh = false;
    private boolean boardedDropoffShown = false;
    protected boolean proposalVisible = false;
    public boolean launchedExternally = false;
    private boolean forceRideUpdate = false;
    private Optional<String> destinationAddresses = Optional.empty();
    protected RideSearchState bookingParams2 = new RideSearchState();
    private long lastRequestTime = 0L;
    private Optional<EmailVerificationAnnouncement> clearDestinationAddress = Optional.empty();
    protected boolean isBookingFlowActive = false;
    private boolean isProposalUpdate = false;
    // Used as the top bar menu listener in kiosk mode
    private View.OnClickListener menuClickListener = view -> {
        // Without a connection nothing else happens. A shown back button takes priority over
        // loading the profile. Loading the profile is skipped while a booking is in progress.
        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog((Activity) this);
            return;
        }
        if (bookingController.isBackButtonShown()) {
            onBackButtonClicked();
        } else if (!proposalController.isBookingInProgress()) {
            loadProfilePaymentAccount();
        }
    };
    private Optional<String> pendingAddress = Optional.empty();
    protected boolean activityResumed = false;
    /**
     * Volatile so that a write from one thread is seen by reads on another.
     */
    volatile boolean proposalRequestInProgress = false;
    protected boolean extremePricing = false;
    private boolean skipRideUpdate = false;
    private RideStatus currentRideStatus = null;
    private AddressResolveListener pickupAddressResolveListener = new PickupAddressResolveListener(this);
    private ProposalMapController.ProposalEvents.Callback proposalRouteCallback = this::refreshProposalRoute;
    private boolean autocompleteCleared = false;
    private Optional<RideData> rideData = Optional.empty();
    private Optional<String> originAddressOption = Optional.empty();
    /**
     * volatile makes writes visible to other threads without locking.
     */
    volatile boolean pendingUpdate = false;
    /**
     * Runs only while pickup/dropoff can be edited. Touching an expanded bubble moves one page
     * back and a collapsed one moves one page forward.
     */
    private MapWrapperLayout.OnInfoWindowTouchListener infoWindowTouchListener = expanded -> {
        if (isPickupDropoffEditable()) {
            bubbleContainsUser = true;

            moveMapPage(!expanded);
            refreshWalkingMap();
        }
    };
    protected boolean addPickupAddress = true;
    protected boolean addDropoffAddress = true;
    private String etaLabel = "N/A";
    protected boolean requestPending = false;
    private boolean navigationPending = false;
    private Optional<String> originAddresses = Optional.empty();
    MarkerType mActiveLocationType = MarkerType.PICKUP;
    protected LocationType mActiveRoute = null;
    protected boolean proposalPending = false;
    private boolean mBubbleContainsUser = false;
    boolean feedbackShown = false;
    public boolean proposalShown = false;
    protected boolean hasDropoffHistory = true;
    protected ServicePolygon serviceZone = null;
    private boolean pendingDropoffUpdate = false;
    public boolean rideAccepted = false;
    private boolean rideScreenActive = false;
    private Optional<EmailVerificationAnnouncement> emailVerificationAnnouncement = Optional.empty();
    volatile boolean stateUpdatePending = false;
    boolean disableSubmit_DIBS = false;
    volatile boolean heartbeatRequested = false;
    protected boolean viewsDisabled = false;
    protected boolean proposalDisplayed = false;
    private boolean rideStatusChanged = false;
    private Runnable heartbeatRunnable2 = new HeartbeatRunnable(this);
    private boolean stateRestored = false;
    protected boolean prescheduleBookingInProgress = false;
    public boolean wasHeartbeatSkipped = false;
    private Optional<RideOption> selectedRideOption = Optional.empty();
    private Optional<String> selectedRideOptionLabel = Optional.empty();
    private boolean pickupConfirmed = false;
    private boolean walkingRouteVisible = false;
    protected boolean dropoffChecked = false;
    protected boolean heartbeatRestarted = false;
    boolean ignoreOneHeartbeatResponse = false;
    private boolean noShowReset = false;
    private Optional<EmailVerificationAnnouncement> destinationAddressOptional = Optional.empty();
    TabbedTimeslots pendingRideInfo = new TabbedTimeslots();
    protected boolean rideBooked = false;
    protected boolean bookingConfirmed = false;
    protected boolean bookingRequestPending = false;
    private boolean heartbeatForced = false;

    // ---- Members the calls above use (requests, heartbeat, booking, screen state) ----
    private RequestTracker requestTracker;
    private RideStateManager rideStateManager;
    /** The booking request on its way; null when none is. */
    BaseNetworkRequest<?, ?> currentBookingRequest;
    Dialog feedbackProgressDialog;
    boolean forceHeartbeatUpdate = false;
    String currentStatusSource = "heartbeat";
    private Dialog currentDialog;
    private boolean rideDialogVisible = false;
    private FavoritesAddressRepository favoritesRepository;
    private RideProposalRepository recentRideRepository;
    private final TripDataStore routeManager = new TripDataStore();
    private RiderConfigurationRepository appConfig;
    private FeatureToggleRepository featureFlags;
    private final LocationPermissionState permissionState = new LocationPermissionState();
    boolean pendingIntentPage = false;
    private RideSupplier serviceType = RideSupplier.VIA;
    private ImageView locationButton;
    private View mapOverlayLayout;
    private View emailVerificationView;
    private final List<String> requestStops = new ArrayList<>();

    /** What the map screen shows, from the ride flow's state. */
    enum ScreenState { PICKUP, DROPOFF, PROPOSALS, ACCEPTED, IN_RIDE }

    /** Whether the rider lets the app use the device location. */
    class LocationPermissionState {
        boolean isGranted() {
            return PermissionHelper.hasPermissions(MapActivity.this, PermissionHelper.LOCATION_PERMISSIONS);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        favoritesRepository = FavoritesAddressRepository.getInstance();
        recentRideRepository = new RideProposalRepository(this);
        appConfig = RiderConfigurationRepository.getInstance(this);
        featureFlags = new FeatureToggleRepository(this);
        locationButton = findViewById(R.id.ivLocationButton);
        mapOverlayLayout = findViewById(R.id.rlMapOverlay);
        emailVerificationView = findViewById(R.id.emailVerificationBanner);
        mapWrapperLayout = findViewById(R.id.mapWrapperLayout);
        mapGestures = mapWrapperLayout;
        requestStatusView = findViewById(R.id.requestStatusView);
    }

    RequestTracker getRequestTracker() {
        if (requestTracker == null) {
            requestTracker = new RequestTracker();
        }
        return requestTracker;
    }

    RideStateManager getRideStateManager() {
        if (rideStateManager == null && rideRepository != null) {
            rideStateManager = new RideStateManager(rideRepository);
        }
        return rideStateManager;
    }

    void logFailureInvestigation(FailureInvestigation investigation) {
        log.error("Failure: " + investigation);
        Analytics.logEventWithAttributes("failure_investigation", MParticle.EventType.Other, investigation.getAttributes());
    }

    /** The booking failed without a message of its own: the server's generic one, then the booking screen again. */
    void handleBookingFailure(@Nullable Throwable error, @Nullable Integer resultCode) {
        log.error("Booking failed, result code " + resultCode);
        bookingInProgress = false;
        hideProgressLayout();
        String message = error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : getString(R.string.error_server);
        DialogUtils.showErrorDialog(this, message, (dialog, which) -> restoreBookingScreen());
    }

    void onHeartbeatReceived(HeartBeatResponse response) {
        lastHeartbeatTime = System.currentTimeMillis();
        heartbeatActive = false;
    }

    /** A forced update tells the ride listeners the ride changed even when its status did not. */
    void processHeartbeat(HeartBeatResponse response, boolean force) {
        forceHeartbeatUpdate = false;
        handleHeartBeatResponse(response);
        notifyRideUpdate(response, force || rideStatusChanged);
    }

    void handleStatusResponse(StatusResponse response) {
        hideProgressLayout();
    }

    /** The server changed the ride's status: the ride state is read again with a heartbeat. */
    void updateStatus(StatusResponse response, String source) {
        log.debug("Status changed by " + source);
        currentStatusSource = source;
        sendExtraHeartbeat();
    }

    /** The cancel button can be tapped again. */
    void hideCancelProgress() {
        View cancelView = getAcceptedProposalController() != null ? getAcceptedProposalController().getCancelView() : null;
        if (cancelView != null) {
            cancelView.setEnabled(true);
        }
    }

    void setCurrentDialog(@Nullable Dialog dialog) {
        currentDialog = dialog;
    }

    void setDropoffEnabled(boolean enabled) {
        getBottomButtonsController().setDropOffEnabled(enabled);
    }

    /** The card was refused: its message, then the ride sheet to pick another payment. */
    void handlePaymentError(TException error) {
        showErrorDialog(error, (dialog, which) -> showRideSheet());
    }

    void clearDropoffSelection() {
        dropoffLatLng = null;
        destinationLatLng = null;
        dropoffAddress = null;
        dropoffShortAddress = null;
        if (getPickupDropoffController() != null) {
            getPickupDropoffController().setDropoffAddress(null);
        }
    }

    /** The place could not be used; without texts of its own the generic location error is shown. */
    void showLocationError(@Nullable String title, @Nullable String message) {
        showConfirmDialog(title != null ? title : getString(R.string.location_error_title),
                message != null ? message : getString(R.string.location_error_message));
    }

    void openMenu() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    void openHelp() {
        AccountUtils.openSupport(this, SupportStage.SetPickup, isDuringRide());
    }

    /** The map buttons follow the drag: hidden while the map moves. */
    void updateMapControls() {
        if (locationButton != null) {
            locationButton.setVisibility(cameraMoving ? View.GONE : View.VISIBLE);
        }
    }

    /** The bottom buttons go while the rider drags the map and come back when the drag ends. */
    void setBottomViewsVisible(boolean visible) {
        getBottomButtonsController().setVisible(visible);
    }

    /** The extra passengers' price of the trip; 0 until both ends of the trip are known. */
    float calculateExtraPrice(LatLng origin, LatLng dropoff) {
        return origin != null && dropoff != null ? calculateExtraPrice() : 0f;
    }

    void onBackButtonClicked() {
        onBackPressed();
    }

    /** Draws the proposal's route again between the chosen pickup and dropoff. */
    void refreshProposalRoute() {
        if (getMapPresenter() != null && originLatLng != null && dropoffLatLng != null) {
            getMapPresenter().updateRoute(originLatLng, dropoffLatLng);
        }
    }

    /** Draws the walking path from the rider to the pickup while it is shown. */
    void refreshWalkingMap() {
        Location location = getLastLocation();
        if (dialogVisible && location != null && pickupLatLng != null) {
            batteryModeController.getWalkingPathLoader().load(this,
                    new WalkingLocation(new LatLng(location.getLatitude(), location.getLongitude()), pickupLatLng));
        }
    }

    ScreenState getScreenState() {
        if (rideInProgress) {
            return ScreenState.IN_RIDE;
        } else if (rideAccepted || RideState.ACCEPTED_RIDE.equals(rideState)) {
            return ScreenState.ACCEPTED;
        } else if (proposalShown) {
            return ScreenState.PROPOSALS;
        }
        return MarkerType.DROPOFF.equals(activeLocationType) ? ScreenState.DROPOFF : ScreenState.PICKUP;
    }

    void updateScreen(ScreenState state) {
        switch (state) {
            case IN_RIDE:
            case ACCEPTED:
                updateScreenForAcceptedState();
                break;
            case PROPOSALS:
                showRideSheet();
                break;
            default:
                resetPickupState();
        }
    }

    void setTimeslotsVisible(boolean visible) {
        View timeslots = rideController != null ? rideController.getTimeslotPicker() : null;
        if (timeslots != null) {
            timeslots.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Goes on with the rider's default payment method (else the first); without any it asks to add one. */
    void requireSelectedPaymentMethod(ResultCallback<PaymentMethodDetails> callback) {
        GetAccountResponse account = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();
        List<PaymentMethodDetails> methods = account != null && account.getRiderAccount() != null
                ? account.getRiderAccount().getPaymentMethodDetails() : null;
        if (methods == null || methods.isEmpty()) {
            hideProgressLayout();
            setConfirmProposalButtonEnabled(true);
            DialogUtils.showMessageDialog(this, getString(R.string.no_payment_method));
            return;
        }
        PaymentMethodDetails selected = methods.get(0);
        for (PaymentMethodDetails method : methods) {
            if (method.isDefault()) {
                selected = method;
            }
        }
        callback.onResult(selected);
    }

    /** A proposal whose cost is above its original price is booked only once the rider accepts the new price; null: no increase. */
    void checkPriceIncrease(ResultCallback<ProposalEntry> callback) {
        ProposalEntry proposal = rideController != null ? rideController.getSelectedProposal() : null;
        RideInfo info = proposal != null ? proposal.getProposal().getRideInfo() : null;
        if (info == null || info.getRideCost() == null || info.getOriginalPrice() == null || info.getRideCost() <= info.getOriginalPrice()) {
            callback.onResult(null);
            return;
        }
        DialogUtils.showConfirmationDialog(this, getString(R.string.price_increase_message), getString(R.string.yes),
                (dialog, which) -> callback.onResult(proposal), getString(R.string.no), (dialog, which) -> {
                    hideProgressLayout();
                    setConfirmProposalButtonEnabled(true);
                }, false);
    }

    TimeslotSelection getSelectedTimeslot() {
        RideSchedule schedule = rideController != null ? rideController.getSelectedSchedule() : null;
        if (schedule == null || schedule.getStartTime() == null) {
            return null;
        }
        return new TimeslotSelection(schedule.getStartTime(), schedule.getEndTime(), schedule.getStartTime());
    }

    void setConfirmProposalButtonEnabled(boolean enabled) {
        getBottomButtonsController().setConfirmEnabled(enabled);
    }

    void cancelProposalTimer() {
        if (rideController != null) {
            rideController.cancelTimer();
        }
    }

    /** Adds the stop to the booking's options (sent with the next booking). */
    void addStopToRequest(LatLng position, String address, String shortAddress) {
        if (position != null) {
            requestStops.add(position.latitude + "," + position.longitude + " " + (TextUtils.isEmpty(shortAddress) ? address : shortAddress));
        }
    }

    /** Books the selected timeslot of a prescheduled ride. */
    void requestPrebookRide(String timeslotMethod, Date windowStart, Date windowEnd, Date pickupTime) {
        log.info("BOOK_FLOW, prebook " + timeslotMethod + " " + windowStart + " - " + windowEnd);
        rideController.setPrescheduleTime(pickupTime.getTime());
        Date repeatUntil = rideController.getSelectedSchedule().getRepeatUntil();
        bookPrescheduledRecurringRide(timeslotMethod, windowStart, windowEnd, repeatUntil != null ? repeatUntil : windowStart);
    }

    /** Accepts the proposal with the chosen payment method. */
    void requestBookRide(PaymentMethodDetails paymentMethod, Long proposalId, Map<String, String> bookingOptions,
                         @Nullable ProposalEntry priceIncrease, ResultCallback<AcceptProposalResponse> callback) {
        if (priceIncrease != null) {
            bookingOptions.put("accepted_price_increase", "true");
        }
        logEvent("BookRideOptions", bookingOptions);
        RideSupplier supplier = currentRideSupplier != null ? currentRideSupplier : RideSupplier.VIA;
        runWithCredentials(credentials -> confirmAcceptProposal(credentials, proposalId, supplier,
                new PaymentInfo(null, paymentMethod.getPaymentMethodType()), callback::onResult));
    }

    void onBookRideResult(PaymentMethodDetails paymentMethod, AcceptProposalResponse result) {
        log.info("BOOK_FLOW, booked with payment method " + paymentMethod.getId());
        runWithCredentials(credentials -> handleAcceptProposalResponse(credentials, result));
    }

    Map<String, String> getBookingOptions() {
        Map<String, String> options = bookingParams.toMap();
        if (!requestStops.isEmpty()) {
            options.put("stops", TextUtils.join("|", requestStops));
            requestStops.clear();
        }
        return options;
    }

    /** The rider is in a ride: its details are read and shown. */
    void handleCurrentRideRequest() {
        log.info("BOOK_FLOW, active ride found");
        sendImportantHeartbeat(true);
    }

    void resetOverlays() {
        for (View view : overlayViews) {
            view.setVisibility(View.GONE);
        }
        if (mapOverlay != null) {
            mapOverlay.setVisibility(View.GONE);
        }
    }

    void hideDialogs() {
        DialogUtils.dismissDialogs(this);
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    void showPickupLayout(boolean show) {
        pickupController.reset();
        if (show) {
            pickupController.enableViews();
        } else {
            pickupController.disableViews();
        }
    }

    DropoffSuggestionsController getSuggestionsController() {
        if (dropoffSuggestionsController == null) {
            dropoffSuggestionsController = new DropoffSuggestionsController((DropoffSuggestionsView) findViewById(R.id.dropoff_suggestions_layout));
        }
        return dropoffSuggestionsController;
    }

    /** The service polygon that holds the position; null outside all. */
    ServicePolygon findZone(LatLng position) {
        MapFragment fragment = getMapFragment();
        return fragment != null ? findZoneForLocation(position, fragment.getWhitelistPolygons()) : null;
    }

    /** The time between heartbeats; a change takes effect from the next one. */
    void setHeartbeatInterval(int millis, String reason) {
        log.debug("Heartbeat interval " + millis + " ms: " + reason);
        heartbeatDelay = millis;
        if (heartbeatHandler != null && heartbeatStarted) {
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
            heartbeatHandler.postDelayed(heartbeatRunnable, heartbeatDelay);
        }
    }

    void resetRideViews() {
        getAcceptedProposalController().resetViews();
        getAcceptedProposalController().hideAcceptedProposal();
        if (inRideController != null) {
            inRideController.reset();
        }
    }

    /** How many booking requests are waiting for an answer; the progress shows while any are. */
    void setPendingRequests(int count) {
        passengerRequestCount = count;
        bookingRequestPending = count > 0;
        setProgressVisible(count > 0);
    }

    /** Back to choosing a proposal for the same trip. */
    void restoreBookingScreen() {
        hideProgressLayout();
        bookingInProgress = false;
        enableViewsAfterPickupDropoffSet();
        showRideSheetIfNotRiding();
    }

    void clearPendingRide() {
        pendingRideRequest = null;
        rideProposalRepository.drop();
    }

    /** Asks for today's proposals again for the current trip with the given passengers. */
    void refreshProposals(boolean isPrebook, int passengers) {
        setPassengerCount(passengers);
        runWithCredentials(credentials -> sendProposalRequest(credentials, isPrebook, 0));
    }

    /** A count changed on the passengers bubble while proposals show asks for them again with it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPassengerCountChanged(PassengerCountEvent event) {
        if (!(event instanceof PassengersCountEvent) && rideController.isProposalShown()) {
            refreshProposals(false, event.getCount());
        }
    }

    /** The ride's views go; with showPickup the rider is back at the ride sheet to book again. */
    void resetRideScreen(boolean showPickup) {
        resetBookingState();
        hideAllLayouts();
        if (showPickup) {
            showRideSheet();
        }
    }

    void setPassengerCount(int count) {
        passengerCount = count;
        if (passengersController != null && count > 0) {
            passengersController.setPassengerCount(count);
        }
    }

    /** Opens the deep link's page; also from onCreate, before the screen counts as started. */
    void startPageIntent(Intent intent) {
        startSlideActivityIfAllowed(intent, true);
    }

    /** The cost of the ride being shown; 0 without one. */
    double getRideCostAsDouble() {
        return rideInfo != null ? getRideCostAsDouble(rideInfo) : 0;
    }

    void hideOverlays() {
        if (mapOverlayLayout != null) {
            mapOverlayLayout.setVisibility(View.GONE);
        }
    }

    void hideRouteOverlay() {
        if (getMapPresenter() != null) {
            getMapPresenter().hideProposalRoute();
        }
    }

    Credentials getAuthParams() {
        return getCredentials();
    }

    /** The feedback mail to the address the configuration gives (the app's own when none). */
    void showSupportEmail(@Nullable String address) {
        setProgressVisible(false);
        sendFeedbackEmail(TextUtils.isEmpty(address) ? getString(R.string.support_email) : address);
    }

    void prepareHeartbeat() {
        if (heartbeatHandler == null) {
            heartbeatHandler = new Handler(Looper.getMainLooper());
        }
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
    }

    /** Sends one heartbeat; the answer goes to the callback and the next heartbeat follows after heartbeatDelay. */
    void startHeartbeat(HeartbeatCallback callback) {
        Credentials credentials = credentialsRepository.getCredentials().orElse(null);
        if (credentials == null) {
            return;
        }
        heartbeatActive = true;
        boolean important = heartbeatPending;
        heartbeatPending = false;
        RideApi.getInstance().sendHeartbeat(this, credentials, important, getCityId(), null,
                null, isInForeground(), null, heartbeatDelay, null, response -> {
                    onHeartbeatReceived(response);
                    callback.onResponse(response);
                    heartbeatHandler.postDelayed(heartbeatRunnable, heartbeatDelay);
                }, error -> {
                    heartbeatActive = false;
                    new HeartBeatErrorListener().onErrorResponse(error);
                    heartbeatHandler.postDelayed(heartbeatRunnable, heartbeatDelay);
                });
    }

    void refreshPassengers() {
        initPassengerBubble();
    }

    void applyRideType(RideSupplier rideType) {
        serviceType = rideType;
        setRideType(rideType);
    }

    RideState getRideStateFlag() {
        return rideState;
    }

    MarkerType getPickupDropoffState() {
        return activeLocationType;
    }

    /** Shows the proposals again after a while if they have not come by then. */
    void scheduleStateRefresh() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, heartbeatDelay);
    }

    void hideMapPopup() {
        mapPopupActive = false;
        if (getMapPresenter() != null && getMapPresenter().getInfoWindowMarker() != null) {
            getMapPresenter().getInfoWindowMarker().hideInfoWindow();
        }
    }

    void hideEtaInfo() {
        etaAvailable = false;
        if (pickupEtaText != null) {
            pickupEtaText.setVisibility(View.GONE);
        }
    }

    void hideSuggestions() {
        pickupController.hideSuggestions();
    }

    void setupMapListeners() {
        googleMap.setOnCameraMoveStartedListener(reason -> cameraMoving = true);
        googleMap.setOnCameraIdleListener(() -> {
            cameraMoving = false;
            onCameraIdle();
        });
    }

    boolean isPickupDropoffMode() {
        return isPickupDropoffEditable();
    }

    boolean isFeedbackDialogShowing() {
        return isRideDialogShowing();
    }

    void resetFeedbackState() {
        feedbackSent = false;
        feedbackShown = false;
        feedbackResponseText = null;
    }

    AcceptedProposalView getAcceptedProposalViewController() {
        return findViewById(R.id.accepted_proposal_layout);
    }

    void trackRideImpression() {
        trackWaitForRideImpression();
    }

    /** Runs the exemption check before the ride dialog; the callback gets whether the rider may go on. */
    void checkExemptionV2(ResultCallback<Boolean> callback) {
        callback.onResult(rideController == null || !rideController.isBusy());
    }

    void setRideDialogVisible(boolean visible) {
        rideDialogVisible = visible;
        setTopViewsEnabled(!visible);
    }

    @Override
    public ImageView getClearButton() {
        boolean dropoff = getPickupDropoffController() != null
                && AddressType.DROPOFF.equals(getPickupDropoffController().getActiveAddressType());
        return findViewById(dropoff ? R.id.ivClearDropoff : R.id.ivClearPickup);
    }

    @Override
    public AddressType getAddressType() {
        return getPickupDropoffController() != null ? getPickupDropoffController().getActiveAddressType() : AddressType.PICKUP;
    }

    @Override
    public void onLocationSelected(AddressSelectedEvent event) {
        onSuggestedAddressSelected(event);
    }

    @Override
    public void setInputEnabled(boolean isEnabled) {
        if (getPickupDropoffController() != null) {
            getPickupDropoffController().setViewClicksDisabled(!isEnabled);
        }
    }

    /** The details of the current ride arrived: the ride is on, and the progress goes. */
    void handleCurrentRide(GetRideDetailsResponse ride) {
        hideProgressLayout();
        rideInProgress = true;
    }

    /** A changed status is read in full with a heartbeat. */
    void onRideStatusChanged(GetRideDetailsResponse ride, boolean changed) {
        if (changed) {
            sendExtraHeartbeat();
        }
    }

    void callDriver(String phone, RideSupplier supplier) {
        requestCallPermission(phone, supplier);
    }

    RideSupplier getCurrentRideSupplier() {
        return currentRideSupplier;
    }

    /** Keeps the city's pricing and shows it. */
    void showPricingInfo(PricingInfoResponse pricing) {
        ViaRiderApplication.getInstance().getSettingsManager().setPricingInfo(pricing);
        pricingInfoDialog = new PricingInfoDialog(this, pricing);
        if (!isFinishing()) {
            pricingInfoDialog.show();
        }
    }

    /**
     * pendingMessage is cleared only when a button is clicked, and the screen is then redrawn for
     * the current state.
     */
    private void showPendingMessage() {
        DialogUtils.showMessage(this, pendingMessage, (dialog, which) -> {
            pendingMessage = null;
            updateScreen(getScreenState());
        });
    }

    /**
     * Shows at most one message per call, chosen in this order: email announcement, welcome text,
     * ride message, profile deep link, then the battery prompt. Each dialog's dismissal continues
     * the chain: welcome leads to the ride message, the ride message to the WAV message, and that
     * to the battery prompt.
     */
    final void showAdditionalMessages() {
        log.info("WELCOME_MESSAGE, showAdditionalMessages");

        // Only the email announcement branch sets welcomeShown. After that branch has run once,
        // every later call returns here without showing anything.
        if (welcomeShown) {
            log.info("WELCOME_MESSAGE, welcome is shown");
            return;
        }

        if (!isFinishing() && pendingEmailAnnouncement.isPresent()) {
            welcomeShown = true;
            EmailAnnouncementDialog welcomeView = new EmailAnnouncementDialog(this,
                    pendingEmailAnnouncement.get(),
                    null,
                    view -> {
                        Analytics.logEventWithAttribute("email_validation_welcome_message", "action_type", "close_popup", MParticle.EventType.Transaction);
                        showRideMessage();
                        showEmailVerificationIfNeeded();
                    }, action -> {
                if (ButtonAction.OPEN_MAIL.equals(action)) {
                    Analytics.logEventWithAttribute("email_validation_welcome_message", "action_type", "go_to_mail", MParticle.EventType.Transaction);
                    EmailSender.openMailApp((Context) this);
                } else if (ButtonAction.RESEND_EMAIL.equals(action)) {
                    requestResendVerificationEmail();
                }
            });
            // Each pending value is emptied before its dialog is shown, so a second call made
            // while the dialog is open cannot show it twice.
            pendingEmailAnnouncement = Optional.empty();
            DialogUtils.showDialog(this, welcomeView);
        } else if (!isFinishing() && welcomeMessage.isPresent()) {
            log.info("WELCOME_MESSAGE, welcome is present");
            ConfirmationDialog welcomeDialog = new ConfirmationDialog(this,
                    welcomeMessage.get(),
                    () -> UiUtils.postDelayed2(() -> showRideMessage(), 150L));
            // The welcome is stored as shown before the dialog appears, so it counts as shown
            // however the dialog is closed.
            appSettings.setWelcomeMessageShown(true);
            welcomeMessage = Optional.empty();
            DialogUtils.showDialog(this, welcomeDialog);
        } else if (rideMessage.isPresent()) {
            log.info("Show ride message");
            DialogUtils.showMessage(this, rideMessage.get(), (dialog, which) -> UiUtils.postDelayed2(() -> showWavMessage(), 150L));
            rideMessage = Optional.empty();
        } else if (getIntent().hasExtra("profile_deeplink_extra")) {
            getIntent().removeExtra("profile_deeplink_extra");
            DialogUtils.showMessage(this, getString(viavan.rider.R.string.signup_deeplink_already_logged_msg), (dialog, which) -> showBatteryEfficientPrompt());
        } else {
            showBatteryEfficientPrompt();
        }
    }

    final void showProgressLayout() {
        log.info("showProgressLayout()");
        progressLayout.setVisibility(View.VISIBLE);
        // The background is set again on every call so a fresh drawable is started. The resource
        // must be an animation list, or the cast below throws ClassCastException.
        loaderImage.setBackgroundResource(viavan.rider.R.drawable.marker_loader);
        loadingAnimation = (AnimationDrawable) loaderImage.getBackground();
        loadingAnimation.start();
    }

    private void refreshTimeslotsState() {
        getMapController().clearMapFocus();
        // Apply the timeslots state on the main thread after a short delay
        io.reactivex.Observable.timer(500L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
            // Copies the picker's open state into the booking controller, then hides the timeslots
            // view.
            bookingController.setTimeslotsOpen(rideController.isTimeslotsOpen());
            setTimeslotsVisible(false);
        }).subscribe();
    }

    private void showRideMessage() {
        if (rideMessage.isPresent()) {
            log.info("WELCOME_MESSAGE, Show ride message");
            DialogUtils.showMessage(this, rideMessage.get(), (dialog, which) -> UiUtils.postDelayed2(() -> showWavMessage(), 150L));
            rideMessage = Optional.empty();
        }
    }

    private void bookRide() {
        requireSelectedPaymentMethod(paymentMethod -> checkPriceIncrease(priceIncrease -> {
            TimeslotSelection selection = getSelectedTimeslot();
            Date windowEnd = null;
            Date windowStart;
            if (selection != null) {
                windowStart = getSelectedTimeslot().getWindowStart();
            } else {
                windowStart = null;
            }
            if (getSelectedTimeslot() != null) {
                windowEnd = getSelectedTimeslot().getWindowEnd();
            }
            Date pickupTime = getSelectedTimeslot() != null ? getSelectedTimeslot().getPickupTime() : new Date();
            // Prebook needs both window ends. A selection missing either end books on demand, with
            // the pickup time taken from the selection, or now when nothing is selected.
            String bookingType = windowStart != null && windowEnd != null ? "prebook" : "on_demand";
            logEvent("BookRide", (Map) new BookRideEventAttributes(this, bookingType));
            // A repeat call while a booking is already in progress does not book again. It only
            // re-enables the confirm button and cancels the proposal timer. That holds when there
            // is no price increase, and for any prebook. An on-demand call that carries a price
            // increase goes on and books again with that increase.
            if (bookingInProgress && (priceIncrease == null || windowStart != null && windowEnd != null)) {
                log.info("BOOK_FLOW, acceptProposalPriceIncrease: enable confirm proposal button");
                setConfirmProposalButtonEnabled(true);
                log.info("BOOK_FLOW, cancel timer, ignore flag");
                cancelProposalTimer();
                return;
            }
            cancelProposalShown = false;
            bookingInProgress = true;
            // Each stop is added only when its flag is set, and both flags start true.
            if (dropoffAddedToRequest) {
                log.info("1CLICK_STEP2, Add dropoff");
                addStopToRequest(dropoffLatLng, dropoffAddress, dropoffShortAddress);
            }
            if (pickupAddedToRequest) {
                log.info("1CLICK_STEP2, Add pickup");
                addStopToRequest(originLatLng, originAddress, originShortAddress);
            }
            if (windowStart != null && windowEnd != null) {
                requestPrebookRide(rideController.getTimeslotPicker().getSelectedTimeslotMethod(), windowStart, windowEnd, pickupTime);
            } else {
                requestBookRide(paymentMethod, proposalId, getBookingOptions(), priceIncrease,
                        result -> onBookRideResult(paymentMethod, result));
            }
        }));
    }

    /**
     * Does nothing when there is no booking controller or no WAV info.
     */
    private void updateWavState() {
        if (bookingController != null) {
            WavInfo wavInfo = getWavInfo();
            if (wavInfo != null) {
                bookingController.setWavEnabled(wavInfo.isWav());
            }
        }
    }

    private void disableMapOverlay() {
        bookingController.setMapGesturesEnabled(false);
        onUpdateMapOverlay(new MapOverlayEvent(false));
    }

    /**
     * The WAV extra is removed once its dialog is shown, so it appears once per intent. Both
     * buttons end at the battery prompt, and cancel first shows the deep-link message if that
     * extra is still present.
     */
    private void showWavMessage() {
        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {
            Analytics.logEventOfType("WavSupportRefferal", MParticle.EventType.Navigation);
            DialogUtils.showConfirmation(this, getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA"),
                    getString(viavan.rider.R.string.ok),
                    (dialog, which) -> {
                        handleWavAppExtras();
                        showBatteryEfficientPrompt();
                    },
                    getString(viavan.rider.R.string.cancel),
                    (dialog, which) -> {
                        if (getIntent().hasExtra("profile_deeplink_extra")) {
                            getIntent().removeExtra("profile_deeplink_extra");
                            DialogUtils.showMessage(this, getString(viavan.rider.R.string.signup_deeplink_already_logged_msg), (dialog1, which1) -> showBatteryEfficientPrompt());
                        } else {
                            showBatteryEfficientPrompt();
                        }
                    }, false);
            getIntent().removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
        } else {
            showBatteryEfficientPrompt();
        }
    }

    /**
     * With an active ride id, the current ride is handled and nothing is cleared. Otherwise the
     * repositories are cleared first, then the extra heartbeat is sent, the ride state is reset,
     * and the supplier is set back to VIA.
     */
    synchronized void resetRideSession() {
        // clean repositories if the user no longer has an active ride
        if (rideRepository.getRideId().isPresent()) {
            handleCurrentRideRequest();
        } else {
            log.info("BOOK_FLOW, clearRideRepositories() 1");
            clearRepositories();
            log.info("Calling sendExtraHeartbeat() 1");
            sendExtraHeartbeat();
            resetRideState();
            setRideType(RideSupplier.VIA);
        }
    }

    final void openFavorites() {
        Intent intent = new Intent(this, FavoritesActivity.class);
        startActivityAnimated(intent);
    }

    private void stopBatteryMode() {
        batteryModeController.getController().stop();
        if (getMapController() != null) {
            getMapController().refreshMap();
        }
    }

    /**
     * The walkingPathUpdating guard keeps repeated calls from registering a second callback. The
     * listener is polled every walkingIntervalMillis.
     */
    final void startLocationUpdates() {
        log.info("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + walkingPathUpdating);
        if (!walkingPathUpdating) {
            locationCallback = BackgroundExecutor.getInstance().requestLocationUpdates(locationListener, walkingIntervalMillis);
            // A null callback means nothing was registered, so the flag stays false and a later
            // call retries.
            walkingPathUpdating = (locationCallback != null);
        }
    }

    private void enableBatteryMode() {
        batteryModeController.getController().start();
    }

    private void stopBatteryEfficientMode() {
        log.info("stopBatteryEffieicntMode");
        BatteryModeManager.getInstance().setEnabled(false);
    }

    /**
     * Each store is null-checked, so this can run before all of them are assigned.
     */
    private void clearRepositories() {
        if(rideRepository!=null){
            rideRepository.drop();
        }
        if(getMapController()!=null) {
            getMapController().resetMapZoom();
        }

        if(zoomTrackingRepository!=null) {
            zoomTrackingRepository.drop();
        }
        if(tripDataStore!=null) {
            tripDataStore.clear();
        }
        if(travelReasonRepository!=null) {
            travelReasonRepository.drop();
        }
    }

    private void stopHeartbeat() {
        log.info("stopHeartBeatFinally()");
        heartbeatStarted = false;
        // A null token removes every callback and message on this handler, not only heartbeat
        // ones.
        heartbeatHandler.removeCallbacksAndMessages(null);    // stop refresh now
    }

    /**
     * Starts the battery-mode controller and then stops it, and stopping also refreshes the map
     * when one exists.
     */
    private void refreshBatteryMode() {
        enableBatteryMode();
        stopBatteryMode();
    }

    /**
     * The flag is cleared only when removal reports success. After a failed removal,
     * startLocationUpdates keeps skipping registration.
     */
    private void stopLocationUpdates() {
        log.info("LOCATION_FLOW, Stop listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + walkingPathUpdating);
        if (walkingPathUpdating) {
            if (BackgroundExecutor.getInstance().removeLocationUpdates(locationCallback)) {
                walkingPathUpdating = false;
            }
        }
    }

    private void dismissDialog() {
        // A local copy is checked, so the field cannot change between the null check and dismiss.
        BoardingPassDialog boardingPassDialog = this.boardingPassDialog;
        if (boardingPassDialog != null)
            boardingPassDialog.dismiss();
    }

    private void tryToShowDropoffSuggestions() {
        // Suggestions appear only once the pickup is confirmed, no dropoff is chosen and they are
        // not already on screen. In every other case only the dropoff buttons are enabled.
        if (!pickupController.isSuggestionsShown() && getPickupDropoffController().isPickupConfirmed() && !getPickupDropoffController().isDropoffSelected()) {

            pickupController.setDoneButtonVisible(true);
            pickupController.showDropoffButton();
            // Stack-trace index 3 supplies the caller name in this log line, so it depends on how
            // deep in the stack this method is called from.
            log.info("SPLASH STUCK INVESTIGATION: tryToShowDropoffSuggestions() calling mMapSplashView.hide(). caller method: " + Thread.currentThread().getStackTrace()[3].getMethodName());
            log.info("1CLICK_STEP2, Show dropoff suggestions, after mMapSplashView.hide");
            pickupController.showDropoffSuggestions(getMapController().getCurrentLocation(), pickupLocation, getMapController().getCameraZoom(), center -> {
                getMapController().moveCameraTo(center);
            });

        } else {
            log.info("BOOK_FLOW, tryToShowDropoffSuggestions: enable dropoff buttons");
            getBottomButtonsController().setDropoffButtonsEnabled(true);
        }
    }

    /**
     * Extra passengers add tiers cumulatively: two passengers add the first multiplier, three add
     * the first and second, and exactly four add all three. The base price is converted with
     * integer division, so cents are dropped: 550 cents becomes 5, and three passengers give
     * (first + second) * 5. The result is 0 when no pricing info is stored or there is only one
     * passenger.
     */
    private float calculateExtraPrice() {
        PricingInfoResponse pricingInfo = ViaRiderApplication.getInstance().getSettingsManager().getPricingInfo();

        float result = 0;
        if (pricingInfo != null) {
            int passengerCount = passengersController.getPassengerCount();
            if (passengerCount >= 2) {
                result += (pricingInfo.getScheme().getFirstExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L));
            }
            if (passengerCount >= 3) {
                result += (pricingInfo.getScheme().getSecondExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L));
            }
            if (passengerCount == 4) {
                result += (pricingInfo.getScheme().getThirdExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L));
            }
        }
        return result;
    }

    /**
     * The email banner shows only on the pickup step with no dropoff chosen, and only when the
     * account's email state is NOT_VERIFIED. Otherwise it is hidden, and nothing happens when
     * there is no pickup/dropoff controller.
     */
    private void showEmailVerificationIfNeeded() {

        GetAccountResponse account = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();
        if (getPickupDropoffController() != null && MarkerType.PICKUP.equals(activeLocationType) && account != null &&
                account.getRiderAccount().getEmailVerificationState() != null &&
                EmailVerificationStatus.NOT_VERIFIED.equals(account.getRiderAccount().getEmailVerificationState().getState()) && !getPickupDropoffController().isDropoffSelected()) {
            getPickupDropoffController().showEmailVerificationBanner();
        } else if (getPickupDropoffController() != null) {
            getPickupDropoffController().hideEmailVerificationBanner();
        }
    }

    /**
     * Returns NONE unless the A/B flag is on. Power-save mode takes precedence over battery level.
     * A low battery counts only when the phone is not charging: with a threshold of 20, level 20
     * on battery gives LOW_BATTERY, and level 20 while charging gives NONE.
     */
    private BatteryEfficientMode getBatteryEfficientMode() {
        BatteryEfficientMode returnMode = BatteryEfficientMode.NONE;
        if (abTestingRepository.isABBooleanEnabled("enable_battery_efficient_mode", false)) {
            BatteryInfo batteryInfo = BatteryInfo.from(this);
            // Falls back to BatteryUtils when BatteryInfo has no level.
            int batteryLevel = batteryInfo.isAvailable() ? batteryInfo.getLevel() : BatteryUtils.getBatteryLevel().intValue();
            if (BatteryUtils.isPowerSaveModeOn()) {
                returnMode = BatteryEfficientMode.POWER_SAVE_ON;
            } else if (batteryLevel <= abTestingRepository.getABIntegerVariable("battery_efficient_mode_threshold", RiderConstants.batteryThresholdPercent).intValue()
                    && !BatteryUtils.isCharging()) {
                returnMode = BatteryEfficientMode.LOW_BATTERY;
            }
        }
        return returnMode;
    }

    /**
     * Only passengersController is null-checked, so passengersBubble must already be set whenever
     * that controller is.
     */
    private void updatePassengerControls() {
        if(passengersController!=null) {
            passengersBubble.setPassengersCountText(passengersController.getPassengerCount());
            passengersBubble.setAddPassengerButtonVisibility(passengersController.canAddPassenger() ? View.VISIBLE : View.GONE);
            passengersBubble.setRemovePassengerButtonVisibility(passengersController.canRemovePassenger() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Falls back to "map_activity_browse" when no screen is active. The checks run in order, so
     * the pickup/dropoff screen wins over waiting and in-ride.
     */
    final String getMapStateName() {
        String mapName = "map_activity_browse";
        ScreenController screenController = inRideController;
        if (getPickupDropoffController() != null && getPickupDropoffController().isActive() && getPickupDropoffController().isPickupConfirmed()) {
            mapName = "set_pickup";
        } else if (getAcceptedProposalController() != null && getAcceptedProposalController().isActive()) {
            mapName = "wait_for_ride";
        } else if (screenController != null && screenController.isActive()) {
            mapName = "in_ride";
        }
        return mapName;
    }

  private void syncMapPresenter() {
    if (getMapPresenter() != null) {
      getMapPresenter().setRideController(rideController, selectedRideType);
    }
  }

  private List<Favorite> loadFavorites() {
    return favoritesRepository.getFavoritesList();
  }

  private void resetForNewRide() {
    resetBookingState();
    getAcceptedProposalController().hideAcceptedProposal();
    getAcceptedProposalController().resetViews();
    setRideType(RideSupplier.VIA);
    resetPickupState();
    log.debug("Calling sendExtraHeartbeat() 8");
    sendExtraHeartbeat();
  }

  private int getInfoWindowHeight() {
    if (contentView == null) {
      return 0;
    } else {
      // Returns a height only while the selected marker's info window is open; otherwise 0.
      if (getMapPresenter().getSelectedMarker() != null && getMapPresenter().getSelectedMarker().isInfoWindowShown()) {
        return contentView.getHeight();
      }
      return 0;
    }
  }

  private void updateScreenForAcceptedState() {
    log.debug("CHECK_ACCEPTED_FLOW, updateScreenForAcceptedState");
    setupMap();
    // The state is switched to ACCEPTED_RIDE before the dialogs and layouts are hidden, and only
    // then are the ride route and driver marker drawn.
    rideState = RideState.ACCEPTED_RIDE;
    getBottomButtonsController().setBookingState(via.rider.eventbus.event.BookingEventType.BOOKED);
    getBottomButtonsController().setButtonType(BottomButtonsController.ButtonType.NO_BUTTON);
    mapPopupActive = true;
    if (passengersController != null) {
      passengersController.setAddButtonVisibility(View.GONE);
      passengersController.setRemoveButtonVisibility(View.GONE);
      passengersController.setCountVisibility(View.GONE);
      passengersController.setBubbleVisibility(View.GONE);
    }
    resetOverlays();
    startLocationUpdates();
    hideAllLayouts();
    hideDialogs();
    if (getMapPresenter() != null) {
      getMapPresenter().hideEtaMarker();
      getMapPresenter().hideProposalRoute();
      getMapPresenter().hideWalkingPath();
      getMapPresenter().refreshVanMarkers();
      getMapPresenter().showRideRoute();
      getMapPresenter().showDriverMarker();
    }
  }

  final LatLng getDriverPosition() {
    // Assumes a marker is selected; there is no null check here.
    return getMapPresenter().getSelectedMarker().getPosition();
  }

  private TimeSlotsPicker getTimeslotsView() {
    return rideController != null ? rideController.getTimeSlotsPicker() : null;
  }

  private int getTripSupportCount() {
    return tripSupportButton != null ? tripSupportButton.getCount(true) : 0;
  }

  private WavInfo getWavInfo() {
    GetAccountResponse settings = ViaRiderApplication.getInstance().getSettingsManager().getCachedAccount();
    // Uses the cached account first and falls back to the persisted account data when nothing is
    // cached.
    return settings == null
        ? NullSafe.get(() -> ViaRiderApplication.getInstance().getSettingsManager().getPersistedData().getAccountResponse().getWavInfo())
        : settings.getWavInfo();
  }

  private void showBatteryEfficientPrompt() {
    // The prompt shows at most once. The flag is set when the dialog is shown, not when it is
    // answered, so dismissing it also counts. With mode NONE the flag stays unset, and the check
    // repeats on the next call.
    if (!BatteryPromptPreferences.getInstance().wasPromptShown()) {
      BatteryEfficientMode mode = getBatteryEfficientMode();
      if (!BatteryEfficientMode.NONE.equals(mode)) {
        DialogUtils.showTwoButtonDialog(
            this,
            mode.getDescription(this),
            getString(viavan.rider.R.string.yes_turn_on),
            (dialog, which) -> {
              startBatteryEfficientMode(mode);
              AnalyticsUtils.logEvent(
                  "battery_efficient_mode_turned_on",
                  MParticle.EventType.Transaction,
                  new BatteryModeTurnedOnParams(this, mode));
            },
            getString(viavan.rider.R.string.no_thanks),
            (dialog, which) -> stopBatteryEfficientMode(),
            true);
        BatteryPromptPreferences.getInstance().setPromptShown(true);
        AnalyticsUtils.logEvent(
            "battery_efficient_mode_popup_shown",
            MParticle.EventType.Other,
            new BatteryModePopupShownParams(this, mode));
      } else {
        stopBatteryEfficientMode();
      }
    }
  }

  private void showRideInfoLayout() {
    showPickupLayout(true);
  }

  private void hideAllLayouts() {
    log.debug("Hide all layouts except ride info");
    for (View view : overlayViews) {
      view.setVisibility(View.GONE);
    }
    getAcceptedProposalController().setVisible(false);
    getSuggestionsController().hide();
    log.debug("1CLICK_STEP2, Hide dropoff suggestions list: Hide all layouts");
    pickupController.hideDropoffSuggestions();
  }

  private void clearMapMarkers() {
    if (getMapPresenter() != null) {
      getMapPresenter().clearMarkers();
    }
  }

  private void resetBookingState() {
    mapPopupActive = false;
    if (getMapPresenter() != null) {
      getMapPresenter().clearRoute();
      getMapPresenter().clearWayPoints();
    }
    getAcceptedProposalController().setProposal(null);
    routeManager.clear();
  }

  private void initPassengerBubble() {
    int cachedValue = PlusOneManager.countPassengers(heartbeatScheduler.getCachedPlusOneTypes(this));
    // A cached count of 0 means no plus-one types are loaded yet, so they are fetched. Loading is
    // shown through the third callback and hidden on both success and failure.
    if (cachedValue == 0) {
      heartbeatScheduler.loadPlusOneTypes(
          this,
          data -> {
            log.verbose("initPassengerBubble: Got passenger count");
            passengersController.hideLoading();
            passengersController.setPassengerCount(PlusOneManager.countPassengers(data.getPlusOneType()));
          },
          error -> {
            log.exception("initPassengerBubble: Failed to get passenger count", error);
            passengersController.hideLoading();
          },
          result -> passengersController.showLoading());
    } else {
      passengersController.setPassengerCount(cachedValue);
    }
  }

  final boolean isRideDialogShowing() {
    // Reads the field once, so the null check and isShowing test the same dialog.
    Dialog dialog = rideDialog;
    return dialog != null && dialog.isShowing();
  }

  final boolean isWalkingMapActivatedInPolygon() {
    log.debug("isWalkingMapActivatedInPolygon called");
    MapPresenter mapPresenter = getMapPresenter();
    if (mapPresenter != null && getMapPresenter().getSelectedMarker() != null) {
      LatLng position = getMapPresenter().getSelectedMarker().getPosition();
      if (position != null) {
        ServicePolygon zone = findZone(position);
        log.debug("isWalkingMapActivatedInPolygon inside if returning "
            + (zone != null && zone.showWalkingMap()));
        return zone != null && zone.showWalkingMap();
      }
    }
    log.debug("isWalkingMapActivatedInPolygon returning false");
    return false;
  }

  private void trackWaitForRideImpression() {
    AnalyticsUtils.logEvent("wait_for_ride_impression", MParticle.EventType.Other, new WaitForRideImpressionParams(this));
  }

  final void refreshRideControllerWhenReady() {
    runWhenMapReady(() -> rideController.refresh());
  }

  private void onEmptyRideDetails() {
    log.debug("HB_RIDE_STATUS, onEmptyRideDetails");
    rideInProgress = false;
    // The heartbeat interval is reset only when it differs from the 30000 idle value used
    // elsewhere.
    if (heartbeatDelay != 30000) {
      setHeartbeatInterval(30000, "No Ride");
    }
    if (getMapPresenter() != null && !rideController.isScheduledRideMode()) {
      getMapPresenter().resetToCurrentLocation();
    }
    // Ride cleanup is skipped while a ride dialog is open or when no ride id is stored; in those
    // cases only the rebooking flag is cleared.
    Dialog dialog = rideDialog;
    if (dialog != null && dialog.isShowing() || rideRepository.getRideId() == null
        || rideRepository.getRideId().equals(Optional.empty())) {
      rebooking = false;
    } else {
      // -1 marks "no id". isPresent is checked first, so orElse(null) is never the value unboxed
      // here.
      long rideId;
      if (rideRepository.getRideId().isPresent()) {
        rideId = rideRepository.getRideId().orElse(null);
      } else {
        rideId = -1L;
      }
      if (rideId != -1L) {
        // Records the finished ride as the user's last ride, updating the stored help info or
        // creating it for a first ride.
        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
          long userId = credentials.get().getId();
          UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
          if (userHelpInfo != null) {
            userHelpInfo.setLastRideId(rideId);
            userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
          } else {
            UserHelpInfo newUserHelpInfo = new UserHelpInfo(userId);
            newUserHelpInfo.setLastRideId(rideId);
            userHelpInfoRepository.add(newUserHelpInfo);
          }
        }
      }
      setRideType(RideSupplier.VIA);
      inRideController.setRideEnded(true);
      // During a rebook, pickup state, passenger count and plus-one types are kept, and the flag
      // is consumed so it applies only once.
      if (!rebooking) {
        resetPickupState();
        if (passengersController != null) {
          passengersController.setPassengerCount(1);
        }
        heartbeatScheduler.setPlusOneTypes(null);
      } else {
        log.debug("Rebooking state");
        rebooking = false;
      }
      appsFlyerEventsRepository.drop();
      resetRideViews();
    }
    // Runs in every case, including skipped cleanup. Map gestures stay off while in scheduled ride
    // mode.
    setPendingRequests(0);
    setMapGesturesEnabled(!rideController.isScheduledRideMode());
  }

  private void showNonceGenerationError() {
    genericDialog = DialogUtils.showMessageDialog(this, getString(viavan.rider.R.string.gpay_error_booking_generate_nonce), (dialog, which) -> {
      dropoffLocation = null;
      bookingStarted = false;
      restoreBookingScreen();
    });
  }

  private void onCancelRideConfirmed() {
    getAcceptedProposalController().onRideCancelled();
    clearMapMarkers();
    resetBookingState();
    // Markers and booking state are cleared before the network check. Without a connection the map
    // stays cleared, but proposalId is kept and no proposals are refetched.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      DialogUtils.showNoInternetDialog(this, null);
      return;
    }
    proposalId = null;
    showProgressLayout();
    clearPendingRide();
    // With no passengers controller, the refresh requests one passenger.
    refreshProposals(false, passengersController != null ? passengersController.getPassengerCount() : 1);
    setPendingRequests(0);
    logAnalyticsEvent("Cancel_ride_confirmed");
  }

  private void resetPickup() {
    // Does nothing while the bottom button is in the DROPOFF state.
    if (!getBottomButtonsController().getButtonType().equals(BottomButtonsController.ButtonType.DROPOFF)) {
      showRideInfoLayout();
      pickupLatLng = null;
      log.debug("CHECK_DO_DUPLICAION, 9. mPickupLatLng = " + pickupLatLng);
      // A stored ride is marked ended and dropped only when a non-empty ride id exists.
      if (rideRepository.getRideId() != null && !rideRepository.getRideId().equals(Optional.empty())) {
        inRideController.setRideEnded(true);
        rideRepository.drop();
      }
      showTripStateIfNeeded();
    }
  }

  private void onRideStatusCancelled() {
    log.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + rideStatusChanged);
    // && binds tighter than ||, so this runs in two cases: the status really changed and no
    // cancellation has been acknowledged, or it did not change but an earlier call deferred it.
    // Example: the first unchanged report only sets pendingCancellation; the next unchanged report
    // does the reset and clears the flag.
    if (rideStatusChanged && !cancelAcknowledged || !rideStatusChanged && pendingCancellation) {
      log.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
      rideState = RideState.NONE;
      proposalId = null;
      resetRideScreen(true);
      setPassengerCount(0);
      pendingCancellation = false;
      rideInProgress = false;
      setRideType(RideSupplier.VIA);
      clearPendingRide();
      appsFlyerEventsRepository.drop();
      resetRideViews();
      BaseRepository repository = rideRepository;
      if (repository != null) {
        repository.drop();
      }
      if (getMapPresenter() != null) {
        getMapPresenter().clearRide();
      }
      if (heartbeatDelay != 30000) {
        setHeartbeatInterval(30000, "Ride Canceled");
      }
    } else {
      log.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
      // Defers the reset to the next call. Because pendingCancellation is public, other code can
      // also make the next unchanged report apply the cancellation.
      pendingCancellation = true;
    }
  }

  private void onRideStatusPickupMissed() {
    log.debug("HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = " + rideStatusChanged);
    // Acts only on a real status change, so repeated missed-pickup reports do not reset the screen
    // again.
    if (rideStatusChanged) {
      rideState = RideState.NONE;
      proposalId = null;
      rideInProgress = false;
      setRideType(RideSupplier.VIA);
      setPassengerCount(0);
      resetRideScreen(true);
      clearPendingRide();
      appsFlyerEventsRepository.drop();
      showRideInfoLayout();
      rideRepository.drop();
      if (getMapPresenter() != null) {
        getMapPresenter().clearRide();
      }
      BaseRepository repository = rideRepository;
      if (repository != null) {
        repository.drop();
      }
      sendExtraHeartbeat();
    }
  }

  private void onRideStatusReassigned() {
    log.debug("HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = " + rideStatusChanged);
    // Only a real status change resets the views and pickup state.
    if (rideStatusChanged) {
      resetRideViews();
      resetPickupState();
      rideInProgress = false;
    }
  }

  private void handleIntentPage() {
    // "zopim_chat_page" opens chat directly; any other page goes through the deep link factory,
    // and pendingIntentPage is set only when the factory returns an intent.
    String page = getIntent().getStringExtra("page");
    if (!TextUtils.isEmpty(page)) {
      if (page.equals("zopim_chat_page")) {
        isStarted = true; // as for startPageIntent's pages: the chat opens though onCreate runs before onStart
        supportActionsController.openChat(null);
      } else {
        Intent intent = new DeepLinkIntentFactory().createIntent(
            this,
            page,
            getIntent().getStringExtra("promo_code"),
            getIntent().getStringExtra("purchase_subscription_id"),
            getIntent().getStringExtra("~campaign"),
            AppConfigManager.Holder.getInstance(),
            appConfig.isInboxEnabled(),
            featureFlags.allowPreschedulingRides());
        if (intent != null) {
          pendingIntentPage = true;
          startPageIntent(intent);
        }
      }
      // Extras are removed after handling, so a later pass over the same intent does not open the
      // page again.
      getIntent().removeExtra("page");
      getIntent().removeExtra("promo_code");
      getIntent().removeExtra("purchase_subscription_id");
    }
  }

  private void showPromoDialog() {
    WidgetResponse widgetResponse = ViaRiderApplication.getInstance().getSettingsManager().getWidgetResponse();
    if (permissionState.isGranted()) {
      // isFinishing is checked again before show because setupMap and the dialog setup run in
      // between.
      if (!isFinishing() && widgetResponse != null) {
        setupMap();
        mapDialog = new WidgetDialog(this, widgetResponse);
        mapDialog.setRideCost(getRideCostAsDouble());
        mapDialog.setPassengerCount(passengersController.getPassengerCount());
        // The price estimate is set only when an origin marker exists; otherwise the dialog shows
        // without it.
        if (getMapPresenter().getOriginMarker() != null) {
          mapDialog.setPriceEstimate(
              calculateExtraPrice(
                  getMapPresenter().getOriginMarker().getPosition(),
                  getMapPresenter().getDropoffPosition()));
        }
        if (!isFinishing()) {
          mapDialog.show();
        }
      }
    }
  }

  private void removeVanMarkers() {
    log.debug("removeVanMarkers()");
    if (getMapPresenter() != null) {
      getMapPresenter().removeVanMarkers();
    }
    // Returns the location button to its plain LOCATION state along with removing the vans.
    locationButton.setTag(LocationButtonState.LOCATION);
    locationButton.setImageResource(viavan.rider.R.drawable.bg_focus_map_btn);
    dialogVisible = false;
    hideOverlays();
    hideRouteOverlay();
    if (getMapPresenter() != null) {
      getMapPresenter().refreshVanMarkers();
    }
  }

  final void requestShareConfiguration() {
    log.debug("Requesting share configuration");
    // Progress is turned on here; none of the callbacks below turn it off.
    setProgressVisible(true);
    BaseNetworkRequest<?, ?> request = new GetShareConfigurationRequest(
        getAuthParams(),
        getCityId(), getClientDetails(),
        Arrays.asList("contact_us_email_address"),
        response -> {
          log.debug("Share configuration received");
          // A null response, a missing configuration or an error all pass null, so
          // showSupportEmail must handle a missing address.
          if (response != null && response.getShareConfiguration() != null) {
            showSupportEmail((String) response.getShareConfiguration().get("contact_us_email_address"));
          } else {
            showSupportEmail(null);
          }
        },
        error -> {
          log.debug("Share configuration: error " + error.getMessage());
          showSupportEmail(null);
        });
    request.send();
  }

  private void requestResendVerificationEmail() {
    Optional<Credentials> credentialsOptional = credentialsRepository.getCredentials();
    // Progress is shown before the login check, so the logged-out branch leaves it visible.
    showProgressLayout();
    if (credentialsOptional.isPresent()) {
      Credentials credentials = null;
      if (credentialsOptional.isPresent()) {
        credentials = credentialsOptional.get();
      }
      BaseNetworkRequest<?, ?> request = new ResendVerificationEmailRequest(
          credentials,
          getCityId(),
          getClientDetails(),
          response -> {
            log.info("requestResendVerificationEmail SUCCEED");
            if (ViaRiderApplication.getInstance().getSettingsManager().getCachedAccount().getRiderAccount() != null) {
              ViaRiderApplication.getInstance().getSettingsManager().getCachedAccount().getRiderAccount()
                  .setEmailVerificationState(response.getEmailVerificationState());
            }
            // On success the progress and the verification banner are hidden and the resend is
            // recorded; the cached account is updated only when it has a rider account.
            hideProgressLayout();
            emailVerificationView.setVisibility(View.GONE);
            emailVerificationRepository.setEmailResent(true);
          },
          error -> {
            log.info("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
            hideProgressLayout();
            showErrorDialog(error, null);
          });
      request.send();
    } else {
      log.error("requestResendVerificationEmail was called while user is not logged in");
    }
  }

  final void showTripStateIfNeeded() {
    RideStatus bookingState = RideApi.getInstance().getStatus();
    // Pickup state is reset for any status other than ACCEPTED or BOARDED, including a null
    // status, because equals on the constant returns false for null.
    if (!(RideStatus.ACCEPTED.equals(bookingState) || RideStatus.BOARDED.equals(bookingState))) {
      resetPickupState();
    }
  }

  private void resetRideState2() {
    clearPendingRide();
    setPassengerCount(0);
    removeVanMarkers();
    rideState = RideState.NONE;
    showRideInfoLayout();
    getMapPresenter().resetMap();
    awaitingProposal = false;
    forceCancel = false;
  }

  private void restartHeartBeat() {
    log.debug("restartHeartBeat()");
    heartbeatStopped = false;
    // Removes any queued heartbeat before asking for a new one, so two runnables never run in
    // parallel on this handler.
    if (heartbeatHandler != null) {
      heartbeatHandler.removeCallbacks(heartbeatRunnable);
    }
    heartbeatStarted = false;
    updateRidingHeartbeat(false);
  }

  final void sendExtraHeartbeat() {
    restartHeartBeat();
  }

  /**
   * heartbeatActive stops a second heartbeat loop from starting.
   */
  final void startHeartbeatIfIdle() {
    if (!heartbeatActive) {
      prepareHeartbeat();
      startHeartbeat(new HeartbeatCallback(this));
    }
  }

  private void refreshPassengersIfVisible() {
    if (isInForeground() && passengersController != null) {
      refreshPassengers();
    }
  }

  private void showWaitingForProposals() {
    disableMapOverlay();
    selectedRideType = RideSupplier.VIA;
    applyRideType(selectedRideType);
    rideController.prepareForProposals();
    enableViewsAfterPickupDropoffSet();
    pickupController.disable();
    getMapPresenter().setBottomPadding(0);
    getPickupDropoffController().collapse();
    pickupController.hideDropoffSuggestions();
    hideDialogs();
    getPickupDropoffController().setClickable(false);
    if (getMapPresenter().getLocationMarker() != null) {
      getMapPresenter().getLocationMarker().setVisible(true);
    }
    // Marks booking as started and locks map gestures, passenger editing and bottom buttons until
    // proposals arrive.
    bookingStarted = true;
    setMapGesturesEnabled(false);
    passengersController.disableEditing();
    bottomButtonsController.disableButtons();
    // The controller gets origin, destination, addresses and ride type before the presenter enters
    // the waiting state, which receives this controller.
    rideController.setOrigin(originLatLng);
    rideController.setDestination(dropoffLatLng);
    LastProposalInfo lastProposalInfo = lastProposalInfoRepository.getLastProposalInfo();
    String lastOrigin = lastProposalInfo != null ?
            lastProposalInfoRepository.getLastProposalInfo().getOriginDescription() : null;
    String lastDestination = lastProposalInfoRepository.getLastProposalInfo() != null ?
            lastProposalInfoRepository.getLastProposalInfo().getDestinationDescription() : null;
    log.debug("ADDRESS_ISSUES, lastOrigin = " + lastOrigin + ", origin = " + originAddressForProposal
            + ", lastDestination = " + lastDestination + ", destination = " + addressLine3);
    // Empty addresses fall back to the last stored proposal's origin and destination, which may
    // still be null.
    originAddressForProposal = !TextUtils.isEmpty(originAddressForProposal) ? originAddressForProposal : lastOrigin;
    addressLine3 = !TextUtils.isEmpty(addressLine3) ? addressLine3 : lastDestination;
    rideController.setOriginAddress(originAddressForProposal);
    rideController.setDestinationAddress(addressLine3);
    rideController.setRideType(selectedRideType);
    rideController.showProposalsLoading();
    if (getMapPresenter() != null) {
      setupMap();
      ViaRiderApplication.getInstance().getEventLogger().log(String.format("setWaitingForProposalsState: mOriginLatLng = %1$s, mDropoffLatLng = %2$s", originLatLng, destinationLatLng));
      getMapPresenter().showWaitingForProposals(true, selectedRideType, getRideStateFlag(), rideController, getPickupDropoffState());
    }
    syncMapPresenter();
    scheduleStateRefresh();
  }

    /**
     * A ride counts as in progress exactly when rideState holds a ride id.
     */
    protected boolean isDuringRide2() {
        Optional<Long> rideIdOptional = rideRepository.getRideId();
        log.info("BOOK_FLOW, isDuringRide = " + rideIdOptional.isPresent());
        return rideIdOptional.isPresent();
    }

    /**
     * Returns true only when the activity is already destroyed, the
     * "ignore_parallel_proposal_requests" A/B flag is on, and less than 3000 ms have passed since
     * lastClickTime. In every other case it reports to the error reporter, except when not
     * destroyed, and returns false.
     */
    private boolean shouldPreventParallelProposal() {

        boolean abBooleanEnabled = abTestingRepository.isABBooleanEnabled("ignore_parallel_proposal_requests");

        if (destroyed) {


            if (abBooleanEnabled) {
                //How much time has passed?
                long timeElapsed = System.currentTimeMillis() - lastClickTime;

                //Was is bellow 3 seconds?
                if (timeElapsed < TimeUnit.SECONDS.toMillis(3)) {
                    log.debug("We have succesfully prevented a parallel proposal request.");
                    ViaRiderApplication.getInstance().getErrorReporter().report("We have succesfully prevented a parallel proposal request.");
                    return true;
                } else {
                    log.debug("We have a parallel proposal that was triggered and not stopped, because it's NOT within the 3 seconds range");
                    ViaRiderApplication.getInstance().getErrorReporter().report("We have a parallel proposal that was triggered and not stopped, because it's NOT within the 3 seconds range");
                    return false;
                }

            } else {
                log.error("We have a parallel proposal that was triggered and not stopped due to leanplum var. This user MAY experience a UI issue.");
                ViaRiderApplication.getInstance().getErrorReporter().report("We have a parallel proposal that was triggered and not stopped due to leanplum var. This user MAY experience a UI issue.");
            }

        }

        return false;
    }

    /**
     * False when the inbox is disabled or the unread count is zero or less.
     */
    private boolean hasInboxBadge() {
        boolean hasInboxBadge = false;
        if (ToolbarTitles.isInboxEnabled()) {
            int unreadCount = AppInboxBadgeHelper.countUnreadInboxMessages();
            log.info("INBOX_CHECK, setToolBarBadge2 = " + unreadCount);
            if (unreadCount > 0) {
                hasInboxBadge = true;
            }
        }
        return hasInboxBadge;
    }

    protected void disableViewsForPickupDropoff() {
        log.info("SUGGESTIONS_ISSUES, disableViewsWhileSettingPickupDropoff");
        getPickupDropoffController().disableViewClicks2();
        getMapPresenter().disableMapInteraction();
        pickupController.disableViews();
        rideController.disableRideViews();
    }

    protected void clearProposalState() {
        showProgressLayout();
    }

    protected void enableViewsAfterPickupDropoffSet() {

        log.info("SUGGESTIONS_ISSUES, enableViewsAfterPickupDropoffSet");
        getPickupDropoffController().enableViewClicks2();
        if (getMapPresenter() != null) {
            getMapPresenter().enableMapInteraction();
        }
        pickupController.enableViews();
        getBottomButtonsController().setPickUpEnabled(true);
        getBottomButtonsController().setDropOffEnabled(true);
        getBottomButtonsController().setConfirmEnabled(true);

        getBottomButtonsController().setConfirmEnabled(true);
        rideController.enableRideViews();
    }

    public void resetAcceptedProposal() {
        getAcceptedProposalController().hideAcceptedProposal();
        bookingController.setBookingState(false, false, false);
    }

    /**
     * Created lazily from the inflated layout, so it must not be called before the content view is
     * set.
     */
    public RideController getAcceptedProposalController() {
        if (acceptedProposalController == null) {
            AcceptedProposalView acceptedProposalView = findViewById(R.id.accepted_proposal_layout);
            acceptedProposalController = new RideController(acceptedProposalView, findViewById(R.id.ivWfrSupportCenterBtn));
        }

        return acceptedProposalController;
    }

    public void showLoadingState() {
        // Shows loading by switching the wheelchair-accessible button into its loading state.
        updateWavButton(true);
    }

    public void loadProfilePaymentAccount() {
        log.info("PROFILES, getAccountDataForProfilePaymentView");
        bookingController.setBookingEnabled(true);
        if (rideController.isTimerRunning()) {
            rideController.setRideEnabled(true);
        }
        loadSessionData(new FailureInvestigation(MapActivity.class, "getAccountDataForProfilePaymentView"));
    }

    /**
     * Each repository is dropped only if it was created. Ride repositories are cleared only when
     * rideState exists. The heartbeat is stopped before the home screen restarts.
     */
    protected void dropRepositories() {
        if (rideCounterRepository != null)
            rideCounterRepository.drop();
        if (credentialsRepository != null)
            credentialsRepository.drop();
        if (recentRideRepository != null)
            recentRideRepository.drop();
        if (rideState != null) {
            log.info("BOOK_FLOW, clearRideRepositories() 3");
            clearRepositories();
        }

        stopHeartbeat();
        log.warn("stopHeartbeat before star");

        UiUtils.restartHome(this);
    }

    /**
     * Starts from the status bar height and adds the booking top offset when the booking
     * controller exists. For example, 63 px plus 120 px gives 183.
     */
    public int getMapTopOffset() {
        //Map padding top included in the offset
        int offset = UiUtils.getStatusBarHeight(this);
        if (bookingController != null)
            offset += bookingController.getTopOffset();
        return offset;
    }

    public void resetViewsState() {
        getBottomButtonsController().hideButtons();
        rideController.cancelTimer();
    }

    /**
     * The bottom offset also starts from the status bar height, not a navigation bar height.
     */
    public int getMapBottomOffset() {
        int offset = UiUtils.getStatusBarHeight(this);
        if (bookingController != null)
            offset += bookingController.getBottomOffset();
        return offset;
    }

    /**
     * Created once on first call. This needs bookingController to be non-null and creates the
     * accepted proposal controller as a side effect.
     */
    public BottomButtonsController getBottomButtonsController() {
        if (bottomButtonsController == null) {

            bottomButtonsController = new BottomButtonsController(
                    (CustomButton) findViewById(R.id.pick_up_button),
                    (CustomButton) findViewById(R.id.drop_off_button),
                    (CustomButton) findViewById(R.id.confirm_proposal_button),
                    bookingController.getButtonTopOffset(),
                    getAcceptedProposalController().getCancelView(),
                    getAcceptedProposalController().getSupportCenterView(),
                    (RelativeLayout) findViewById(R.id.bottomButtonsLayout));

        }
        return bottomButtonsController;
    }

    public void showDialog() {
        runWithCredentials(new ShowDialogAction(this));
    }

    public RideStateController getExpenseCodeMandatoryController() {
        if (expenseCodeMandatoryController == null) {

            ExpenseCodeMandatoryView expenseCodeMandatoryView = findViewById(R.id.expenseCodeMandatoryView);
            expenseCodeMandatoryController = new RideStateController(this, expenseCodeMandatoryView);
        }
        return expenseCodeMandatoryController;
    }

    public MarkerType getAddressMode() {
        return activeLocationType;
    }

    /**
     * Measures with the full screen width as exact and the screen height as an upper bound. This
     * gives a height even before the layout has been laid out, for example a 1080 x 1920 screen
     * measures at width 1080 with height capped at 1920.
     */
    public int getBottomButtonsHeight() {
        View bottomButtonsLayout = findViewById(R.id.bottomButtonsLayout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        bottomButtonsLayout.measure(View.MeasureSpec.makeMeasureSpec(point.x, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(point.y, View.MeasureSpec.AT_MOST));
        return bottomButtonsLayout.getMeasuredHeight();
    }

    /**
     * The map top offset is added to the stacked view heights. When booking is allowed it counts
     * the dropoff view plus pickup height, otherwise the pickup view alone.
     */
    public int getPickupDropoffHeight() {
        int bottomSpace = getMapTopOffset();
        int bottomHeight;
        if (getPickupDropoffController().isBookingAllowed()) {
            bottomHeight = getPickupDropoffController().getDropoffViewHeight() + pickupController.getPickupHeight();
        } else {
            bottomHeight = getPickupDropoffController().getPickupViewHeight();
        }

        return bottomHeight + bottomSpace;
    }

    /**
     * Stays null until mapPresenter exists, and creation is retried on each call. Callers that
     * dereference the result directly need the map to be ready first.
     */
    public PickupDropoffPresenter getPickupDropoffController() {
        if (pickupDropoffController == null && getMapPresenter() != null) {
            pickupDropoffController = new PickupDropoffPresenter((PickupDropoffAddressView) findViewById(R.id.pickupDropoffView), getMapPresenter());
        }
        return pickupDropoffController;
    }

    protected RideSupplier getServiceType() {
        return serviceType;
    }

    /**
     * Likewise stays null until googleMap is set, and then is created once.
     */
    public RideProposalController getMapController() {
        if (cameraListener == null && googleMap != null) {
            cameraListener = new RideProposalController(this, googleMap);
        }
        return cameraListener;
    }

    protected ServicePolygon getServicePolygonAtCamera() {
        LatLng cameraTarget = getMapPresenter().getCameraTarget();
        log.info("getServicePolygonOnCameraLocation cameraTarget=" + cameraTarget);
        return findServicePolygon(cameraTarget);
    }

    private MapPresenter mapPresenter;
    private final via.rider.controllers.ControllersHub controllersHub = new via.rider.controllers.ControllersHub();

    /** Like getMapController: null until googleMap is set, then created once. */
    public MapPresenter getMapPresenter() {
        if (mapPresenter == null && googleMap != null) {
            mapPresenter = new MapPresenter(this, googleMap);
        }
        return mapPresenter;
    }

    /** The map presenter, which also draws the pickup and dropoff while they are chosen. */
    public MapPresenter getPickupDropoffPresenter() {
        return getMapPresenter();
    }

    public via.rider.controllers.ControllersHub getControllersHub() {
        return controllersHub;
    }

    @Override
    public void refreshMapState() {
        super.refreshMapState();

        getMapPresenter().setBottomPadding(getBottomButtonsController().getBottomHeight());
    }

    /**
     * The package extra wins over the web URL extra, and nothing opens when both are null or
     * empty.
     */
    protected void handleWavAppExtras() {
        String linkName = !TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) ?
                getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA") :
                !TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) ?
                        getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA") :
                        null;
        if (linkName != null) {
            EmailSender.openWavApp(this, TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) &&
                            TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) ?
                            "com.example.wavapp" : getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA"),
                    getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA"));
        }
        // Both extras are removed whatever happened, so handling the same intent again does not
        // reopen the app.
        getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
    }

    /**
     * Reset the google map camera
     */
    public void resetMapCamera() {
        if (getMapPresenter() != null) {
            getMapPresenter().resetCamera();
        }
    }

    /**
     * Returns null for any marker type other than pickup and dropoff.
     */
    @Override
    protected String getCurrentAddress() {
        if (MarkerType.PICKUP.equals(activeLocationType)) {
            return pickupAddress;
        } else if (MarkerType.DROPOFF.equals(activeLocationType)) {
            return destinationAddress;
        }
        return null;
    }

    protected void hideProgressLayout() {
        log.info("hideProgressLayout()");
        progressLayout.setVisibility(View.GONE);

        // Clearing the background with 0 first matters because setBackgroundResource skips the
        // reload when given the id already set. Setting it again then yields a fresh loader
        // drawable.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        if (loaderImage != null) {
            loaderImage.setBackgroundResource(0);

            loaderImage.setBackgroundResource(R.drawable.marker_loader);
        }
    }

    protected void hideLoadingState() {
        hideProgressLayout();
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return inRideLocationButton;
    }

    public void resetRideState() {
        if (getMapPresenter() != null) {
            getMapPresenter().resetCameraBounds();
        }
        // The ride controller may not exist yet, so its timer is reset only when present.
        if (rideController != null)
            rideController.resetTimer();
    }

    /**
     * True only when both origin and destination markers exist, pickup is set, email verification
     * is pending and booking is allowed. Any missing piece gives false.
     */
    public boolean isPickupDropoffEditable() {
        return (getMapPresenter() != null && getMapPresenter().getOriginMarker() != null && (getMapPresenter().getDestinationMarker() != null) &&
                (getPickupDropoffController() != null && getPickupDropoffController().isPickupSet() && getPickupDropoffController().isEmailVerificationPending() && getPickupDropoffController().isBookingAllowed()));
    }

    @Override
    protected void onPauseCleanup() {
        // Zoom mode is cancelled on pause only while addresses are editable and the bubble does
        // not contain the user.
        if (isPickupDropoffEditable() && !bubbleContainsUser) {
            onAutocompleteZoomModeCancelEvent(new ZoomModeCancelEvent(true));
        }

        hideMapPopup();
        hideEtaInfo();
        hideSuggestions();
        log.info("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 1");
        disableViewsForPickupDropoff();


        // Bottom actions are hidden after the views are disabled, so nothing stays clickable while
        // paused.
        getBottomButtonsController().setActionsVisible(false);

    }

    @Override
    protected void onCameraIdle() {
        super.onCameraIdle();
        if (getMapHelper() != null) {
            getMapHelper().updatePoiMarkers();
        }
        log.info("onCameraChangeFinished");
        log.info("BOOK_FLOW, Enable top view clicks 25 (should solve the issue that happened when clicking on the marker but then doing something that cancels the map movement before the action is finished)");
        // Re-enabling here recovers the views when a map movement started from a marker tap is
        // cancelled before it finishes.
        enableViewsAfterPickupDropoffSet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptProposalEvent(AcceptProposalEvent event) {
        log.info("EXPENSE_CODE, acceptProposalEvent");
        KeyboardUtils.hideKeyboard(this);
        showProgressLayout();
        // The ride is booked before the recent expense code is saved or cleared.
        bookRide();
        // The code is saved only when the event and the ride controller both carry a name, the
        // ride controller has a value, and passengersController exists. Otherwise null is saved,
        // which clears the stored code.
        if (event.getExpenseCodeName() != null && rideController != null && rideController.getExpenseCodeName() != null
                && rideController.getExpenseCodeValue() != null && passengersController != null) {
            log.info("EXPENSE_CODE, save recent expense code");
            recentExpenseCodeRepository.save(new RecentExpenseCode(rideController.getExpenseCodeName(), rideController.getExpenseCodeValue(), originLatLng, dropoffLatLng));
        } else {
            log.info("EXPENSE_CODE, clear recent expense code");
            recentExpenseCodeRepository.save(null);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void askDriverToCall(CallDriverEvent data) {
        runWithCredentials(new CallDriverAction(this));
    }

    @Override
    public void resetMapZoom() {
        // A padding of 0 returns the map to its unpadded zoom.
        setMapPaddings(0);
    }

    /**
     * Only acts while a ride is active and both the pickup and driver markers exist. Otherwise, if
     * the accepted proposal is showing, the paddings go back to their defaults.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapPaddingsInRide(MapPaddingEvent data) {
        if (inRideController.isRideActive()) {
            int padTop = getMapPresenter().getTopPadding();
            int inTop = getMapPresenter().getTopInset();
            int padBottom = getMapPresenter().getBottomPadding();
            int inBottom = getMapPresenter().getBottomInset();

            int pad = Math.max(padTop, inTop);
            int bottom = inRideController.getBottomTotalHeight();

            // The top padding is the in-ride top padding plus the larger of the map's top padding
            // and top inset, plus the booking top offset, minus the map_offset_top dimension.
            int top = inRideController.getTopPadding() + pad + (bookingController != null ? bookingController.getTopOffset() : 0) -
                    getResources().getDimensionPixelOffset(R.dimen.map_offset_top);

            if (getMapPresenter().getPickupMarker() != null &&
                    getMapPresenter().getDriverMarker() != null) {

                // computeHeading gives degrees clockwise from north, in the range -180 to 180,
                // from the pickup towards the driver. An absolute value above 90 puts the driver
                // in the southern half around the pickup.
                double heading = SphericalUtil.computeHeading(getMapPresenter().getPickupMarker().getPosition(), getMapPresenter().getDriverMarker().getPosition());
                boolean isHeading = Math.abs(heading) > 90;

                int bottomOffset = Math.max(padBottom, inBottom);

                int left = 0;

                // the horizontal offset depends on where the shown info window lies relative to the heading
                if (bottomOverlayView != null && getMapPresenter().getDriverMarker() != null &&
                        getMapPresenter().getDriverMarker().isInfoWindowShown()) {
                    // Heading bands: 90 < |h| <= 145 shifts by half the overlay width, and |h| >
                    // 145 by half the bottom offset. In the northern half the overlay height is
                    // also added to the top. There, |h| >= 45 shifts by half the width and |h| <
                    // 45 by half the bottom offset. For example, a heading of 120 with a 400 px
                    // overlay gives left = 200.
                    if (isHeading) {
                        if (Math.abs(heading) <= 145) {
                            left = bottomOverlayView.getWidth() / 2;
                        } else {
                            left = bottomOffset / 2;
                        }
                    } else {
                        top += bottomOverlayView.getHeight();
                        if (Math.abs(heading) >= 45) {
                            left = bottomOverlayView.getWidth() / 2;
                        } else {
                            left = bottomOffset / 2;
                        }
                    }

                } else {
                    log.info("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + bottomOverlayView + ", doMarker = " + getMapPresenter().getDriverMarker());
                    left = bottomOffset / 2;
                }


                log.info("BOARDING_CHECK, changeMapPaddingsInRide, , bottom = " + bottom + ", top = " + top + ", offset = " + left + ", heading = " + heading);

                // The bottom padding also grows by getTripSupportCount().
                getMapPresenter().setPadding(top, bottom + getTripSupportCount());
                getMapPresenter().setInfoOffset(left);
                getMapPresenter().updateRoute(getMapPresenter().getPickupMarker().getPosition(), getMapPresenter().getDriverMarker().getPosition());

            }

        } else if (acceptedProposalController.isVisible()) {
            getMapPresenter().resetMapPaddings();
        }

    }

    @Override
    protected void refreshBottomButtons() {
        getBottomButtonsController().refreshButtons();
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        if (googleMap != null) {
            getMapPresenter().setMap(googleMap);

            googleMap.setOnMapClickListener(latLng -> {
                if (mapPopupActive)
                    hideMapPopup();
                if (etaAvailable)
                    hideEtaInfo();
                if (isPickupDropoffEditable()) {
                    hideSuggestions();
                }
            });

            setupMapListeners();

            // The popup is hidden, after a 20 ms delay, only when the closing marker is the one
            // currently holding the info window.
            googleMap.setOnInfoWindowCloseListener(marker -> {
                log.info("InfoWindow: onClose");
                if (mapPopupActive && getMapPresenter().getInfoWindowMarker() != null && marker.getId().equals(getMapPresenter().getInfoWindowMarker().getId()))
                    UiUtils.postDelayed2(this::hideMapPopup, 20L);
            });
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(RideSupplierEvent data) {

        // Shared taxi asks for call permission directly. Every other supplier goes through
        // runWithCredentials first.
        if (data.getRideSupplier() == RideSupplier.SHARED_TAXI) {
            requestCallPermission(null, data.getRideSupplier());
        } else {
            runWithCredentials(new PhoneNumberAction(this, data));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTippingInfo(TippingInfoEvent data) {
        log.info("TIPPING_DEBUG, getTippingInfo: " + data);
        runWithCredentials(new TippingInfoAction(this, data));
    }

    /** A tip chosen in the ride's sheet (none yet: the options) is sent; the sheet shows the answer. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTipSelected(TipSelectedEvent event) {
        runWithCredentials(new TippingInfoAction(this, event));
    }

    /**
     * Logout runs only while the screen is resumed. Before that it just sets logoutPending.
     */
    public void logout() {
        if (activityResumed) {
            logoutPending = false;
            EventTracker.track(new LogoutSuccessEvent());
            // -1 stands for "no ride". When a ride id is present it is unboxed from the Optional.
            long rideId = rideRepository.getRideId().isPresent() ? (Long) rideRepository.getRideId().orElse(null) : -1L;
            if (rideId != -1L) {
                // The ride id is saved into the user's help info, creating the entry if none
                // exists. This happens before the credentials repository is dropped below, because
                // the user id comes from those credentials.
                Optional<Credentials> credentialsOptional = credentialsRepository.getCredentials();
                if (credentialsOptional.isPresent()) {
                    long riderUserId = credentialsOptional.get().getId();
                    UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(riderUserId);
                    if (userHelpInfo != null) {
                        userHelpInfo.setRideId(rideId);
                        userHelpInfoRepository.updateUserHelpInfo(riderUserId, userHelpInfo);

                    } else {
                        UserHelpInfo userHelpInfo2 = new UserHelpInfo(riderUserId);
                        userHelpInfo2.setRideId(rideId);
                        userHelpInfoRepository.add(userHelpInfo2);
                    }
                }
            }

            new LogOutRequest(getWhoAmI(), getCityId(), getClientDetails(), null, null).send();
            new AddressHistoryRepository(this).clearDB();
            mainActionsRepository.setLogout(true);
            credentialsRepository.drop();
            log.info("BOOK_FLOW, clearRideRepositories() 5");
            clearRepositories();
            rideCounterRepository.drop();

            recentRideRepository.drop();
            new ExpenseCodesRepository().clear();

            emailVerificationRepository.setEmailResent(false);
            log.info("BOOK_FLOW, cancel timer 7");
            rideController.cancelTimer();
            log.info("Calling sendExtraHeartbeat() 5");
            sendExtraHeartbeat();


            // The app's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP and the map ends, so
            // the stack restarts after the local data is wiped (a later credentials lookup of the
            // ending map starts no second home).
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();

            Leanplum.forceContentUpdate();
        } else {
            logoutPending = true;
        }
    }

    @Override
    public AddressType getLocationType() {
        return getPickupDropoffController().getPickupAddressType();
    }

    //mParticle Event
    public void logSetPickupEvent() {
        Map<String, String> eventAttributes = new HashMap<>();

        if (getGoogleMapController() != null && pickupLatLng != null) {
            // The attribute map is replaced only when both the map controller and a pickup point
            // exist. Otherwise a plain empty map is used.
            eventAttributes = new PickupEventAttributes(this);
        }
        // Outside kiosk mode the literal string "NULL" is sent, not a missing value.
        eventAttributes.put("source", FeatureFlags.KioskMode.isEnabled() ? "kiosk" : "NULL");
        eventAttributes.put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());

        // Origin coordinates and polygon id are added only when set.
        if (originLatLng != null) {
            eventAttributes.put("origin_lat", String.valueOf(originLatLng.latitude));
            eventAttributes.put("origin_long", String.valueOf(originLatLng.longitude));
        }
        if (originPolygonId != null) {
            eventAttributes.put("origin_polygon_id", String.valueOf(originPolygonId));
        }

        Analytics.logEventWithAttributes("requested ride - set pickup",
                MParticle.EventType.Other, eventAttributes);
    }

    @Override
    public AddressType getActiveAddressType() {
        return getPickupDropoffController().getAddressType();
    }

    public boolean isCustomAddress() {
        // Reports false whenever either controller is missing.
        if (getPickupDropoffController() != null && getBottomButtonsController() != null) {
            return getPickupDropoffController().isCustomAddress();
        }
        return false;
    }

    @Override
    public ImageView getToolbarLogo() {
        return bookingController != null ? (ImageView) bookingController.getLogoView() : null;
    }

    public void openTypeInSearch() {

        // Dropoff is checked first. With neither marker selected, no input method is recorded.
        if (passengersController.isDropoffSelected()) {
            bookingParams.setDropoffInputMethod("type in");
        } else if (passengersController.isPickupSelected()) {
            bookingParams.setPickupInputMethod("type in");
        }

        getPickupDropoffController().expand();
        getBottomButtonsController().setExpanded(true);
        setSearchMode(isPickupDropoffMode());

    }

    public void onRideFeedbackResultFailed() {
        // Dismissal is skipped while the activity is finishing.
        if (!isFinishing() && isFeedbackDialogShowing()) {
            rideDialog.dismiss();
        }

        KeyboardUtils.hideKeyboard(this);
        // The rating is reset to 0, not null, before the feedback state is cleared and session
        // data reloaded.
        feedbackRating = 0;
        resetFeedbackState();
        loadSessionData(new FailureInvestigation(MapActivity.class, "onRideFeedbackResultFailed"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(AcceptedProposalShownEvent event) {
        log.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + event.getBottomViewHeight());
        if (getAcceptedProposalViewController().isShown()) {
            log.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            // Map padding changes only while the accepted-proposal view is shown. The overlay and
            // trip support margins below are updated on every event.
            getGoogleMapController().setMapPadding(event.getTopViewHeight() + getMapTopOffset(), event.getBottomViewHeight() + getTripSupportCount());
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapOverlayLayout.getLayoutParams();
        int bottom = event.getBottomViewHeight();

        log.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottom);
        params.setMargins(0, params.topMargin, 0, bottom);
        mapOverlayLayout.setLayoutParams(params);

        // Update trip support margin
        RelativeLayout.LayoutParams toPassParams = (RelativeLayout.LayoutParams) tripSupportButton.getLayoutParams();
        // Trip support reuses the overlay's top margin and bottom, so both stay aligned above the
        // bottom view.
        toPassParams.setMargins(0, params.topMargin, 0, bottom);
        tripSupportButton.setLayoutParams(toPassParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(AcceptedProposalViewVisibilityEvent event) {
        // In kiosk mode top views are disabled while the view is visible. Hiding it unpauses and
        // restarts the inactivity check. Outside kiosk mode top views are always enabled.
        if (FeatureFlags.KioskMode.isEnabled()) {
            setTopViewsEnabled(!event.isVisible());
            bookingController.onShowMenuInToolbarEvent(new ShowMenuInToolbarEvent(event.isVisible()));
            if (!event.isVisible()) {
                KioskTimeoutManager.getInstance().unlockPause();
                KioskTimeoutManager.getInstance().scheduleInactivityCheck();
            }
        } else {
            setTopViewsEnabled(true);
        }
        // An impression is tracked on every event that reports the view visible.
        if (event.isVisible()) {
            trackRideImpression();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("onActivityResult()");
        switch (requestCode) {
            // favorite location added
            case 5:
                if (resultCode == RESULT_OK) {
                    FavoriteLocation favoriteLocation = (FavoriteLocation) data.getSerializableExtra("result.favorite.extra");
                    HashMap<String, String> attributes = new HashMap<>();
                    attributes.put("favorite_option", "Dropoff suggestion bar");
                    // Favorite type 1 is logged as Work, 2 as Home, and anything else as Other.
                    switch (favoriteLocation.getType()) {
                        case 1:
                            attributes.put("favorite_type", "Work");
                            break;
                        case 2:
                            attributes.put("favorite_type", "Home");
                            break;
                        default:
                            attributes.put("favorite_type", "Other");
                            break;
                    }
                    Analytics.logEventWithAttributes("addfavorite", MParticle.EventType.Other, attributes);

                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    log.debug("PROFILES, CHANGE_PAYMENT_METHOD_REQUEST_CODE");
                    refreshPaymentMethod(false);
                }
                break;
            case 9:
                log.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE");

                log.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");
                favoritesOpen = false;
                if (resultCode == RESULT_CANCELED) {
                    // On cancel the selected proposal is restored to the buttons before the ride
                    // repository is dropped.
                    dropoffBlocked = true;
                    awaitingProposal = false;
                    getBottomButtonsController().restoreProposal(rideController.getSelectedProposal());
                    rideRepository.drop();
                    log.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");

                    // The error path needs the extra both present and true. It resets views,
                    // reroutes, then shows the supplied message.
                    if (data != null && data.hasExtra("gotFTTGError") && data.getBooleanExtra("gotFTTGError", false)) {
                        log.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                        resetViewsState();
                        String message = data.getStringExtra("noAvailableDriverMessage");

                        routeFromIntent(data);
                        DialogUtils.showMessageDialog(this, message, null);

                    } else if (bookFlowWaiting && rideController.getProposalCount() > 1) {
                        showProposalExpiredDialog();
                        log.debug("BOOK_FLOW, keep the user on the proposal screen and show proposal expired popup");

                    } else {
                        log.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                        routeFromIntent(data);
                        resetViewsState();
                    }

                } else if (resultCode != 3) {
                    log.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");
                    proposalId = null;
                    proposalType = null;
                    log.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
                    updateRidingHeartbeat(true);
                    resetViewsState();
                    resetRideState();
                    getExpenseCodeMandatoryController().reset();
                    HeartBeatResponse heartBeatResponse = (HeartBeatResponse) data.getSerializableExtra("heartBeat");
                    RideSupplier rideSupplier = (RideSupplier) data.getSerializableExtra("rideSupplier");
                    boolean showBoardingPass = data.getBooleanExtra("showBoardingPass", false);
                    log.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);

                    if (heartBeatResponse != null) {
                        // The passenger-count flag stays null, not false, when the heartbeat
                        // carries no change info.
                        refreshBookingState(heartBeatResponse.getCurrentRideDetails(), true, rideSupplier, showBoardingPass, (heartBeatResponse.getPassengerCountChangeInfo() == null) ? null : Boolean.valueOf(heartBeatResponse.getPassengerCountChangeInfo().isPassengerCountChangeEnabled()));
                        log.debug("VanMarker: update markers from SearchingForDriverActivity");
                        notifyRideUpdate(heartBeatResponse, true);
                        updateBoardingPass(heartBeatResponse, heartBeatResponse.getCurrentRideDetails());
                    }

                    if (heartBeatResponse != null && !TextUtils.isEmpty(heartBeatResponse.getLongEtaDissMsg())) {
                        log.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                        showEtaDelayDialog(heartBeatResponse.getLongEtaDissMsg(), rideSupplier);
                    }
                    if (!TextUtils.isEmpty(acceptProposalMessage)) {
                        showAcceptProposalMessage();
                    }
                }

                // Runs for every result code of this request, so proposal clicks are never left
                // disabled after returning.
                setProposalClicksEnabled(true);
                break;

            case 7:
            case 8:
            case 10:
                if (resultCode == RESULT_OK) {
                    String balanceMessage = data.getStringExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE");
                    showTripMessage(balanceMessage);
                }
                break;
            case 11:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                    rideController.setRideSchedule((RideSchedule) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"));
                }
                // falls through: the scheduler's result closes the drawers as the journeys' does
            case 12:
                // Drawers close only when the extra is present and true. Other results leave them
                // as they are.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA") && data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", false)) {
                    if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;

            case 3124:
                if (resultCode == RESULT_OK) {
                    log.debug("CHECK_LOGOUT, logout");
                    logout();
                }
                break;

            case 14:
                if (resultCode == RESULT_OK) {
                    loadSessionData(new FailureInvestigation(MapActivity.class, "onActivityResult"));
                }
                break;

            // prescheduled ride timetable
            case 15: {
                if (resultCode != RESULT_OK) {
                    break;
                }

                final long rideTime = data.getLongExtra("public_transport_ride_timestamp", -1L);
                final long rideEndTime = data.getLongExtra("public_transport_ride_end_timestamp", -1L);
                final long walkingTimeToWlp = data.getLongExtra("walking_time_to_wlp", 0L);
                // Walking time arrives in seconds and the ride times in milliseconds, so only the
                // walk is converted. For example, rideTime 1,000,000 ms and 300 s of walking give
                // 1,000,000 - 300,000 = 700,000 ms. With no walking extra the default 0 leaves the
                // timestamp equal to rideTime.
                final long proposalTimestamp = rideTime - TimeUnit.SECONDS.toMillis(walkingTimeToWlp);

                // A missing ride timestamp falls back to -1, so the range is flagged unset
                // (rideTime > 0 is false) rather than rejected.
                rideController.setTimetableRange(new PrescheduleImpressionEvent.PrescheduleTimetableRange(rideTime > 0L, rideTime, rideEndTime));
                // The preschedule time is applied in the callback, before the proposals are asked.
                postBookProposal(result -> rideController.setPrescheduleTime(proposalTimestamp));
            }
            break;

            default:
        }

        // Every request code, including unmatched ones, is also passed on to the superclass after
        // local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressChanged(AddressChangedEvent event) {
        // Address changes are ignored outside pickup/dropoff mode, and for types other than PICKUP
        // and DROPOFF.
        if (isPickupDropoffMode()) {
            final AddressType type = event.getAddressType();
            if (type == AddressType.PICKUP) {
                getBottomButtonsController().setPickupAddress(event.getAddress());
            } else if (type == AddressType.DROPOFF) {
                getBottomButtonsController().setDropoffAddress(event.getAddress());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllCameraMoveListenersCalled(AllCameraMoveListenersCalledEvent event) {
        log.debug("CAM_LISTENER, AllCameraMoveListenersCalledEvent");
        if (isMapReady() && getGoogleMapController() != null) {
            // The cast selects the executeWhenAvailable overload taking ApiAvailableTask, since
            // this activity implements several interfaces.
            getGoogleMapController().executeWhenAvailable((ApiAvailableTask) this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateToolbarState(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutocompleteZoomModeCancelEvent(AutocompleteZoomModeCancelEvent event) {
        log.debug("AUTOCOMPLETE_ZOOM, onAutocompleteZoomModeCancelEvent");

        if (isMapReady()) {
            log.debug("AUTOCOMPLETE_ZOOM, AutocompleteZoomModeCancelEvent");
            getPickupDropoffController().setAutocompleteZoomMode(false);
            getGoogleMapController().exitAutocompleteZoom();
            restoreMapControls();

            if (event.shouldRestoreMarkers()) {
                if (passengersController != null) {
                    passengersController.resetMarkers();
                    // Markers are hidden when the map controller is missing or the pickup is not
                    // visible.
                    int visibility = getGoogleMapController() == null || !getGoogleMapController().isPickupVisible() ? View.INVISIBLE : View.VISIBLE;

                    passengersController.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        log.debug("onBackPressed()");

        // Back presses are handled by the first matching branch only, in priority order: drawers,
        // expanded sheet, expanded accepted proposal, cancel-proposal screen, dropoff step,
        // in-ride sheet, then the exit prompt. If none matches, the press is consumed and the
        // superclass is never called.
        RideFlowState rideState = getBottomButtonsController().getRideFlowState();

        if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
            drawerLayout.closeDrawers();
        } else if (bottomSheetView != null && bottomSheetView.isExpanded()) {
            bottomSheetView.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (acceptedProposalController.isExpanded()) {
            acceptedProposalController.collapse();
        } else if (cancelProposalShown) {
            // An active proposal with a PendingProposalEvent expires; otherwise the rider asks to
            // cancel the shown proposal (the sticky CancelRequestEvent lets the cancel path ask).
            if (rideController != null && rideController.hasActiveProposal()
                    && ViaRiderApplication.getInstance().getEventBus().a(PendingProposalEvent.class) != null) {
                expireProposal();
            } else {
                ViaRiderApplication.getInstance().getEventBus().postSticky(new CancelRequestEvent());
                onCancelProposal(null);
            }
        } else if (rideState.equals(RideFlowState.PU_DO) && activeLocationType.equals(MarkerType.DROPOFF)) {
            returnToPickupSelection();
        } else if (inRideController != null && rideState.equals(RideFlowState.BOOKED) &&
                (inRideController.isSheetExpanded() || bottomSheetState.equals(InRideSheetState.EXPAND))) {
            // A fully expanded sheet is collapsed before any expanded details are.
            if (inRideController.isSheetExpanded()) {
                inRideController.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (bottomSheetState.equals(InRideSheetState.EXPAND)) {
                inRideController.collapseDetails();
            }
        } else if ((rideState.equals(RideFlowState.PU_DO) && activeLocationType.equals(MarkerType.PICKUP)) ||
                (rideState.equals(RideFlowState.BOOKED))) {

            // Any outstanding proposal request is cancelled before finish() closes the screen.
            DialogInterface.OnClickListener yesButtonListener = (dialog, which) -> {

                if (proposalRequest != null) {
                    log.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled() + ", isExecuted = " + proposalRequest.isExecuted());
                    proposalRequest.cancel();
                }
                finish();
            };

            DialogUtils.showDialog(this, getString(viavan.rider.R.string.wish_to_exit), getString(viavan.rider.R.string.yes),
                    yesButtonListener, getString(viavan.rider.R.string.no), null, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardRideClicked(BoardRideClickedEvent event) {

        // Offline, no request is sent and the board progress indicator is turned off so the button
        // is usable again.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoNetworkDialog((Activity) this, (DialogInterface.OnClickListener) null);
            getAcceptedProposalViewController().setProgressVisible(false);
            return;
        }
        log.debug("onBoardRideClicked()");
        scheduleStateRefresh();
        KeyboardUtils.hideKeyboard(this);

        // The repository ride id may be absent, in which case null is sent.
        sendWithProgress(progress -> new BoardRideRequest(getWhoAmI(), (Long) rideRepository.getRideId().orElse(null), getRiderId(),
                getClientDetails(), response -> {
            EmailVerificationAnnouncement announcement = response.getAnnouncement();
            if (announcement != null && announcement.isValid()) {
                new AnnouncementDialog(MapActivity.this, announcement, null).show();
            }
            getAcceptedProposalViewController().setProgressVisible(false);
            sendExtraHeartbeat();

            hideProgressLayout();

        }, error -> {
            // Rethrowing dispatches on the error subtype. The specific catches must stay ahead of
            // APIError, and progress is hidden on every error path.
            try {
                throw error;
            } catch (AuthError e2) {
                AuthErrorHandler.handle(this, e2);
            } catch (RideStatusError e2) {
                DialogUtils.showMessageDialog(this, e2.getMessage(), (dialog, which) -> {
                });
            } catch (APIError e2) {
                showErrorDialog(e2, (dialog, which) -> {
                    log.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    sendExtraHeartbeat();
                });
            }
            hideProgressLayout();
        }).send());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyViaPass(BuyViaPassEvent event) {
        startViaPassActivity(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(CancelAcceptedProposalEvent event) {

        // Offline, the buttons are re-enabled and nothing is cancelled.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoNetworkDialog((Activity) this, (DialogInterface.OnClickListener) null);
            getBottomButtonsController().setButtonsEnabled(true);
            return;
        }

        reportUserAction("Cancel_ride_request");
        // Without a stored ride id, cancelling is purely local: repositories and pickup are reset
        // and a heartbeat is sent. With an id, the cancellation fee is asked for first.
        if (!rideRepository.getRideId().isPresent()) {
            log.warn("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            log.debug("BOOK_FLOW, clearRideRepositories() 4");
            clearRideRepositories();
            resetPickupState();
            log.debug("Calling sendExtraHeartbeat() 4");
            sendExtraHeartbeat();
        } else {
            log.debug("onCancelAcceptedProposal()");
            showProgressLayout();
            new CancellationDetailsRequest(getWhoAmI(), getCityId(), rideRepository.getRideId().orElse(null), getClientDetails(),
                    currentRideSupplier, new CancellationFeeListener(), new CancelRideStatusErrorListener()).send();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelProposal(CancelProposalEvent event) {
        log.debug("showCancelRequestDialogifPossible()");
        // While a ride is showing, this event only reopens the cancel dialog when a sticky
        // CancelRequestEvent is still posted (taken here). It never falls through to the proposal cancel below.
        if (rideController != null && rideController.isShowing()) {
            CancelRequestEvent request = ViaRiderApplication.getInstance().getEventBus().getStickyEvent(CancelRequestEvent.class);
            if (request != null && ViaRiderApplication.getInstance().getEventBus().removeStickyEvent(request)) {
                showCancelRequestDialog();
            }
            return;
        }
        // The flag is set further down just before cancellation starts, so a second cancel event
        // arriving meanwhile is dropped.
        if (bookingInProgress2) {
            return;
        }

        // A pending proposal is cancelled through the controller and returns early, so the
        // "proposal cancelled" analytics event is not logged on this path.
        if (getExpenseCodeMandatoryController().isProposalPending()) {
            if (getExpenseCodeMandatoryController().requiresCancelConfirmation()) {
                confirmCancelProposal(isCanceled -> {
                    // The expense codes, bottom buttons and ride state are reset only when the
                    // user confirms. Declining leaves everything as it was.
                    if (isCanceled) {
                        log.debug("BOOK_FLOW, confirm cancel proposal: confirmed. Hide expense codes");
                        getExpenseCodeMandatoryController().hideExpenseCodes();
                        getBottomButtonsController().disableBottomButtons();

                        if (rideController != null) {
                            rideController.clearRide();
                        }
                    }
                });
            } else if (getExpenseCodeMandatoryController().isCancellable()) {
                getExpenseCodeMandatoryController().cancelProposal();
            }

            return;
        }

        final Map<String, String> params = new HashMap<>();
        // Each attribute is added only when known, so the event may be logged with an empty map.
        if (rideRepository.getRideId().isPresent()) {
            params.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
        }
        if (RideApi.getInstance().getRideStatus() != null) {
            params.put("ride_status", RideApi.getInstance().getRideStatus().name());
        }
        Analytics.logEventWithAttributes("proposal cancelled", MParticle.EventType.Transaction, params);

        // The flag is set before the cancel flow starts so the guard above sees it.
        bookingInProgress2 = true;
        confirmCancelProposal((ResultCallback<Boolean>) null);
    }

    @Subscribe
    public void onCenterOnCurrentLocationCalled(CenterOnCurrentLocationEvent event) {
        // Only a pickup marker records the current location as the search source. A dropoff marker
        // leaves it unchanged.
        if (activeLocationType.equals(MarkerType.PICKUP)) {
            bookingParams2.setSource("current location");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeConfirmProposalButtonText(ConfirmProposalButtonTextEvent event) {
        getBottomButtonsController();
        event.getText();
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(ChangePassengersConfirmEvent event) {
        String newCount = PassengerCountFormatter.format(event.getNewPassengers());
        String oldCount = PassengerCountFormatter.format(event.getOldPassengers());

        // With plus-one types disabled every confirm is logged. With them enabled, it is logged
        // only when the formatted count changed, for example "2" to "3".
        if (!featureFlags.isPlusOneTypesEnabled() || !newCount.equals(oldCount)) {
            logPassengerChangeEvent("change_pax_confirm",
                    event.getPreviousSelection(),
                    event.getCurrentSelection(),
                    (Long) rideRepository.getRideId().orElse(null),
                    null,
                    null,
                    PassengerCountFormatter.format(event.getNewPassengers()),
                    PassengerCountFormatter.format(event.getOldPassengers()));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(final ChangePassengersStartEvent event) {
        Long rideId = (Long) rideRepository.getRideId().orElse(null);
        String passengerCount = PassengerCountFormatter.format(event.getPlusOneTypes());
        Analytics.logEventWithAttributes("change_pax_start", MParticle.EventType.Transaction,
                new ChangePaxStartAttributes(this, event, passengerCount, rideId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(PassengerCountChangedEvent event) {
        List<PlusOneType> pavList = heartbeatScheduler.getCurrentPlusOneTypes();

        // An empty cached list falls back to the loaded types, so the start event below still
        // carries a label.
        if (CollectionUtils.isCollectionEmpty(pavList)) {
            pavList = heartbeatScheduler.loadPlusOneTypes(this);
        }
        // The start event is logged before the fetch, so it is recorded even if the fetch then
        // fails.
        onChangePassengersStart(new ChangePassengersStartEvent(HeartbeatScheduler.labelFor(pavList), pavList));

        final PassengersDrawer passengersDrawer = new PassengersDrawer(this);

        heartbeatScheduler.fetchPlusOneTypes(this, response -> {
            log.debug("ChangePassengers: OnResponse");
            passengersController.showBubble();

            passengersDrawer.showPassengers(response, heartbeatScheduler.getCurrentPlusOneTypes())
                    .setCloseListener(v -> {
                        // The field is read once into a local, so the null check and the hide call
                        // act on the same sheet.
                        GenericBottomSheetView sheetView = bottomSheetView;
                        if (sheetView != null) {
                            sheetView.hide();
                        }
                    }).setSelectionCallback(pickedVehicles -> confirmPassengers(pickedVehicles, response.getPlusOneType()));

            showBottomSheet(passengersDrawer, response);

            Analytics.logEventWithAttributes("change_pax_drawer_impression", MParticle.EventType.Other, new RideIdProperties(this));
        }, volleyError -> {
            log.error("ChangePassengers: onErrorResponse", volleyError);
            // The bubble is shown again on failure as well as on success, so it does not stay
            // hidden after an error.
            showErrorDialog(volleyError, (dialog, which) -> {
                passengersController.showBubble();
                bottomSheetView.setState(5);
            });
        }, result -> passengersController.hideBubble());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePersona(@NonNull PersonaInfo event) {
        log.debug("Persona changed, sending HB");
        // A persona change is sent to the server at once instead of waiting for the next scheduled
        // heartbeat.
        sendExtraHeartbeat();
    }

    // --- booking and in-ride members (map-b) ---
    private View rideRequestLayout;
    private boolean pickupAllowed = true;
    private final MarkerInfoWindowBinder markerInfoHelper = new MarkerInfoWindowBinder();
    private final View.OnClickListener bookRideClickListener = view -> {
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog((Activity) this);
        } else if (drawerLayout != null) {
            drawerLayout.openDrawer(androidx.core.view.GravityCompat.START);
        }
    };

    /** Ties an info window view to the marker it is shown for (the view's tag is the marker id). */
    static class MarkerInfoWindowBinder {
        void bindInfoWindow(Marker marker, View window) {
            window.setTag(marker.getId());
        }
    }

    private void refreshPaymentMethod(boolean requestProposals) {
        loadProfilePaymentAccount();
        showProfilePaymentView(requestProposals);
    }

    private void showAcceptProposalMessage() {
        if (!isFinishing()) {
            DialogUtils.showMessageDialog(this, acceptProposalMessage, null);
        }
        acceptProposalMessage = null;
    }

    /** Runs the callback (a departure's time), then asks for proposals for the trip at that time. */
    private void postBookProposal(ResultCallback<Credentials> then) {
        withCredentials(credentials -> {
            then.onResult(credentials);
            requestProposal("timetable");
        });
    }

    private void updateToolbarState(int additionalTopPadding) {
        if (bookingController != null) {
            bookingController.updateState(isRideInProgress(), false, false);
        }
        setMapPaddings(additionalTopPadding);
    }

    private void restoreMapControls() {
        refreshBottomButtons();
        if (getMapPresenter() != null) {
            getMapPresenter().enableGestures();
        }
    }

    private void expireProposal() {
        rideController.cancelTimer();
        onProposalExpired();
    }

    private void onProposalExpired() {
        getBottomButtonsController().hidePrice();
        showProposalExpiredDialog();
    }

    /** Back from the dropoff step: the dropoff is dropped and the pickup can be chosen again. */
    private void returnToPickupSelection() {
        resetDropOff(false);
        setLocationType(MarkerType.PICKUP);
        getPickupDropoffController().setAddressType(AddressType.PICKUP);
        resetPickupLocation(false, false);
    }

    /** Shows the progress and sends; the request's listeners hide it again. */
    private void sendWithProgress(ResultCallback<Boolean> request) {
        showProgressLayout();
        request.onResult(true);
    }

    private void reportUserAction(String action) {
        Analytics.logEvent(action);
    }

    private void clearRideRepositories() {
        clearRepositories();
        rideProposalRepository.drop();
        proposalId = null;
    }

    private void showCancelRequestDialog() {
        confirmCancelProposal((ResultCallback<Boolean>) null);
    }

    private void logPassengerChangeEvent(String eventName, String previousSelection, String currentSelection, Long rideId,
                                         Long proposalPrice, String fromPage, String newPaxTypes, String oldPaxTypes) {
        Map<String, String> params = new HashMap<>();
        params.put("ride_id", String.valueOf(rideId));
        params.put("phase", rideId != null ? "wfr" : "set_pu_do");
        params.put("orig_selection", previousSelection);
        params.put("new_selection", currentSelection);
        params.put("orig_pax_types", oldPaxTypes);
        params.put("new_pax_types", newPaxTypes);
        if (fromPage != null) {
            params.put("user_selection", fromPage);
        }
        if (proposalPrice != null) {
            params.put("proposal_price", String.valueOf(proposalPrice));
        }
        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Transaction, params);
    }

    /** The content lays out behind the status bar, so the toolbar starts below it. */
    private void initToolbar() {
        View toolbar = findViewById(viavan.rider.R.id.toolbar);
        toolbar.setPadding(toolbar.getPaddingLeft(), UiUtils.getStatusBarHeight(this), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    private void initViews() {
        rideRequestLayout = findViewById(viavan.rider.R.id.requestStatusView);
    }

    private void initListeners() {
        inRideLocationButton.setOnClickListener(v -> onCurrentLocationButtonClick(new CurrentLocationButtonClickEvent()));
    }

    private void setRiderId(Long riderId) {
        if (FeatureFlags.LEANPLUM.isEnabled()) {
            Leanplum.setUserId(String.valueOf(riderId));
        }
    }

    /** Shows the ride credit balance where the screen has a balance view. */
    private void showBalance(String balance) {
        TextView balanceView = findViewById(viavan.rider.R.id.tvBalance);
        if (balanceView != null) {
            balanceView.setText(balance);
        }
    }

    private BookingController getMenuController() {
        return bookingController;
    }

    public boolean isRideInProgress() {
        return isDuringRide2();
    }

    private void onAccountLoaded() {
        checkRideCredit();
        updateWavState();
        if (welcomeShown) {
            credentialsRepository.setWelcomeMessageShown(true);
        }
    }

    private void onPickupNotSet() {
        setLocationType(MarkerType.PICKUP);
        getPickupDropoffController().setAddressType(AddressType.PICKUP);
        setCenterPinVisible(true);
    }

    /** Opens the address search for the pickup or the dropoff. */
    private void openAddressSearch(boolean forPickup, boolean animate) {
        Intent intent = new Intent(this, AddressSearchActivity.class);
        intent.putExtra("extra.favorite.address.type", forPickup ? AddressType.PICKUP : AddressType.DROPOFF);
        if (animate) {
            startSlideActivityForResult(intent, 5);
        } else {
            startActivityForResult(intent, 5);
        }
    }

    private void showSuggestedProposal(Proposal proposal, boolean rideTypeChanged) {
        if (proposal != null && getMapPresenter() != null) {
            refreshProposalRoute();
            getMapPresenter().showProposals(rideTypeChanged, currentRideSupplier, getMapBottomOffset(), proposalController, getExpenseCodeMandatoryController());
        }
    }

    void resetProposalState() {
        awaitingProposal = false;
        cancelProposalShown = false;
        proposalAccepted = false;
    }

    private void updateProposalViews() {
        getBottomButtonsController().refresh();
        updateWavButton(true);
    }

    private void onPickupLocationChanged(LatLng latLng) {
        pickupLatLng = latLng;
        pickupAllowed = getMapHelper() == null || getMapHelper().isInPermittedZone(latLng);
    }

    private void moveCameraTo(LatLng latLng) {
        if (getMapPresenter() != null) {
            getMapPresenter().moveCameraTo(latLng);
        }
    }

    private void resumeBookingFlow() {
        bookFlowWaiting = false;
        if (rideController.hasActiveProposal()) {
            rideController.resumeProposalTimer();
        } else {
            showProposalExpiredDialog();
        }
    }

    private void updateRoute(boolean forceRefresh) {
        if (getGoogleMapController() != null && (forceRefresh || getGoogleMapController().isRouteShown())) {
            refreshRoute(null, forceRefresh, new FailureInvestigation(MapActivity.class, "updateRoute"));
        }
    }

    private void updateMenuState() {
        bookingController.setInboxBadgeVisibility(hasInboxBadge() ? View.VISIBLE : View.GONE);
    }

    private void setRideScheduleTime(RideSchedule schedule, String timeslot) {
        log.debug("Prescheduling: schedule set, timeslot = " + timeslot);
        if (schedule.getScheduledDate() != null) {
            rideController.setPrescheduleTime(schedule.getScheduledDate().getTime());
        }
    }

    private void cancelBookFlow(String reason) {
        log.debug("BOOK_FLOW, cancel book flow: " + reason);
        bookFlowWaiting = false;
        awaitingProposal = false;
        rideController.cancelTimer();
        rideController.clearProposals();
        setProposalClicksEnabled(true);
        enableViewsAfterPickupDropoffSet();
    }

    private ServicePolygon findPlaceForLocation(LatLng latLng) {
        return getMapFragment() == null ? null : findZoneForLocation(latLng, getMapFragment().getZones());
    }

    private void refreshRideSheet(boolean expand) {
        if (rideController.isShowing()) {
            rideController.refresh();
        }
        if (expand) {
            showRideSheetIfNotRiding();
        }
    }

    private void setSuggestionsVisible(boolean visible) {
        if (visible) {
            tryToShowDropoffSuggestions();
        } else {
            pickupController.hideSuggestions();
        }
    }

    /** Asks for the zone's whitelisted locations; the callbacks centre the map. */
    private void fetchZoneProposal(ServicePolygon zone, ResponseListener<ManualSelectionWhitelistsResponse> onResponse, ErrorListener onError) {
        showProgressLayout();
        withCredentials(credentials -> new ManualSelectionWhitelistsRequest(credentials, zone.getId().intValue(), getRiderId(), getClientDetails(),
                LocationType.DROPOFF, onResponse, onError).send());
    }

    private void resetInactivityTimer() {
        KioskTimeoutManager.getInstance().reportUserActivity();
    }

    private void showFareInfo(ResultCallback<Credentials> onCredentials) {
        withCredentials(onCredentials);
    }

    private void logRequestedRidePickup() {
        Map<String, String> params = new HashMap<>();
        params.put("pickup", pickupLatLng == null ? "NULL" : pickupLatLng.latitude + "," + pickupLatLng.longitude);
        params.put("address", String.valueOf(pickupAddress));
        Analytics.logEventWithAttributes("requested_ride_pickup", MParticle.EventType.Transaction, params);
    }

    private void centerOnStartLocation() {
        double lat = getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", 0);
        double lng = getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", 0);
        if (lat != 0 || lng != 0) {
            moveCameraTo(new LatLng(lat, lng));
        } else if (getMapFragment() != null) {
            getMapFragment().moveToCurrentLocation();
        }
    }

    private void clearBookingInProgress() {
        bookingInProgress = false;
        bookingInProgress2 = false;
        getPickupDropoffController().setRequestInProgress(false);
    }

    private void resetMapState() {
        resetMapCamera();
        if (getMapPresenter() != null) {
            getMapPresenter().clearPolylines();
        }
    }

    private void setSelectionMode(SelectionMode mode) {
        setLocationType(SelectionMode.DROPOFF.equals(mode) ? MarkerType.DROPOFF : MarkerType.PICKUP);
    }

    private ServicePolygon getPickupLocation() {
        return pickupLocation;
    }

    boolean isRideActive() {
        return isDuringRide2() || (inRideController != null && inRideController.isRideActive());
    }

    private void showProgress(boolean visible) {
        if (visible) {
            showProgressLayout();
        } else {
            hideProgressLayout();
        }
    }

    private void resetRequestProgress() {
        proposalRequestInProgress = false;
        getPickupDropoffController().setRequestInProgress(false);
        hideProgressLayout();
    }

    /** Runs the callback with the pickup position, once the pickup address is known. */
    private void resolvePickup(ResultCallback<LatLng> onPickup) {
        if (!TextUtils.isEmpty(pickupAddress) || pickupLatLng == null) {
            onPickup.onResult(pickupLatLng);
        } else {
            geocode(new GeocodeRequest(pickupLatLng, AddressType.PICKUP, isManualWhitelistSelected(getPickupLocation()), address -> {
                applyPickupLocation(address);
                onPickup.onResult(pickupLatLng);
            }), addressCallback);
        }
    }

    private void setCenterPinVisible(boolean visible) {
        if (passengersController != null) {
            passengersController.setCenterPinVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private String getEventType() {
        return getMapStateName();
    }

    private RideProposalController getRideProposalController() {
        return rideProposalController;
    }

    private void startActivityForResultAnimated(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** Runs the action only while connected; offline it gets false and the offline dialog shows. */
    private void runIfAllowed(ResultCallback<Boolean> action, View source) {
        ensureConnected(action, source);
    }

    private void showRideDetails(RideDetails rideDetails) {
        handleAcceptedProposal(rideDetails, currentRideSupplier, false, null);
        showRideSheetIfNotRiding();
    }

    /** Clears a shown route (if asked) and draws the given one; a null route leaves none drawn. */
    private void refreshRoute(Route route, boolean clearShown, FailureInvestigation failureInvestigation) {
        log.debug("refreshRoute: " + failureInvestigation);
        if (getMapController() != null) {
            if (clearShown) {
                getMapController().setRouteShown(false);
            }
            if (route != null) {
                getMapController().showRoute(route);
            }
        }
    }

    /** Whether the position falls inside the map view as it is drawn now. */
    private boolean isVisibleOnMap(LatLng position) {
        View mapView = findViewById(viavan.rider.R.id.map);
        if (googleMap == null || position == null || mapView == null) {
            return false;
        }
        android.graphics.Point point = googleMap.getProjection().toScreenLocation(position);
        return point.x >= 0 && point.y >= 0 && point.x <= mapView.getWidth() && point.y <= mapView.getHeight();
    }

    /** Names the request's position and hands the address to its callback; an exact location is named as it is. */
    private void geocode(GeocodeRequest request, AddressFormatter formatter) {
        resolveAddress(new SelectionParams(request.getLatLng(), request.getType(), request.isExactLocation(),
                address -> request.getCallback().onAddressResult(address)), formatter);
    }

    private void showProposalTypeLabel(boolean extremePricing, RideSupplier rideType) {
        log.debug("Proposal type: " + rideType + ", extreme pricing = " + extremePricing);
        rideController.setRideType(rideType);
    }

    /** The proposal camera has settled (or was stopped): the proposals can be tapped again. */
    static class ProposalMapCallbackListener implements GoogleMap.CancelableCallback {
        private final MapActivity activity;

        ProposalMapCallbackListener(MapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFinish() {
            activity.setProposalClicksEnabled(true);
        }

        @Override
        public void onCancel() {
            activity.setProposalClicksEnabled(true);
        }
    }

    private boolean isFarFromFavorites(LatLng position) {
        Location location = new Location("");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        return isFarFromFavorites(location);
    }

    /** A stop of the proposal request: its position and the address the rider sees for it. */
    private via.rider.frontend.entity.location.address.StopLocation buildProposalLocation(LatLng position, String description, boolean chosenByRider) {
        log.debug("Proposal stop " + description + ", chosen by rider = " + chosenByRider);
        return new via.rider.frontend.entity.location.address.StopLocation(LocationUtils.toLatLngEntity(position), description);
    }

    /** The public transport dialog's answer: confirming books the proposal, cancelling keeps it on screen. */
    static class PublicTransportCallback implements PublicTransportDialog.Callback {
        private final MapActivity activity;

        PublicTransportCallback(MapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            activity.getBottomButtonsController().lockBottomButtons();
            activity.awaitingProposal = true;
            activity.showProgressLayout();
            activity.setProposalClicksEnabled(false);
            activity.bookRide();
        }

        @Override
        public void onCancel() {
            activity.setProposalClicksEnabled(true);
        }
    }

    /** Keeps the query as the search text, moves the camera to the point and refreshes the map views. */
    private void searchNearby(LatLng center, String query, boolean exactOnly, int zoom, via.rider.listeners.RefreshListener onDone) {
        log.debug("searchNearby: zoom = " + zoom + ", exactOnly = " + exactOnly);
        searchQuery = query;
        moveCameraTo(center);
        onDone.refreshMapState();
    }

    /** Runs the action with true when no ride is active (or a ride is allowed), else with false. */
    private void runWithRideCheck(ResultCallback<Boolean> action, boolean allowDuringRide, FailureInvestigation failureInvestigation) {
        boolean allowed = allowDuringRide || !isRideActive();
        if (!allowed) {
            log.debug("runWithRideCheck: ride active, " + failureInvestigation);
        }
        action.onResult(allowed);
    }

    /** A proposal deeplink is handled only when no ride stands in its way. */
    static class ProposalDeeplinkCallback implements ResultCallback<Boolean> {
        private final MapActivity activity;
        private final ProposalDeeplink deeplink;

        ProposalDeeplinkCallback(MapActivity activity, ProposalDeeplink deeplink) {
            this.activity = activity;
            this.deeplink = deeplink;
        }

        @Override
        public void onResult(Boolean allowed) {
            if (allowed) {
                activity.proposalDeeplink = deeplink;
                activity.handleDeeplink(deeplink);
            } else {
                activity.showErrorDialog(activity.getString(viavan.rider.R.string.deeplinking_already_in_ride_msg));
            }
        }
    }

    /** The camera popup's answer: Continue asks the system for the permission, Dismiss refuses it. */
    static class CameraPermissionDialogListener implements PermissionPopupDialog.PopupActionListener {
        private final MapActivity activity;
        private final ResultCallback<Boolean> callback;

        CameraPermissionDialogListener(MapActivity activity, ResultCallback<Boolean> callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onPopupAction(PopupAction action) {
            boolean approved = PopupActionType.OPEN_CAMERA_PERMISSION.equals(action.getType());
            activity.onCameraPermissionResult(approved);
            if (approved) {
                activity.askCameraPermission(callback);
            } else {
                callback.onResult(false);
            }
        }
    }

    void setMarkerLocation(LatLng latLng, MarkerType type) {
        if (MarkerType.PICKUP.equals(type)) {
            pickupLatLng = latLng;
            setOriginLatLng(latLng, "setMarkerLocation");
        } else {
            dropoffLatLng = latLng;
            destinationLatLng = latLng;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(CollapseProfilePaymentHideEvent event) {
        bookingController.updateVisibility(false, true, false);
    }

    // Reconfigures the drawer toggle after a configuration change such as a locale change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log.debug("LocaleChange: onConfigurationChanged");
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalClickEvent event) {
        // For public transport with no pickup set, the booking goes through the dialog instead of
        // being booked here.
        if (RideSupplier.PUBLIC_TRANSPORT.equals(currentRideSupplier) && !rideController.isPickupSet()) {
            ProposalEntry proposal = rideController.getProposalEntry();
            // A dialog shown on a finishing activity would have no valid window, so nothing is
            // shown then.
            if (!isFinishing() && proposal != null) {

                logMParticleEvent("BookRide", (Map) new ProposalCostParams(this, proposal));
                publicTransportDialog = new PublicTransportDialog(this, proposal.getProposal().getRideInfo().getPublicTransportInfo(), proposal.getProposal().getRideInfo().getPickup().getLocation().getDescription(),
                        new PublicTransportCallback(this));
                publicTransportDialog.show();
            }
        } else {
            if (!rideController.isPriceUnchanged() && !getExpenseCodeMandatoryController().isExpenseCodeRequired()) {
                // no expense code is needed, so the proposal is accepted right away
                getBottomButtonsController().lockBottomButtons();
                // The waiting flag, locked buttons and disabled proposal clicks are all set before
                // bookRide, so a second tap cannot start another booking.
                awaitingProposal = true;
                log.debug("BOOK_FLOW, acceptProposalPriceDecrease: disable confirm proposal button click");
                showProgressLayout();
                setProposalClicksEnabled(false);
                bookRide();
            } else if (expenseCodeMandatoryController.isExpenseCodeRequired()) {
                TransitionSet transition = new AutoTransition();
                // The expense code list is left out of the animation and is not animated with the
                // layout.
                transition.excludeTarget(R.id.rvExpenseCodes, true);

                // The delayed transition must begin before the ride and state are cleared so those
                // view changes are animated.
                TransitionManager.beginDelayedTransition(findViewById(R.id.rideFlowLayout), transition);
                rideController.clearRide();
                resetRideState();
                RecentExpenseCode expenseCode = recentExpenseCodeRepository.getRecentExpenseCode();

                // the recent expense code is reused only for the same pickup and dropoff
                boolean isRequestTheSame = rideController != null && expenseCode != null
                        && null != passengersController
                        && rideController.getPickupLatLng() != null
                        && rideController.getPickupLatLng().latitude == expenseCode.getPickupLatLng().latitude
                        && rideController.getPickupLatLng().longitude == expenseCode.getPickupLatLng().longitude
                        && rideController.getDropoffLatLng() != null
                        && rideController.getDropoffLatLng().latitude == expenseCode.getDropoffLatLng().latitude
                        && rideController.getDropoffLatLng().longitude == expenseCode.getDropoffLatLng().longitude;

                log.debug("EXPENSE_CODE, isRequestTheSame = " + isRequestTheSame);

                // Passing null clears any code left from an earlier request.
                getExpenseCodeMandatoryController().setExpenseCode(isRequestTheSame ? expenseCode : null);

                handleMapAction(CameraFocusType.ORIGIN_DESTINATION, false);

                if (rideController != null) {
                    rideController.refresh();
                }
            }
        }

    }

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
                credentialsRepository.getCredentials().isPresent() &&
                loginEmailRepository != null &&
        !TextUtils.isEmpty(loginEmailRepository.getLastLoginEmail()) ) {

            // The credentials payload is cast to Credentials, and its numeric id becomes the
            // tracking user id as a string.
            String userId = String.valueOf(((Credentials) credentialsRepository.getCredentials().get()).getId());
            RadarTracker radar = new RadarTracker(this);
            radar.trackOnce(this, userId, TrackingUtils.getDescription(this));
        }
        else {
            log.debug("Radar, not doing trackOnce. " + "mCredentialsRepository = " + credentialsRepository + "; mLoginEmailRepository = " + loginEmailRepository);
        }

        log.debug("onCreate()");

        // init of the navigation drawer
        drawerLayout = findViewById(viavan.rider.R.id.drawerLayout);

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

        mapListener = new ResizableViewController((RelativeLayout) findViewById(viavan.rider.R.id.bottomButtonsLayout),
                (RelativeLayout) findViewById(viavan.rider.R.id.rlResizableView));
        getControllersHub().register(mapListener);

        rideController = new SuggestedProposalController(this,
                (SuggestedProposalView) findViewById(viavan.rider.R.id.describe_proposal_layout));
        // The suggested proposal controller is registered in both the global registry and this
        // screen's hub.
        ControllerRegistry.getInstance().register(rideController);
        getControllersHub().register(rideController);
        proposalController = new ProposalController(rideController);

        getControllersHub().register(getExpenseCodeMandatoryController());

        AcceptedProposalView acceptedProposalParent = findViewById(viavan.rider.R.id.accepted_proposal_layout);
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

        inRideLocationButton = findViewById(viavan.rider.R.id.ivInRideLocation);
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
            pendingEmailAnnouncement = Optional.of((EmailVerificationAnnouncement)
                    getIntent().getSerializableExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA"));
            // Each extra is removed after it is read. A recreated activity keeps the same intent,
            // so leaving the extra in place would queue the message again.
            getIntent().removeExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA");
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA") &&
            !credentialsRepository.isWelcomeMessageShown()){
            welcomeMessage = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")){
            rideMessage = Optional.of((String)getIntent().getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
        }
        if (getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false)) {
            // Logged in with the texted temporary password: the rider sets a new one first.
            getIntent().removeExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT");
            startPageIntent(new Intent(this, ChangePasswordActivity.class).putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", true));
        }
        pickupDropoffController = new PickupDropoffController(
                (PickupDropoffAddressView) findViewById(viavan.rider.R.id.pickupDropoffView), getMapFragment());
        getControllersHub().register(getPickupDropoffController());
        setupListeners();


        inRideController = new InRideController(
                (InRideView) findViewById(viavan.rider.R.id.spread_the_love_layout), bookingController);
        getControllersHub().register(inRideController);

        passengersController = new MarkersController(
                (MarkerView) findViewById(viavan.rider.R.id.cvMarkersView));
        getControllersHub().register(passengersController);
        mapMarkersController = new MapMarkersController(passengersController);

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
        if (!NetworkUtils.isNetworkConnected(this)) {
            log.debug("1CLICK_STEP2, not connected");
            DialogUtils.showNoNetworkDialog((Activity) this, (DialogInterface.OnClickListener) null);
        }
        else {
            showProgressLayout();
            new GetEnjoyTheRideStringsRequest(getWhoAmI(), getCurrentCityId(), getClientDetails(),
                    new EnjoyTheRideStringsListener(),
                    new EnjoyTheRideErrorListener(this)).send();
            // The city's service area: kept for the address checks and drawn on the map.
            new ServiceAreaRequest(new via.rider.frontend.request.body.ServiceAreaRequest(getWhoAmI(), getCurrentCityId(), getClientDetails()),
                    response -> {
                        new RouteResponseHandler(this).onResponse(response);
                        onRideUpdated(response);
                    }, error -> log.error("ServiceAreaRequest: " + error.getMessage())) {
            }.send();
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
        if (featureToggleRepository.isCallPlusOneTypesOnLaunch()) {
            initPassengerBubble();
        }

        bookingController.setOnWavClickListener(view -> {

            PhoneUpdateRequest riderProfile = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse()
                    .getRiderAccount().getRiderProfile();
            // The target WAV state is the inverse of the current one. The success callback stores
            // the returned WAV info. On error, the hub is notified and the error is shown. The
            // last callback sets the button back to the state it had before the tap.
            boolean isWAVEnabled = !bookingController.isWavEnabled();
            via.rider.util.WavToggle.enableWav(this,
                    bookingController.getWavButton(),
                    riderProfile,
                    findViewById(viavan.rider.R.id.rlSimpleProgress),
                    isWAVEnabled,
                    (successResponse) -> bookingController.setWavInfo(successResponse.getWavInfo()),
                    errorResponse -> { getControllersHub().onWavError(errorResponse);bookingController.showWavError(errorResponse);} ,
                    () -> bookingController.setWavEnabled(!isWAVEnabled),
                    via.rider.util.WavToggle.WavSource.MAP );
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
        showProgressLayout();
        new PassengerCountChangeEstimateRequest(event.getPassengerCount(),
                (Long) rideRepository.getRideId().orElse(null),
                getWhoAmI(),
                cityRepository.getCity().getCityId(),
                getClientDetails(),
                estimateResponse -> {
                    log.debug("PassengerCountChangeEstimateRequest, SUCCESS");
                    hideProgressLayout();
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
                    hideProgressLayout();
                    // On failure, the error dialog's listener gets the original event, so the same
                    // passenger count can be requested again.
                    DialogUtils.showErrorDialog(this,
                            error.getMessage(),
                            new EstimateRetryListener(this, event));
                }).send();
    }

    /**
     * Priority 1 delivers this before subscribers of the same event that use the default priority.
     * Account state is therefore stored here before they run.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(GetAccountResponse accountResponse) {
        handleProfileDeeplink(accountResponse.getMessage());
        ErrorReporter crashReporter = ViaRiderApplication.getInstance().getErrorReporter();
        crashReporter.setCustomKey("rider_id", getRider().getId());
        crashReporter.setCustomKey("email", accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
        // && binds tighter than ||, so this reads as (options non-null and non-empty) OR an active
        // subscription exists. An empty options list with an active subscription still counts as
        // available.
        newViaPassRepository.setViaPassAvailable(accountResponse.getSubscriptionPurchaseOptions() != null
                && !accountResponse.getSubscriptionPurchaseOptions().isEmpty()
                || accountResponse.getRiderAccount().getActiveSubscription() != null);
        crashReporter.setUserEmail(accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
        if (getRider() != null) {
            crashReporter.setUserId(String.valueOf(getRider().getId()));
        }
        ViaRiderApplication.getInstance().getSettingsManager().setAccount(accountResponse);
        setZendeskIdentity(accountResponse.getRiderAccount().getRiderProfile());
        if (FeatureFlags.LEANPLUM.isEnabled()) {
            updateLeanplumUserAttributes(accountResponse.getRiderAccount().getRiderProfile());
        }
        saveUserInfoToMParticle(accountResponse.getRiderAccount().getRiderProfile());
        saveUserInfoIfChanged(accountResponse.getRiderAccount().getRiderProfile());
        setRiderId(getRider().getId());
        log.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());
        log.debug("Balance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
        showBalance(accountResponse.getRiderAccount().getAccountBalance().getBalanceAsString());
        getMenuController().setAccount(accountResponse);
        bookingController.setAccount(accountResponse);
        bookingController.updateState(isRideInProgress(), false, false);
        // Kiosk mode swaps in menuClickListener. It handles back navigation and profile loading
        // instead of the regular book-ride action.
        if (KioskUtils.isKioskMode()) {
            bookingController.setMenuClickListener(menuClickListener);
        } else {
            bookingController.setMenuClickListener(bookRideClickListener);
        }
        if (getPickupDropoffController() != null && accountResponse.getRiderAccount().getEmailVerificationState() != null) {
            getPickupDropoffController().setEmailWarning(accountResponse.getRiderAccount().getEmailVerificationState().getWarningTitle());
        }
        showEmailVerificationIfNeeded();
        // The event is posted before onAccountLoaded runs, so other subscribers see the account
        // already stored in the account manager.
        ViaRiderApplication.getInstance().getEventBus().post(new AccountLoadedEvent());
        onAccountLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPreschedulingTimeslots(GetPreschedulingTimeslotsEvent timeslotsEvent) {
        setDropoffSuggestionsEnabled(true);
        loadTimeslots(new TimeslotsCallbackAdapter(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToFavoritesSelected(GoToFavoritesSelectedEvent favoritesEvent) {
        // Favorites open 300 ms after the event rather than immediately.
        new Handler().postDelayed(new OpenFavoritesRunnable(this), 300L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent hideEvent) {
        log.debug("1CLICK_STEP2, Hide dropoff suggestions, not enough items");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideSupportButtonClick(InRideSupportButtonClickEvent inRideSupportEvent) {
        log.debug("SupportCenter: Requesting support actions");
        SupportActionsView supportActionsView = new SupportActionsView(this).setLoading(true);
        RideStatus status;
        GetTripSupportActionsRequest request;
        // When no ride status is known yet, -1 is sent in place of an ordinal. Both callbacks wait
        // 1000 ms before updating the sheet.
        request = new GetTripSupportActionsRequest(getRider(), getCityId(), getClientDetails(), "1", getRider().getId(),
                (status = currentRideStatus) == null ? -1 : status.ordinal(),
                supportActions -> UiUtils.postDelayed2(() -> {
                    log.debug("SupportCenter: support actions received");
                    handleSupportActions(supportActions);
                    showSupportActions(supportActionsView, supportActions);
                }, 1000L),
                error -> UiUtils.postDelayed2(() -> {
                    log.error("SupportCenter: support actions error", error);
                    showSupportActions(supportActionsView, null);
                }, 1000L));
        // The sheet is wired to the request and shown in its loading state before the request is
        // sent. The delayed callbacks then always find the sheet in place.
        bottomSheetView.setListener(new SupportSheetListener(this, request));
        bottomSheetView.setContent(supportActionsView).setCancelable(true).setDraggable(false).setDimBackground(true).setVisible(true);
        request.send();
        trackEvent("live_support_icon_click", (HashMap) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideViewVisibilityChange(InRideViewVisibilityChangeEvent visibilityEvent) {
        if (visibilityEvent.isVisible()) {
            tripSupportButton.setVisibility(View.GONE);
            setMapPaddings(0);
        } else {
            HeartBeatResponse response = RideApi.getInstance().getLastHeartBeatResponse();
            // A missing heartbeat passes null trip support to the button. Map paddings are reset
            // only if the button reports that it was shown.
            tripSupportButton.bind(response != null ? response.getTripSupport() : null, shown -> {
                if (shown) {
                    setMapPaddings(0);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent inboxEvent) {
        bookingController.setBadgeVisibility(hasInboxBadge() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        log.debug("onLogoutEvent");
        DialogUtils.showDialog(this, getString(viavan.rider.R.string.logout_message), getString(viavan.rider.R.string.logout_yes),
                (dialog, which) -> {
            KioskTimeoutManager.getInstance().stopUserInactivityMonitoring();
            logout();
        }, getString(viavan.rider.R.string.logout_no), null, false);
    }

    @Override
    public void onMapLoaded() {
        // The field is copied to a local before the null check. Markers are refreshed before the
        // superclass handles the loaded map.
        MapMarkersController markersController = mapMarkersController;
        if (markersController != null) {
            markersController.refresh();
        }
        super.onMapLoaded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The camera listener is created after the superclass has set up the map, even when no
        // presenter exists to receive it.
        cameraListener = new MapCameraListener(this, getMapFragment());
        if (getMapPresenter() != null) {
            getMapPresenter().setMapEventsController(mapEventsController);
            getMapPresenter().setBottomButtonsController(getBottomButtonsController());
            getMapPresenter().setRouteListener((RouteListener) this);
            getMapPresenter().setCameraListener(cameraListener);
            getMapPresenter().setProposalCallback(proposalRouteCallback, new ProposalMapCallbackListener(this));
        }
        if (!mapInitialized) {
            mapInitialized = true;
            prepareActivity(true);
            setPoiMode(1);
            requestPoiOverlay(new PoiRepository());
        }
        // Deferred until the map controller is ready. Only an ACCEPTED ride shows the walking
        // route here.
        getMapController().runWhenReady(() -> {
            if (RideApi.getInstance().getRideStatus() != null) {
                switch (RideApi.getInstance().getRideStatus()) {
                    case ACCEPTED:
                        onShowWalkingRoute(new ShowWalkingRouteEvent());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerClosed(NavigationDrawerClosedEvent drawerEvent) {
        if (getPickupDropoffController().isViewReady()) {
            getPickupDropoffController().onDrawerClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerOpened(NavigationDrawerOpenedEvent drawerEvent) {
        if (getPickupDropoffController().isViewReady()) {
            getPickupDropoffController().onDrawerOpened();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.debug("1CLICK_STEP2, onNewIntent(" + intent + ")");
        String page = intent.getStringExtra("page");
        // The chat page extra takes precedence. Only intents without it are checked for a proposal
        // deeplink, and a null deeplink is ignored.
        if (!TextUtils.isEmpty(page) && page.equals("zopim_chat_page")) {
            supportActionsController.openChat((SupportAction) null);
        } else {
            ProposalDeeplink deeplink = readProposalDeeplink(intent);
            if (deeplink != null) {
                handleDeeplink2(deeplink);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(NextJourneysCountChangeEvent journeyEvent) {
        log.debug("Prescheduled rides count change. New value = " + journeyEvent.getCount());
        // The badge stays visible if there is an inbox badge. Without one, it is visible only when
        // prescheduling is allowed and the count is above zero. No inbox badge, prescheduling
        // allowed, count 0 gives GONE; count 2 gives VISIBLE.
        bookingController.setBadgeVisibility(!hasInboxBadge() && (!featureToggleRepository.allowPreschedulingRides() || journeyEvent.getCount() <= 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared after the superclass pause, so code reading it treats the screen as
        // no longer in the foreground.
        activityResumed = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickupAddressClick(PickupAddressClickEvent pickupEvent) {
        switch (pickupEvent.getPickupState()) {
            case PICKUP_NOT_SET:
                setTopViewsEnabled(false);
                getBottomButtonsController().resetPickupButton();
                onPickupNotSet();
                break;
            case PICKUP_SET:
                openAddressSearch(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer indicator is synced after the state has been restored. This is skipped when
        // no toggle exists.
        ActionBarDrawerToggle toggle = this.drawerToggle;
        if (toggle != null) {
            toggle.syncState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalAnimationEnd(ProposalAnimationEndEvent animationEvent) {
        // With no suggested proposal, the regular proposal list and route are shown. A suggested
        // proposal is refreshed only when the animation that ended was not the spinner.
        if (!proposalController.hasSuggestedProposal()) {
            proposalController.clearSuggestedProposal();
            if (getMapPresenter() != null) {
                refreshProposalRoute();
                getMapPresenter().showProposals(false, currentRideSupplier, getMapBottomOffset(), proposalController, getExpenseCodeMandatoryController());
            }
        } else if (!SuggestedProposalView.ViewType.SPINNER.equals(animationEvent.getViewType())) {
            proposalController.refreshSuggestedProposal();
            showSuggestedProposal(proposalController.getSuggestedProposal(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalChanged(ProposalChangedEvent proposalEvent) {
        setProposalClicksEnabled(true);
        resetProposalState();
        boolean sharedTaxiChanged;
        // This is computed before setRideType overwrites currentRideSupplier. It is true only when the type
        // really changes and one side is SHARED_TAXI. SHARED_TAXI to any other type gives true.
        // Changing between two non-shared-taxi types gives false.
        if (currentRideSupplier != proposalEvent.getRideType() && (currentRideSupplier == RideSupplier.SHARED_TAXI || proposalEvent.getRideType() == RideSupplier.SHARED_TAXI)) {
            sharedTaxiChanged = true;
        } else {
            sharedTaxiChanged = false;
        }
        setRideType(proposalEvent.getRideType());
        // The price is shown only when it is non-null and above zero. A price of 0.0 or a negative
        // value hides the price instead.
        if (proposalController.getPrice() != null && !(proposalController.getPrice() <= 0.0)) {
            getBottomButtonsController().showPrice(proposalController.getPriceText());
        } else {
            getBottomButtonsController().hidePrice();
        }
        if (!proposalController.hasSuggestedProposal()) {
            proposalController.clearSuggestedProposal();
            if (getMapPresenter() != null) {
                refreshProposalRoute();
                getMapPresenter().showProposals(sharedTaxiChanged, currentRideSupplier, getMapBottomOffset(), proposalController, getExpenseCodeMandatoryController());
            }
        } else {
            proposalController.refreshSuggestedProposal();
            showSuggestedProposal(proposalController.getSuggestedProposal(), sharedTaxiChanged);
        }
        mapPopupActive = true;
        cancelProposalShown = true; // the proposal shown: the way out cancels it
        updateProposalViews();
        proposalId = proposalEvent.getProposalId();
        extremePricing = proposalEvent.isExtremePricing();
        driverArrived = proposalEvent.isDriverArrived();
        proposalType = proposalEvent.getProposalType();
        lastErrorMessage = proposalEvent.getErrorMessage();
        etaDescription = proposalEvent.getEtaDescription();
        driverName = proposalEvent.getDriverName();
        bookingPickupHeader = proposalEvent.getPickupHeader();
        bookingEtaHeader = proposalEvent.getEtaHeader();
        bookingCostHeader = proposalEvent.getCostHeader();
        showProposalTypeLabel(proposalEvent.isExtremePricing(), proposalEvent.getRideType());
        setProposalByType(currentRideSupplier);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProposalTimerFinished(ProposalTimerFinishedEvent timerEvent) {
        log.debug("BOOK_FLOW, onProposalTimerFinished: confirmProposalExpired");
        getBottomButtonsController().hidePrice();
        Analytics.logEvent("cancel proposal by allowing time to lapse");
        ProposalController controller = proposalController;
        if (controller == null || !controller.hasSuggestedProposal()) {
            // A sticky event is still delivered to subscribers that register after it was posted.
            // While a proposal is shown, this branch is skipped. onRideScheduleTimeSet then looks
            // for the sticky event when it restores the previous proposal.
            ViaRiderApplication.getInstance().getEventBus().removeStickyEvent((Object) ProposalTimerFinishedEvent.class);
            onProposalExpired();
        }
        // The dialog is dismissed only while the activity is alive. The reference is dropped
        // either way, so a finishing activity does not hold on to it.
        if (!isFinishing()) {
            Dialog dialog = this.expiredDialog;
            if (dialog != null && dialog.isShowing()) {
                this.expiredDialog.dismissDialog();
            }
        }
        this.expiredDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEmailVerification(RefreshEmailVerificationEvent refreshEvent) {
        log.debug("EMAIL_VERIFICATION, RefreshEmailVerificationEvent");
        showProgressLayout();
        // The progress layout is hidden from the response callback of the account request.
        loadSessionData(new FailureInvestigation(MapActivity.class, "onRefreshEmailVerification"), response -> hideProgressLayout());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetPickupCameraChange(ResetPickupCameraChangeEvent cameraEvent) {
        switch (cameraEvent.getType()) {
            case RESET_PICKUP_ANIMATION_FINISHED:
                log.debug("BOOK_FLOW, enableGestures 2");
                getMapPresenter().enableGestures();
                // The map is reset to dropoff selection only when a pickup is set and the ride is
                // not already accepted. Otherwise only gestures are re-enabled.
                if (getPickupDropoffController().getPickupState() != PickupDropoffController.PickupState.PICKUP_NOT_SET && !RideState.ACCEPTED_RIDE.equals(rideState)) {
                    getMapPresenter().hideWalkingRoute();
                    getMapPresenter().hideDropoffMarker();
                    getMapPresenter().hidePickupRadius();
                    getMapPresenter().clearPolylines();
                    getMapController().setRouteShown(false); // the route drawn on the way back is gone
                    getMapPresenter().hideEtaLabel();
                    getMapPresenter().hideProposalMarkers();
                    setLocationType(MarkerType.DROPOFF);
                    log.debug("1CLICK_STEP2, state = dropoff reset after animation");
                    log.debug("DROPOFF BLOCKED set dropoff state to reset in onResetPickupCameraChange");
                    getPickupDropoffController().setDropoffState(PickupDropoffController.DropoffState.DROPOFF_RESET);
                    mapMarkersController.updateDropoffMarker(0);
                    refreshWalkingMap();
                    mapMarkersController.updatePickupMarker(0);
                }
                break;
            // Cancelled and finished animations both mark the dropoff as set. Only a finished
            // animation also moves the pickup and, if asked, the camera.
            case SET_PICKUP_ANIMATION_CANCELLED:
                log.debug("1CLICK_STEP2, onCancel() animation");
                log.debug("BOOK_FLOW, enableGestures 3");
                getMapPresenter().enableGestures();
                log.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_CANCELLED");
                getPickupDropoffController().setDropoffState(PickupDropoffController.DropoffState.DROPOFF_SET);
                tryToShowDropoffSuggestions();
                break;
            case SET_PICKUP_ANIMATION_FINISHED:
                log.debug("1CLICK_STEP2, onFinish()");
                log.debug("BOOK_FLOW, enableGestures 4");
                getMapPresenter().enableGestures();
                log.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_FINISHED");
                getPickupDropoffController().setDropoffState(PickupDropoffController.DropoffState.DROPOFF_SET);
                tryToShowDropoffSuggestions();
                onPickupLocationChanged(cameraEvent.getLatLng());
                if (cameraEvent.shouldMoveCamera() && getMapPresenter() != null) {
                    getMapPresenter().showPickupPin(true);
                    moveCameraTo(cameraEvent.getLatLng());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug("CHECK_LOGOUT, resume");
        log.debug(String.format("onResume()"));
        activityResumed = true;
        ViaRiderApplication.getInstance().onMainScreenResumed();
        if (getMapPresenter() != null) {
            getMapPresenter().resume();
        }
        // Dropoff suggestions are checked again on every resume, and only while a map presenter
        // exists.
        if (getPickupDropoffController().shouldShowDropoffSuggestions() && getMapPresenter() != null) {
            log.debug("1CLICK_STEP2, Check need to show dropoff suggestions");
            getSuggestionsController().checkDropoffSuggestions(getMapPresenter().getPickupLatLng(), pickupLocation,
                    getMapPresenter().getDropoffLatLng(), latLng -> getMapPresenter().showDropoffSuggestion(latLng));
        }
        // A logout that was deferred while the activity was in the background is carried out on
        // the next resume.
        if (logoutPending) {
            logout();
        }
        // A waiting book flow resumes only while favorites are closed and no inactivity dialog is
        // up. Otherwise it stays waiting for a later resume.
        if (bookFlowWaiting && !favoritesOpen && !KioskTimeoutManager.getInstance().isInactivityDialogShowing()) {
            resumeBookingFlow();
        }
        updateRoute(false);
        if (FeatureFlags.LEANPLUM.isEnabled()) {
            Leanplum.forceContentUpdate();
        }
        updateMenuState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRideScheduleTimeSet(RideScheduleTimeSetEvent scheduleEvent) {
        // There are three outcomes. A new time starts validation. A cleared time on a ride that
        // was neither scheduled nor changed restores the previous proposal. Any other case cancels
        // the book flow.
        if (scheduleEvent.getScheduledTime() != null) {
            setRideScheduleTime(scheduleEvent.getScheduledTime(), scheduleEvent.getTimeslot());
            resetViewsState();
            requestPrescheduledRideValidation(false);
        } else if (!proposalController.isScheduledRide() && !proposalController.isScheduleChanged()) {
            log.debug("Prescheduling: keep showing previous proposal");
            ProposalController controller = proposalController;
            if (controller != null && controller.hasSuggestedProposal()) {
                proposalController.restorePreviousProposal();
                // The timer may have finished while the previous proposal was replaced. If so, the
                // restored proposal is expired straight away.
                if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(ProposalTimerFinishedEvent.class) != null) {
                    onProposalExpired();
                }
            }
        } else {
            resetViewsState();
            cancelBookFlow("onRideScheduleTimeSet");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceAreasFetched(ServiceAreasFetchedEvent serviceAreasEvent) {
        log.debug("onServiceAreasFetched");
        onShowWalkingRoute(new ShowWalkingRouteEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetDropoffBlocking(SetDropoffBlockingEvent dropoffEvent) {
        // The dropoff is re-selected from the stored destination fields, which may still be null
        // if none was set.
        onDropoffSelected(new AddressEntity(destinationAddress, destinationShortAddress, addressLine3));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetPickupBlocking(SetPickupBlockingEvent pickupEvent) {
        log.debug("ADDRESS_ISSUES, onSetPickupBlocking(), empty address, latLng: cameraTarget: " + getMapPresenter().getCameraTarget());
        AddressCallback addressCallback = this::applyPickupLocation;
        // The pickup is resolved from the current camera target. The result is applied through
        // applyPickupLocation.
        resolveAddress(new SelectionParams(getMapPresenter().getCameraTarget(), AddressType.PICKUP,
                getServiceAreaId(getServicePolygonAtCamera()), addressCallback), this.addressCallback);
        onPickupButtonPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAdditionalMessages(ShowAdditionalMessagesEvent messagesEvent) {
        log.debug("WELCOME_MESSAGE, show additional messages 4");
        showAdditionalMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBoardingPass(ShowBoardingPassEvent boardingEvent) {
        log.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", this.boardingPassDialog));
        Dialog dialog = this.boardingPassDialog;
        // The dialog is shown only if it exists and is not already showing. Loading is cleared
        // after show so the visible dialog leaves its loading state.
        if (dialog != null && !dialog.isShowing()) {
            this.boardingPassDialog.show();
            this.boardingPassDialog.setLoading(false);
        }
    }

    protected void showManualSelectionWelcomeDialogIfNeeded() {
        log.info("BOOK_FLOW, check ManualSelectionWelcomeDialog: mOriginLatLng = " + originLatLng);
        // The dialog is considered only when the origin is known and more than one product is
        // offered.
        if (originLatLng != null && availableProducts != null && availableProducts.size() > 1) {
            ServicePolygon place = findPlaceForLocation(originLatLng);
            if (place != null && place.isManualWhitelistSelection()
                    && pickupLocation != null && !TextUtils.isEmpty(pickupLocation.getLabel())) {
                // Any dialog already showing is dismissed first, so at most one instance is on
                // screen.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                confirmDialog = ManualSelectionWelcomeDialog.create(this, pickupLocation);
                // The dialog is created even when finishing, but shown only while the activity is
                // alive.
                if (!isFinishing()) {
                    log.info("BOOK_FLOW, show ManualSelectionWelcomeDialog");
                    confirmDialog.show();
                }
            }
        }
    }

    protected void showRideSheet() {
        resetDropOff(true);
    }

    public void showRideSheetIfNotRiding() {
        // ACCEPTED and BOARDED count as riding. During a ride, the sheet is left as it is.
        if (!RideStatus.ACCEPTED.equals(RideApi.getInstance().getStatus()) && !RideStatus.BOARDED.equals(RideApi.getInstance().getStatus())) {
            showRideSheet();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.info("onStart()");
        ViaRiderApplication.getInstance().getEventBus().register(this);
        // An important heartbeat is sent on every start, flagged with whether a ride is in
        // progress.
        clicksEnabled = true;
        boolean isDuringRide = isDuringRide2();
        updateRidingHeartbeat(isDuringRide);
        sendImportantHeartbeat(isDuringRide);
        log.info("onStart sending important hearbeat");
        Analytics.trackLocation("AldabexSDK: report location from onStart", featureToggleRepository.isFortedSdkEnabled());
    }

    @Override
    protected void onStop() {
        log.info("onStop()");
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        // Clicks are disabled and the heartbeat stops before the superclass stops the activity.
        clicksEnabled = false;
        stopHeartbeat();
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowExpirySeconds(ShowExpirySecondsEvent event) {
        // The sheet is refreshed only while the ride controller is not active.
        if (!rideController.isActive()) {
            refreshRideSheet(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowScheduler(ShowSchedulerEvent event) {
        Intent intent = new Intent(this, SchedulePickerActivity.class);
        // Schedule extras are added only when a schedule exists. The result comes back with
        // request code 11.
        if (rideController != null && rideController.getRideSchedule() != null) {
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "book_ride");
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", rideController.getRideSchedule());
        }
        startSlideActivityForResult(intent, 11);
    }

    // region map views: the map's wrapper layout, its helper and controller
    /** The layout holding the map fragment; also the switch of the map's gestures. */
    MapWrapperLayout mapWrapperLayout;
    MapWrapperLayout mapGestures;
    private via.rider.controllers.map.GoogleMapController googleMapController;

    /** The map fragment's helper (markers, camera, zones, POIs); null until the map is ready. */
    public via.rider.controllers.map.MapHelper getMapHelper() {
        MapFragment fragment = getMapFragment();
        return fragment == null ? null : fragment.mapHelper;
    }

    public via.rider.controllers.map.MapHelper getMapLayer() {
        return getMapHelper();
    }

    /** Made once the map is ready, which onMapControllerReady then hears; null before. */
    public via.rider.controllers.map.GoogleMapController getGoogleMapController() {
        if (googleMapController == null && googleMap != null && getMapHelper() != null) {
            googleMapController = new via.rider.controllers.map.GoogleMapController(googleMap, getMapHelper());
            if (mapWrapperLayout != null) {
                mapWrapperLayout.init(googleMap, ResourcesCompat.getDrawable(getResources(), R.drawable.marker_origin, null).getIntrinsicHeight());
            }
            onMapControllerReady();
        }
        return googleMapController;
    }

    /** The next heartbeat is the first since the loop (re)started; the location it carries. */
    boolean firstHeartBeat = true;
    Location currentLocation;

    /** One heartbeat of the regular loop, with the device's last location. */
    void sendHeartbeat() {
        currentLocation = BackgroundExecutor.getInstance().getLastLocation();
        withCredentials(new MapRequestCallback(this));
    }

    /** Reports a change of the passenger types made in the passengers sheet. */
    void sendPlusOneAnalytics(List<PlusOneType> selected, List<PlusOneType> before) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("method", "plus_one_sheet");
        attributes.put("from_passenger_count", String.valueOf(PlusOneManager.countPassengers(before)));
        attributes.put("to_passenger_count", String.valueOf(PlusOneManager.countPassengers(selected)));
        Analytics.logEventWithAttributes("passenger_update_method", MParticle.EventType.Transaction, attributes);
    }

    void showDriverCallInfo(String info) {
        if (!TextUtils.isEmpty(info)) {
            DialogUtils.showMessageDialog(this, info);
        }
    }

    /** Whether a ride request of the booking is still unanswered. */
    final class RideRequestController {
        private boolean requestPending;

        void refreshRideState() {
            requestPending = MapActivity.this.requestPending || passengerRequestCount > 0;
        }

        boolean isRequestPending() {
            return requestPending;
        }
    }

    private final RideRequestController rideRequestController = new RideRequestController();
    via.rider.components.RequestStatusView requestStatusView;

    RideRequestController getRideRequestController() {
        return rideRequestController;
    }

    /** While a request is pending the bottom buttons make way for its status bar. */
    void updateLayout() {
        getBottomButtonsController().setVisible(!rideRequestController.isRequestPending());
    }

    /** Set once a location accurate enough for the walking route to the pickup has come. */
    boolean walkingRouteLocationReceived;

    /** The walk to the pickup shows while the accepted ride waits and the pickup's zone shows walking. */
    boolean shouldShowWalkingRoute() {
        return RideApi.getInstance().getRideStatus() == RideStatus.ACCEPTED && getMapFragment() != null
                && getMapFragment().getWalkingRouteDrawer().isEnabledFor(pickupLatLng);
    }

    /** The rider's ride state in this session (the last heartbeat's). */
    RideApi getSessionState() {
        return RideApi.getInstance();
    }

    /** A favourite chosen from the suggestions becomes the drop-off. */
    void selectDropoff(AddressEntity address) {
        onDropoffSelected(address);
    }
    // endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWalkingRoute(ShowWalkingRouteEvent event) {
        log.info("onShowWalkingRoute() called");
        // The walking route is computed on the background executor, off the main thread.
        BackgroundExecutor.getInstance().execute(new ShowWalkingRouteRunnable(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartDropoffSuggestions(PickupDropoffPresenter.DropoffState event) {
        onSearchPressed();
        setSuggestionsVisible(false);
        getBottomButtonsController().refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuggestionSelected(final SuggestionSelectedEvent event) {
        log.info("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 2");
        // Views are disabled before anything else. They are re-enabled only by later
        // pickup/dropoff handling.
        disableViewsForPickupDropoff();
        // Only logged when a place is present. The code below reads the place without this check.
        if (event.getSuggestion() != null && event.getSuggestion().getPlace() != null) {
            SavedPlace place = event.getSuggestion().getPlace();
            String logMessage = "type = " + event.getSuggestion().getType()
                    + ", name = " + place.getName()
                    + ", shortAddress = " + place.getShortAddress()
                    + ", lat = " + place.getLat()
                    + ", lng = " + place.getLng()
                    + ", desc = " + place.getDescription();
            log.info("CHECK_DO_ISSUE, onSuggestionSelected: " + logMessage);
        }
        int index = event.getIndex();
        // Auto-follow is turned off so the camera stays on the chosen destination instead of
        // following the user.
        autoFollowEnabled = false;
        // Only favorites of kind 1 or 2 are checked for a missing name. Named ones continue like
        // any other suggestion.
        if (event.getSuggestion().getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
                && (event.getSuggestion().getPlace().getFavoriteType() == 2
                || event.getSuggestion().getPlace().getFavoriteType() == 1)) {
            // Unnamed home/work favorites are handled after a short delay
            if (TextUtils.isEmpty(event.getSuggestion().getPlace().getName())) {
                // Returns before the marker, proposal and camera steps below. The delayed runnable
                // gets the suggestion instead.
                new Handler().postDelayed(new EnableTopViewClicksRunnable(this, event.getSuggestion()), 300L);
                return;
            }
        }

        passengersController.setDropoffMarkerVisible(View.VISIBLE);
        // The passengers bubble stays invisible until the map fragment exists and is ready.
        passengersController.setPassengersBubbleVisible(getMapFragment() == null || !getMapFragment().isReady() ? View.INVISIBLE : View.VISIBLE);
        log.info("1CLICK_STEP2, Hide dropoff suggestions list: Get proposal");
        pickupController.requestProposal();

        LatLng destination = new LatLng(
                event.getSuggestion().getPlace().getLat(),
                event.getSuggestion().getPlace().getLng());
        // Non-favorite suggestions reset the label so a previous favorite name does not carry
        // over.
        if (event.getSuggestion().getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
            this.destinationFavoriteLabel = event.getSuggestion().getPlace().getName();
        } else {
            this.destinationFavoriteLabel = "N/A";
        }

        bookingParams.setSuggestion(event.getSuggestion(), index);

        // Airport and manual suggestions inside a known zone take the zone proposal path and
        // return early. Outside any zone, the camera moves once without a description and then
        // again below with the description.
        if (event.getSuggestion().getType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                || event.getSuggestion().getType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
            ServicePolygon zone = findZoneForLocation(destination, getMapFragment().getZones());
            if (zone != null) {
                fetchZoneProposal(zone,
                        new ServiceAreaResponseCallback(this, destination),
                        new ServiceAreaFailureCallback(this, destination));
                return;
            }
            animateCameraTo(destination, (String) null);
        }

        animateCameraTo(destination, event.getSuggestion().getPlace().getDescription());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingActionEventListener(BottomSheetState event) {
        // Other states leave bottomSheetState unchanged.
        switch (event) {
            case EXPAND:
                bottomSheetState = BottomSheetState.EXPAND;
                break;
            case COLLAPSE:
                bottomSheetState = BottomSheetState.COLLAPSE;
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTryBookingAgainEvent(TryBookingAgainEvent event) {
        // The pending proposal is cleared and booking reset before a new request. A scheduled ride
        // is revalidated instead of re-proposed.
        awaitingProposal = false;
        rideController.resetBooking();
        setProposalClicksEnabled(true);
        if (rideController != null && rideController.getRideSchedule() != null) {
            requestPrescheduledRideValidation(false);
        } else {
            // A shown mandatory expense code panel is hidden with an animated transition before a
            // new proposal is requested.
            if (getExpenseCodeMandatoryController().isShown()) {
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rideFlowLayout));
                getExpenseCodeMandatoryController().hide();
            }
            requestProposal("onTryBookingAgainEvent");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBookRideButton(BookRideButtonEvent event) {
        getBottomButtonsController().setButtonState(event.isEnabled());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEmailVerificationWarning(EmailVerificationWarningEvent event) {
        // The warning check runs 150 ms later rather than immediately.
        UiUtils.postDelayed2(() -> showEmailVerificationIfNeeded(), 150L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapOverlay(MapOverlayEvent event) {
        // Colours swap with the direction: showing fades transparent to dark over 150 ms, and
        // hiding fades back.
        int fromColor = getResources().getColor(event.isShown() ? R.color.transparent : R.color.dark_bg_color);
        int toColor = getResources().getColor(event.isShown() ? R.color.dark_bg_color : R.color.transparent);
        ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        backgroundColorAnimator.addUpdateListener(
                animator -> mapOverlay.setBackgroundColor((Integer) animator.getAnimatedValue())
        );
        backgroundColorAnimator.addListener(new MarkerAnimationListener(this, event, toColor));
        backgroundColorAnimator.setDuration(150);

        // Hiding is skipped while the accepted proposal controller is blocked. Showing always goes
        // ahead. The animation runs only when visibility actually changes, so repeated events do
        // not replay it.
        if (event.isShown() || !getAcceptedProposalController().isBlocked()) {
            if ((event.isShown() && mapOverlay.getVisibility() != View.VISIBLE)
                    || (!event.isShown() && mapOverlay.getVisibility() == View.VISIBLE)) {
                if (event.isShown()) {
                    // The overlay must be visible before the fade-in starts. On hide, the listener
                    // receives toColor and runs at the end of the animation.
                    mapOverlay.setVisibility(View.VISIBLE);
                }
                backgroundColorAnimator.start();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMarkersState(MarkerUpdateEvent event) {
        if (getMapFragment() != null) {
            getMapFragment().updateMarkers(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePassengersCountPostBooking(final PassengersCountEvent event) {
        showProgressLayout();
        // Progress is shown and the update time is recorded before the request is sent. Both
        // callbacks hide the progress again.
        lastUpdateTime = System.currentTimeMillis();
        new PassengerCountChangeRequest(event.getCount(),
                event.getNewCount(),
                rideRepository.getRideId().orElse(null),
                getCredentials(),
                getCityId(),
                getGeocoder(),
                response -> {
                    log.info("PassengerCountChangeUpdateRequest, SUCCESS");
                    hideProgressLayout();
                    // A change that is not possible and has an announcement gets the "impossible"
                    // dialog. Any other announcement gets the "possible" dialog. With no
                    // announcement, the new count is applied directly.
                    if (response.isSuccess() && !response.isPossible()
                            && response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog2 = new AnnouncementDialog(this,
                                ActionDialog.SignupDialogType.PASSENGERS_UPDATE_IMPOSSIBLE,
                                response.getAnnouncement(),
                                new ImpossibleCountCallback(this, event, response));
                        announcementDialog2.show();
                    } else if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog2 = new AnnouncementDialog(this,
                                ActionDialog.SignupDialogType.PASSENGERS_UPDATE_POSSIBLE,
                                response.getAnnouncement(),
                                new NewCountCallback(this, response, event));
                        announcementDialog2.show();
                    } else {
                        getAcceptedProposalController().setPassengerCount(response.getNewCount());
                    }
                }, error -> {
                    log.info("PassengerCountChangeUpdateRequest, FAIL");
                    hideProgressLayout();
                    DialogUtils.showMessage(MapActivity.this,
                            error.getMessage(), (dialog, which) -> {
                                // On failure, the count shown goes back to the count from before
                                // the change request.
                                getAcceptedProposalController().setPassengerCount(event.getCount());
                            });
                }
        ).send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePickupDropoffMapPaddingsEvent(PickupDropoffPaddingsEvent event) {
        // Paddings are reset to 0 only while the pickup/dropoff controller is active.
        if (getPickupDropoffController() != null && getPickupDropoffController().isActive()) {
            log.info("AUTOCOMPLETE_ZOOM, onUpdatePickupDropoffMapPaddingsEvent");
            setMapPaddings(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInactivityDialogHidden(UserInactivityEvent event) {
        // The inactivity timer restarts only while the booking flow is waiting.
        if (bookFlowWaiting) {
            resetInactivityTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForRideInitialZoom(WaitForRideZoomEvent event) {
        if (RideStatus.ACCEPTED.equals(RideApi.getInstance().getStatus())) {
            log.info("showWaitForRideInitialLocation");
            getMapFragment().setInfoWindowOffset(getInfoWindowHeight());
            log.info("SHARED_TAXI_LOG, info window offset = " + getInfoWindowHeight());
            getMapFragment().refreshInfoWindow();
        }
    }

    /**
     * No threadMode, so EventBus calls this on the posting thread, not necessarily the main
     * thread.
     */
    @Subscribe
    public void onZoomInProposalModeClicked(via.rider.model.RideDetails event) {
        if (getMapFragment() == null || rideController == null) {
            return;
        }
        if (event.isProposalZoom()) {
            Map<String, String> logData = new HashMap<>();
            // Pickup-origin zooms log "origin" for shared taxi, the origin value at zoom level 20
            // or more, and "pickup" below that. Analytics fire only for proposal zooms, but
            // handleMapAction always runs.
            if (ZoomType.ORIGIN_PICKUP.equals(event.getOrigin())) {
                if (currentRideSupplier == RideSupplier.SHARED_TAXI) {
                    logData.put("zoom_mode", "origin");
                } else if (rideController.getZoomLevel() >= 20) {
                    logData.put("zoom_mode", event.getOrigin().getValue());
                } else {
                    logData.put("zoom_mode", "pickup");
                }
            } else {
                logData.put("zoom_mode", event.getOrigin().getValue());
            }
            logData.put("ride_screen", "proposal");
            logData.put("proposal_id", String.valueOf(proposalId));
            Analytics.logEventWithAttributes("zoom_click", MParticle.EventType.Other, logData);
        }
        handleMapAction(CameraFocusType.valueOf(event.getOrigin().name()), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openStreetView(OpenStreetViewEvent event) {
        Intent streetViewActivity = new Intent(this, StreetViewActivity.class);
        streetViewActivity.putExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG", event);
        startSlideActivity(streetViewActivity);
    }

    public void setPickUpLocation() {
        log.info("onSetPickUp()");
        setupMap();

        final LatLng mapCenter = getMapFragment().getCameraTarget();
        // The city is fetched for the camera center before the pickup place is resolved.
        fetchCity(new CoordinatePair(mapCenter.latitude, mapCenter.longitude),
                new FailureInvestigation(MapActivity.class, "onSetPickUp"));
        ServicePolygon config = null;
        if (getMapFragment() != null) {
            config = getMapFragment().findPlaceLocation(getMapFragment().getCameraTarget());
        }
        // The zone lookup at the camera center goes through SafeCall.
        originPolygonId = SafeCall.call(() -> getMapFragment().mapHelper.findZoneAt(mapCenter, true).getId().intValue());

        // A matching place shows its ride details. Otherwise the pickup location and active route
        // are cleared, and the raw camera target becomes the origin.
        if (config != null) {
            log.info("onSetPickUp isPolygonManualSelectionWhitelistZone true");
            showRideDetailsFor(config);
        } else {
            log.info("onSetPickUp isPolygonManualSelectionWhitelistZone false");
            pickupLocation = null;
            activeRoute = null;
            pickupLatLng = getMapFragment().getCameraTarget();
            setOriginLatLng(getMapFragment().getCameraTarget(), "onSetPickup");
            log.info("1CLICK_STEP2, Try to set pickup, onSetPickUp");

            // While the pickup/dropoff controller is animating, setting the pickup waits for the
            // transition listener.
            if (getPickupDropoffController().isAnimating()) {
                getPickupDropoffController().addListener(new MapTransitionListener(this));
            } else {
                setPickUp(false);
            }
        }

        // With the flag on, the search bar opens and views are re-enabled right after the pickup
        // is set.
        if (FeatureFlags.autoOpenSearchBar.isEnabled()) {
            onSearchPressed();
            log.info("autoOpenSearchBarWhenDo was true, opening searchbar");
            enableViewsAfterPickupDropoffSet();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prescheduledRideCanceled(RidesChangedEvent event) {
        showTripStateIfNeeded();
    }

    @Override
    public SearchView getSearchView() {
        return getPickupDropoffController().getSearchView();
    }

    @Override
    protected void onSearchPressed() {
        super.onSearchPressed();
        // Auto-follow is turned off and the pickup reset whenever search opens.
        autoFollowEnabled = false;
        pickupController.resetPickup();
    }

    public void resetPickupState() {
        resetPickupLocation(false, true);
    }

    public void startPickupSearch() {
        LatLng centerPoint = null;
        if (getMapFragment().getPickupMarker() != null) {
            centerPoint = getMapFragment().getPickupMarker().getPosition();
        }
        // A search runs only when a pickup marker exists. The zoom is truncated to an int.
        if (centerPoint != null) {
            searchNearby(centerPoint, destinationAddress, false, (int) getMapFragment().getZoom(), new MapViewRefresher(this));
        }
    }

    public void startViaPassActivity(View v) {
        ensureConnected(isConnected -> {
            // ViaPass opens only when connected (request code 10). Buy-rides (request code 8)
            // opens whatever isConnected reports.
            if (isConnected) {
                startSlideActivityForResult(new Intent(MapActivity.this, ViaPassActivity.class), 10);
            }
        }, v);
    }

    public void startBuyRidesActivity(View v) {
        ensureConnected(isConnected -> startSlideActivityForResult(new Intent(MapActivity.this, RideCreditActivity.class), 8), v);
    }

    protected void onPickupButtonPressed() {
        log.info("1CLICK_STEP2, Pickup pressed");
        if (pickupAllowed) {
            log.info("BOOK_EVENT, save time");
            EventTimer.getInstance().track("BookRide");
            // When offline, a dialog is shown and the method returns without setting the pickup.
            // The button is disabled if a ride exists and otherwise left clickable.
            if (!NetworkUtils.isNetworkConnected(this)) {
                DialogUtils.showNoConnectionDialog((Activity) this, (DialogInterface.OnClickListener) null);
                if (rideRepository.getRideId().isPresent()) {
                    log.info("REFACT_BOOK, disable pickup button, prev state enable = " + getBottomButtonsController().isPickupEnabled());
                    getBottomButtonsController().setPickupEnabled(false);
                } else {
                    log.info("BOOK_FLOW, onSetPickupBlocking, setPickupButtonClickable = true");
                    getBottomButtonsController().setPickupClickable(true);
                }

                if (!NetworkUtils.isNetworkConnected(this)) {
                    log.info("BOOK_FLOW, onSetPickupBlocking (no connection), setPickupButtonClickable = true");
                    getBottomButtonsController().setPickupClickable(true);
                }
                return;
            }
            log.info("BOOK_FLOW, onSetPickupBlocking (2), setPickupButtonClickable = true");
            getBottomButtonsController().setPickupClickable(true);

            // Auto-follow is turned on again only after the pickup is set.
            setPickUpLocation();
            autoFollowEnabled = true;
        } else {
            // When pickup is not allowed, the button is only made clickable again.
            log.info("BOOK_FLOW, onSetPickupBlocking (3), setPickupButtonClickable = true");
            getBottomButtonsController().setPickupClickable(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(FareInfoEvent event) {
        // Progress is shown first. The callback receives the event.
        showProgressLayout();
        showFareInfo(new RideRequestCallback(this, event));
    }

    /**
     * Does nothing unless both a selected and a pending persona exist. The request sends the
     * pending persona's id, and progress shown here is hidden again on both success and error.
     */
    public void refreshPersona() {
        final PersonaInfo account = AccountUtils.getSelectedPersona();
        final PersonaInfo oldPersona = AccountUtils.getPendingPersona();
        if (oldPersona != null && account != null) {
            bookingController.showProgress();
            rideController.setProgressVisible(true);
            // The screen name comes from the first active controller in this order:
            // pickup/dropoff, accepted proposal, in-ride, ride controller. NotAvailable is used
            // when none is active.
            ScreenName screen = ScreenName.NotAvailable;
            if (getPickupDropoffController().isActive()) {
                if (getPickupDropoffController().isPickupSet()) {
                    screen = ScreenName.SetDropoff;
                } else {
                    screen = ScreenName.SetPickup;
                }
            } else if (getAcceptedProposalController().isActive()) {
                screen = ScreenName.WaitForRide;
            } else if (inRideController.isActive()) {
                screen = ScreenName.InRide;
            } else if (rideController.isActive()) {
                screen = ScreenName.Proposal;
            }

            AccountUtils.trackPersonaChange(account, oldPersona, screen, RideApi.getInstance().getSessionId());
            new UpdatePersonaRequest(getWhoAmI(), getCityId(), getClientDetails(), oldPersona.getPersonaId(),
                    response -> {
                        bookingController.hideProgress();
                        rideController.setProgressVisible(false);
                        onChoosePersona(oldPersona);
                        ViaRiderApplication.getInstance().getSettingsManager().setPersonas(response.getPersonas());
                        // Passing true can trigger new proposal requests in showProfilePaymentView
                        // when a proposal is active.
                        showProfilePaymentView(true);
                        rideController.updateProfileView();
                    }, error -> {
                        bookingController.hideProgress();
                        rideController.setProgressVisible(false);
                        try {
                            throw error;
                        } catch (AuthError ae) {
                            AuthErrorHandler.handle(this, ae);
                        } catch (APIError e1) {
                            showErrorDialog(e1, (DialogInterface.OnClickListener) null);
                        }
                    }).send();
        }
    }

    /**
     * Shows at most one ride credit dialog per call and then stores the current balance as the
     * last balance. The next call compares against that value, so a balance that drops from above
     * zero to zero or below is noticed exactly once. Example: last balance 2.0, current 0.0,
     * finished rides above the threshold gives the "goes to zero" dialog; on the next call the
     * last balance is already 0.0 and nothing is shown.
     */
    protected void checkRideCredit() {
        GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();

        if (accountResponse != null) {
            Optional<Credentials> creditsOptional = credentialsRepository.getCredentials();

            // -1 marks "no credentials". With it the shown-flag is never stored, so the first
            // dialog can come up again on a later call.
            long credId = -1;

            UserHelpInfo userHelpInfo = null;

            boolean helpInfoFlag = false;

            if (creditsOptional.isPresent()) {
                Credentials credentials = creditsOptional.get();
                credId = credentials.getId();

                userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(credId);

                if (userHelpInfo != null) {
                    helpInfoFlag = userHelpInfo.isCreditDialogShown();
                }
            }

            log.debug("CHECK rides count: waiveSurchargeThreshold = " + accountResponse.getWaiveSurchargeThreshold() +
                    ", finished count = " + rideCounterRepository.getFinishedRidesCount() +
                    ", last balance = " + rideCounterRepository.getLastBalanceValue() +
                    ", current balance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

            // With an active subscription no dialog is shown, but the last balance below is still
            // updated.
            if (accountResponse.getRiderAccount().getActiveSubscription() == null) {

                // A threshold of 0 turns both dialogs off. The first dialog needs the finished
                // count to equal the threshold exactly. Example: threshold 5 fires only after the
                // fifth finished ride, never at four or six.
                if (accountResponse.getWaiveSurchargeThreshold() != 0 && rideCounterRepository.getFinishedRidesCount() == accountResponse.getWaiveSurchargeThreshold()) {
                    if (!helpInfoFlag && accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0.0) {
                        log.debug("Show: Completed " + accountResponse.getWaiveSurchargeThreshold() + " rides and credit balance is 0");

                        // The shown-flag is stored before the city config is checked. A city with
                        // ride credit disabled still marks the dialog as shown, so it will not
                        // appear later if the setting changes.
                        if (credId != -1) {
                            if (userHelpInfo != null) {
                                userHelpInfo.setCreditDialogShown(true);

                                userHelpInfoRepository.updateUserHelpInfo(credId, userHelpInfo);
                            } else {
                                userHelpInfo = new UserHelpInfo(credId);
                                userHelpInfo.setCreditDialogShown(true);

                                userHelpInfoRepository.add(userHelpInfo);
                            }
                        }

                        if (riderConfigurationRepository.isRideCreditEnabled()) {
                            DialogUtils.showConfirmDialog(this, String.format(getString(viavan.rider.R.string.credit_balance_is_zero), accountResponse.getWaiveSurchargeThreshold()),
                                    getString(viavan.rider.R.string.credit_balance_buy), new BuyRidesDialogClickListener(this),
                                    getString(viavan.rider.R.string.credit_balance_no), null, false);
                        }
                    }
                } else if (accountResponse.getWaiveSurchargeThreshold() != 0 && (rideCounterRepository.getFinishedRidesCount() > accountResponse.getWaiveSurchargeThreshold())) {
                    // This branch needs a positive last balance and a flag that has not been set
                    // yet. The flag is set even when ride credit is disabled for the city, so the
                    // dialog is skipped for good in that case.
                    if (rideCounterRepository.getLastBalanceValue() > 0.0 && !rideCounterRepository.isBalanceGoesToZeroShown()) {
                        if (accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0.0) {
                            log.debug("Credit balance goes to 0");
                            log.info("Show: waiveSurchargeThreshold = " + accountResponse.getWaiveSurchargeThreshold() +
                                    ", finished count = " + rideCounterRepository.getFinishedRidesCount() +
                                    " last balance = " + rideCounterRepository.getLastBalanceValue());

                            rideCounterRepository.setBalanceGoesToZeroShown(true);

                            if (riderConfigurationRepository.isRideCreditEnabled()) {
                                DialogUtils.showConfirmDialog(this, getString(viavan.rider.R.string.credit_balance_goes_to_zero),
                                        getString(viavan.rider.R.string.credit_balance_buy), new BuyRidesDialogListener(this),
                                        getString(viavan.rider.R.string.credit_balance_no), new BalanceDialogListener(this), false);
                            }
                        }
                    }
                }
            } else {
                log.debug("RIDE_MSG, showBuyRideCreditDialog, Active subscription exists");
            }

            log.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());
            log.debug("setLastBalance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

            // This runs on every path, including the subscription path, so the stored value always
            // reflects the most recent account response.
            rideCounterRepository.setLastBalanceValue(accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
        }
    }

    /**
     * Moves one page from the value returned by getPassengersCount. This is a no-op while
     * passengersController is null.
     */
    public void moveMapPage(boolean right) {
        if (passengersController != null) {
            final int curentIndex = passengersController.getPassengersCount();
            if (right) {
                passengersController.selectPage(curentIndex + 1, true, false);
            } else {
                passengersController.selectPage(curentIndex - 1, true, false);
            }
        }
    }

    /**
     * pickupLatLng must be set before this is called, because it is read for logging without a
     * null check.
     */
    public void setPickUp(boolean cameraAction) {
        log.debug("1CLICK_STEP2, Hide dropoff suggestions list: set pickup");
        pickupController.hideSuggestions();
        // An existing route is refreshed before markers and the camera are switched to the
        // dropoff.
        if (getGoogleMapController().isRouteShown()) {
            refreshRoute(null, true, new FailureInvestigation(MapActivity.class, "setPickUp "));
        }
        logRequestedRidePickup();
        setupMap();
        log.debug("pickup set: " + pickupLatLng.toString());
        currentAddress = null;
        this.getPickupDropoffController().setDropoffIndex(0);
        this.getPickupDropoffController().setDropoffEnabled(true);
        this.getPickupDropoffController().setDropoffAddress2(getString(viavan.rider.R.string.dropoff_default_address));
        // The active address type is switched to DROPOFF on both controllers before
        // refreshAddressMarker, so the marker is drawn for the dropoff.
        this.getPickupDropoffController().setActiveAddressType(AddressType.DROPOFF);
        // 4 is View.INVISIBLE: the container keeps its layout space while hidden.
        passengersController.setContainerVisibility(View.INVISIBLE);
        getGoogleMapController().setActiveAddressType(AddressType.DROPOFF);
        this.getGoogleMapController().refreshAddressMarker();
        // The origin is read from the camera target before moveToDropoff moves the camera.
        // Swapping these two calls would store the dropoff camera position as the origin.
        setOriginLatLng(getGoogleMapController().getCameraTarget(), "setPickUp");
        getGoogleMapController().onPickupSet();
        this.getPickupDropoffController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);
        log.debug("DROPOFF BLOCKED set dropoff state to false in setPickUp");
        this.getPickupDropoffController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);
        pickupController.setSuggestionsEnabled(false);
        setMapPaddings(0);
        this.getPickupDropoffController().setPickupEditable(false);
        getGoogleMapController().resetRoute();
        getGoogleMapController().moveToDropoff(cameraAction, this);
        setLocationType(MarkerType.DROPOFF);
        // 0 is View.VISIBLE, here and for the count below.
        passengersController.setButtonVisibility(View.VISIBLE);
        refreshWalkingMap();
        passengersController.setCountVisibility(View.VISIBLE);
        getBottomButtonsController().setMode(BottomButtonsController.Mode.DROPOFF);
        hideProgressLayout();
        // Map gestures stay disabled after the pickup is fixed. mapFragment may still be null at
        // this point.
        if (getMapFragment() != null) {
            getMapFragment().disableGestures(true);
        }
        log.debug("ADDRESS_ISSUES, setPickUp, origin = " + pickupAddress + ", originForProposal = " + originAddressForProposal +
                ", destination = " + destinationAddress + ", destinationForProposal = " + addressLine3);
    }

    public void refreshMapControls() {
        if (getGoogleMapController() != null) {
            if (isPickupDropoffEditable()) {
                updatePassengerControls();
                updateInfoWindowTouch();
            }

            // Markers and bottom padding are refreshed even when addresses are not editable. Only
            // the passenger controls and info window touch depend on editability.
            getGoogleMapController().refreshMarkers();
            getGoogleMapController().setBottomPadding(getInfoWindowHeight());
        }
    }

    protected void updateInfoWindowTouch() {
        if (mapWrapperLayout != null && googleMap != null) {
            // Info window clicks are always cleared first. A touch listener is attached again only
            // while addresses are editable.
            mapWrapperLayout.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            if (isPickupDropoffEditable()) {
                mapWrapperLayout.setInfoWindowTouchistener(infoWindowTouchListener);
            } else {
                mapWrapperLayout.setInfoWindowTouchistener(null);
            }
        }
    }

    public void clearDestinationAddress() {
        log.debug("CHECK_ORIGIN_ADDRESS, clearDestinationAddress");
        destinationAddress = null;
        destinationShortAddress = null;
        addressLine3 = null;
    }

    public void clearOriginAddress() {
        log.debug("CHECK_ORIGIN_ADDRESS, clearOriginAddress");
        pickupAddress = null;
        dropoffAddress = null;
        originAddressForProposal = null;
    }

    public void refreshEtaDisplay() {
        if (etaAvailable && getGoogleMapController() != null) {
            getGoogleMapController().refreshEta();
        }
    }

    protected void onBookButtonPressed() {
        log.debug("BOOK_FLOW, no button 1");
        // While a proposal is still awaited, only forceCancel is set and no dialog is shown.
        if (!awaitingProposal) {
            bookingInProgress = false;
            // The current dialog is replaced with none after 500 ms rather than right away.
            ThreadUtils.runDelayed(() -> MapActivity.this.replaceDialog((DialogCallback) null), 500L);
            bookFlowWaiting = true;
            log.debug("BOOK_FLOW, mIsSearchingForDriver = " + favoritesOpen);
            // The expired dialog is not shown while favoritesOpen is true or while the kiosk
            // inactivity dialog is up. bookFlowWaiting then stays true.
            if (!favoritesOpen && !KioskTimeoutManager.getInstance().isInactivityDialogShowing()) {
                showProposalExpiredDialog();
            }
        } else {
            log.debug("BOOK_FLOW, no button 1 - the popoup is not shown");
            forceCancel = true;
        }
    }

    public void refreshTrackingViews() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().updateTrackingViews();
            getGoogleMapController().updateRouteViews();
            getGoogleMapController().setBottomPadding(getInfoWindowHeight());
        }
    }

    protected void showProposalExpiredDialog() {
        // Nothing happens right after the app returns from background. bookFlowWaiting is cleared
        // only when the dialog is actually shown.
        if (!ViaRiderApplication.getInstance().isReturnedFromBackground()) {
            bookFlowWaiting = false;
            // Both open dialogs are closed first, so the expired dialog is the only one on screen.
            if (genericDialog != null && genericDialog.isShowing()) {
                genericDialog.close();
            }

            if (dropoffMarker != null && dropoffMarker.isShowing()) {
                dropoffMarker.close();
            }

            genericDialog = DialogUtils.showConfirmDialog(this, getString(viavan.rider.R.string.proposal_expired), getString(viavan.rider.R.string.yes),
                    (DialogInterface dialog, int which) -> {
                        log.debug("BOOK_FLOW, proposal expired dialog. click on 'request new'");
                        // A scheduled ride is validated again; otherwise a fresh proposal is
                        // requested. Markers are reset in both cases.
                        if (rideController != null && rideController.getScheduledRide() != null) {
                            requestPrescheduledRideValidation(false);
                        } else {
                            requestProposal("showProposalFinishedPopup");
                        }
                        if (getGoogleMapController() != null) {
                            getGoogleMapController().resetMarkers();
                        }
                    }, getString(viavan.rider.R.string.no), (DialogInterface dialog, int which) -> {
                        // Declining drops the pending dropoff and the cancel-proposal state before
                        // the ride sheet is shown.
                        dropoffLocation = null;
                        cancelProposalShown = false;
                        log.debug("BOOK_FLOW, confirmProposalExpired: hideCancelProposalButton");
                        showRideSheetIfNotRiding();
                    }, false);
        }
    }

    private void updateAcceptedRideIssue(boolean clockVisible) {
        String issue = getAcceptedProposalController().getPickupEtaMessage();
        // An empty ETA message leaves the views unchanged.
        if (!TextUtils.isEmpty(issue)) {
            log.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + issue);

            boolean isInShareTaxi = getAcceptedProposalController().getRideSupplier() == RideSupplier.SHARED_TAXI;
            pickupEtaText.setText(issue);
            // The map layout is shown only for a shared taxi ride and is gone otherwise.
            mapLayout.setVisibility(isInShareTaxi ? View.VISIBLE : View.GONE);

            clockIcon.setImageResource(isInShareTaxi ? viavan.rider.R.drawable.ic_pu_clock_st : viavan.rider.R.drawable.ic_pu_clock);
            clockIcon.setVisibility(clockVisible ? View.GONE : View.VISIBLE);
        }
    }

    final void onCameraPermissionResult(boolean approved) {
        AnalyticsLogger.logEvent("camera_permission_result", MParticle.EventType.Transaction, new ApproveDismissProperties(this, approved));
    }

    /**
     * Resets the booking views only for NONE on the first call after start. activityPrepared is
     * set for every rider status.
     */
    final void prepareActivity(boolean justStarted) {
        log.debug(String.format("prepareActivity() -- %s", riderStatus));
        ProposalDeeplink deeplink = readProposalDeeplink(getIntent());
        switch (riderStatus) {
            case NONE:
                if (justStarted) {
                    // The search start time is taken when a fresh booking screen is prepared.
                    bookingParams.setStartTime(System.currentTimeMillis());
                    log.debug("IN_RIDE, hide in prepareActivity");
                    resetViewsState();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().resetMarkers();
                    }
                    this.showRideInfoLayout();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().prepareMap();
                    }

                    passengersController.setCountVisibility(View.GONE);
                    passengersController.setLabelVisibility(View.GONE);
                    passengersController.setContainerVisibility(View.VISIBLE);

                    boolean isControllerVisible = getGoogleMapController() != null && getGoogleMapController().isReady();
                    // INVISIBLE rather than GONE keeps the button's space when the map is not
                    // ready and the flag is off.
                    passengersController.setButtonVisibility((isControllerVisible || FeatureFlags.PASSENGERS_BUTTON.isEnabled()) ? View.VISIBLE : View.INVISIBLE);
                    setLocationType(MarkerType.PICKUP);

                    refreshWalkingMap();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().setActiveAddressType(AddressType.PICKUP);
                        getGoogleMapController().refreshAddressMarker();
                    }
                    setLocationType(MarkerType.PICKUP);

                    log.debug("1CLICK_STEP2, set pickup controller prepare activity");

                    // The pickup controller is reset before the deeplink is applied, so the reset
                    // cannot wipe what the deeplink sets.
                    pickupController.reset();

                    if (deeplink != null) {
                        handleDeeplink2(deeplink);
                    }

                    getBottomButtonsController().setMode(BottomButtonsController.Mode.PICKUP);
                    getPickupDropoffController().setActiveAddressType(AddressType.PICKUP);
                    getPickupDropoffController().updateAddressViews();

                    refreshBatteryMode();

                    if (getMapController() != null) {
                        getMapController().refresh();
                    }

                } else {
                    log.debug(String.format("prepareActivity() -- %s break", riderStatus));
                }
                break;
            case ACCEPTED_RIDE:
                log.debug("1CLICK_STEP2, rider status = ACCEPTED_RIDE");
                // The heartbeat is sent for every ACCEPTED_RIDE prepare, whether or not a deeplink
                // is present.
                sendImportantHeartbeat(isDuringRide2());

                log.debug("prepareActivity sending important hearbeat");

                if (deeplink != null && deeplink.hasRideStatus()) {
                    if (getIntent().hasExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA")) {
                        // valueOf throws for a string that is not a RideStatus constant. The extra
                        // is removed right after it is read, so its message is shown once per
                        // intent.
                        RideStatus status = RideStatus.valueOf(getIntent().getStringExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA"));
                        getIntent().removeExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA");
                        if (status != null) {
                            if (RideStatus.ACCEPTED.equals(status)) {
                                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_pickup_msg));
                            } else if (RideStatus.BOARDED.equals(status)) {
                                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_ride_msg));
                            }
                        }
                    }
                }
                break;

            case REQUESTED_RIDE:
                log.debug("1CLICK_STEP2, rider status = REQUESTED_RIDE");
                break;
            default:
                break;
        }

        log.debug("SEARCHING MADDNESS mIsActivityPrepared = true");
        activityPrepared = true;

        boolean inPickupNotSetMode = getPickupDropoffController() != null
                && getPickupDropoffController().isActive()
                && getPickupDropoffController().getPickupState() == PickupDropoffPresenter.PickupState.PICKUP_NOT_SET;

        log.debug("CHECK_CURRENT_LOCATION, prepareActivity, mWasCenteredOnStartLocation = " + bookingPaused +
                ", mWasMapTouched = " + cameraMoving + ", isInPuNotSetMode = " + inPickupNotSetMode +
                ", googleMapController = " + getGoogleMapController());

        // Centering on the start location happens only when bookingPaused and cameraMoving are
        // false, pickup is not set, the map controller exists and no deeplink is being handled.
        if (!bookingPaused && !cameraMoving && inPickupNotSetMode && getGoogleMapController() != null && deeplink == null) {
            log.debug("CHECK_CURRENT_LOCATION, prepareActivity, centerOnStartLocation");
            // The current-location extras are removed so a later prepare cannot act on them again.
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");

            centerOnStartLocation();
        }

        // Setting this after the check keeps any later call from centering the map again.
        bookingPaused = true;
    }

    @Override
    protected void onInternetConnected() {
        // Base handling runs before the heartbeat is sent.
        super.onInternetConnected();
        log.debug("RIDER_PROFILE, BOOK_FLOW, onInternetConnected()");

        log.debug("onInternetConnected sending important hearbeat isDuringRide()=" + isDuringRide2());

        sendImportantHeartbeat(isDuringRide2());

        logFailureInvestigation(new FailureInvestigation(MapActivity.class, "onInternetConnected"));
    }

    @Override
    public void onMapControllerReady() {
        if (getGoogleMapController() != null) {
            // Ride views and bottom buttons are handed over only once the map controller exists,
            // since getGoogleMapController may return null before that.
            getGoogleMapController().setRideViews(mapListener);
            getGoogleMapController().setBottomButtonsController(getBottomButtonsController());
        }
    }

    public void showProfilePaymentView(boolean noPayment) {
        log.debug("PROFILES, showProfilePaymentView");

        bookingController.updateProfilePaymentView(isRideInProgress(), false, noPayment);

        if (rideController != null) {
            log.debug("CHECK_NEW_PROPOSAL, update proposal profile view");

            rideController.updateProfileView();

            // A new proposal is requested only when the ride controller is active, noPayment is
            // true and on-demand booking is not blocked.
            if (rideController.isActive() && noPayment && !featureToggleRepository.shouldBlockOnDemandBooking()) {
                log.debug("CHECK_NEW_PROPOSAL, switch profiles, request new proposals");
                requestProposal("showProfilePaymentView, switch profiles");
            }
        }

        if (expenseCodeMandatoryController != null && expenseCodeMandatoryController.isActive()) {
            // The keyboard is hidden before proposals are requested again for the expense profile.
            if (noPayment) {
                log.debug("CHECK_NEW_PROPOSAL, update from expense profile view");
                KeyboardUtils.hideKeyboard(this);
                requestProposal("showProfilePaymentView, updates expenses");
            }
        }
    }

    /**
     * The old flag is logged before it is overwritten. Switching from disabled to enabled stops
     * the running heartbeat first. The runnable is started directly only on the first call,
     * because heartbeatStarted guards it.
     */
    private void updateRidingHeartbeat(boolean enabled) {
        log.debug("mIsEnabledRidingHeartbeat = " + heartbeatEnabled);
        if (!heartbeatEnabled && enabled) {
            stopHeartbeat();
        }
        heartbeatEnabled = enabled;
        if (!heartbeatStarted) {
            log.debug("startHeartBeat()");
            heartbeatRunnable.run();
            heartbeatStarted = true;
        }
    }

    private void requestCameraPermission(@NonNull ResultCallback<Boolean> callback) {
        if (!PermissionHelper.hasPermissions(this,
            PermissionHelper.CAMERA_PERMISSIONS)) {
            AnalyticsLogger.logEvent("camera_permission_impression", MParticle.EventType.Other, new CameraPermissionEventData(this));
            // Shows the rationale popup before any system request. Its actions are Dismiss and
            // Continue, in that order. The dialog listener passes the result on to callback.
            new PermissionPopupDialog(this,
                ViaDialog.DialogType.QR_CODE_PERMISSION,
                new Popup(123L,
                    getString(viavan.rider.R.string.qr_scan_permission_message),
                    Arrays.asList(new PopupAction(getString(viavan.rider.R.string.dismiss),
                        PopupActionType.DISMISS,
                        null), new PopupAction(getString(viavan.rider.R.string.continue_btn),
                        PopupActionType.OPEN_CAMERA_PERMISSION,
                        null)),
                    null,
                    getString(viavan.rider.R.string.qr_scan_permission_title),
                    "qr_code_permission"),
                new CameraPermissionDialogListener(this,
                    callback)).show();
        } else {
            // With the permission already held, the callback gets true at once and no popup
            // appears.
            callback.onResult(true);
        }
    }

    private double getRideCostAsDouble(RideInfo rideInfo) {
        // Costs above zero are cents, so 1250 becomes 12.5; zero and negative values are returned as they are.
        return BigDecimal.valueOf(rideInfo.getRideCost() > 0 ? ((double) rideInfo.getRideCost()) / 100 : rideInfo.getRideCost()).doubleValue();
    }

    /** Clears the time chosen in the proposal's timeslots wheel, or selects the given slot's pickup time. */
    void clearTimeslotSelection(@Nullable TimeslotSelection selection) {
        TimeSlotsPicker picker = getTimeslotsView();
        if (picker == null) {
            return;
        }
        if (selection != null && selection.getPickupTime() != null) {
            picker.setSelectedTime(selection.getPickupTime().getTime());
        } else {
            picker.resetSelectedTime();
        }
    }

    private void setProposalClicksEnabled(boolean enabled) {
        log.debug("CHECK_PRICING_BREAKDOWN, enableProposalClicks = " + enabled);
        if (rideController != null) {
            rideController.setProposalClicksEnabled(enabled);
        }
        if (getBottomButtonsController() != null) {
            getBottomButtonsController().setProposalClicksEnabled(enabled);
        }
    }

    public void setProfilePaymentViewEnabled(boolean enabled) {
        log.debug("PROFILES, enableProfilePaymentView = " + enabled);
        bookingController.setProfilePaymentViewEnabled(enabled);
    }

    /**
     * Returns the screen to dropoff selection. It clears the route and markers, resets buttons,
     * padding and timers, restores the pickup address and restarts the heartbeat.
     */
    protected void resetDropOff(boolean animate) {
        if (getPickupDropoffPresenter() != null) {
            getPickupDropoffPresenter().clearRoute();
            getPickupDropoffPresenter().clearWalkingPaths();
            getPickupDropoffPresenter().clearEtaMarker();
            getPickupDropoffPresenter().hideProposalMarkers();
            getPickupDropoffPresenter().hideDropoffMarker();
        }

        destinationFromGps = false;
        setMapGesturesEnabled(true);

        clearBookingInProgress();

        log.debug("PADDING, reset map padding in dropoff");

        destinationButtonsClickable = false;
        setMapPaddings(0);
        resetMapState();

        bottomButtonsController.reset();
        log.debug("BOOK_FLOW, resetDropOff, prev button type = " + getBottomButtonsController().getPreviousButtonType());
        log.debug("BOOK_FLOW, cancel timer 3");
        rideController.cancelTimer();
        log.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        pickupController.showDropoffSuggestions(getPickupDropoffPresenter().getMap(), pickupLocation,
            getPickupDropoffPresenter().getZoom(), lng -> getPickupDropoffPresenter().moveCameraTo(lng));

        rideState = RideState.NONE;

        showRideInfoLayout();

        getBottomButtonsController().setButtonType(BottomButtonsController.ButtonType.DROPOFF);

        bookingController.setBottomOffset(getMapBottomOffset(), true, false);

        // The origin marker is redrawn because the presenter's overlays were cleared above.
        if (originLatLng != null) {
            getPickupDropoffPresenter().drawOriginMarker(originLatLng);
        }
        setSelectionMode(SelectionMode.DROPOFF);
        getPickupDropoffController().setAddressType(AddressType.DROPOFF);

        // Uses dropoffLatLng while it is still set; it is cleared near the end of this method. The
        // dropoff no longer counts as set before the camera goes back, so the move's end doesn't
        // press it again.
        log.debug("DROPOFF BLOCKED set dropoff state to false in resetDropOff");
        getPickupDropoffController().setDropoffState(PickupDropoffController.DropoffState.DROPOFF_NOT_SET);
        if (dropoffLatLng != null) {
            log.debug("resetDropOff() latLng: " + dropoffLatLng.latitude + "," + dropoffLatLng.longitude);
            animateCameraTo(dropoffLatLng, getCurrentAddress());
        }

        removeVanMarkers();

        getPickupDropoffController().disableFavoriteButton();

        getPickupDropoffController().setDropoffEta(0);
        getPickupDropoffController().setDropoffSuggestionsVisible(true);

        log.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        pickupController.showDropoffSuggestions(getPickupDropoffPresenter().getMap(), pickupLocation,
            getPickupDropoffPresenter().getZoom(), lng -> getPickupDropoffPresenter().moveCameraTo(lng));


        // A cached pickup address is reused; only when it is empty is the position reverse
        // geocoded.
        if (pickupLatLng != null) {
            if (!TextUtils.isEmpty(pickupAddress)) {
                getPickupDropoffController().setPickupAddress(pickupAddress);
            } else {
                AddressResultCallback addressCallback = location -> {
                    log.debug("GEOCODER_CHECK, resetDropOff, setLocation: PU = " + location.getAddress());
                    applyPickupLocation(location);
                };
                geocode(new GeocodeRequest(pickupLatLng, AddressType.PICKUP, isManualWhitelistSelected(getPickupLocation()), addressCallback),
                    this.addressCallback);
            }
        }

        setRideType(RideSupplier.VIA);
        getPickupDropoffPresenter().setAddressType(AddressType.DROPOFF);
        getPickupDropoffPresenter().showCenterPin();
        getPickupDropoffController().setPickupState(PickupDropoffController.PickupState.PICKUP_SET);
        // The camera animates back to the old dropoff only when one exists and animation was asked
        // for. The route is drawn from the start and end that the animation reports. Otherwise the
        // passenger count is reset to 0.
        if (dropoffLatLng != null && animate) {
            log.debug("1CLICK_STEP2, state = resetDropoff");
            log.debug("BOOK_FLOW, disableGestures 1");
            getPickupDropoffPresenter().disableGestures();
            getPickupDropoffPresenter().animateToLocation(dropoffLatLng, (start, end) -> {
                this.dropoffStartLatLng = start;
                this.dropoffEndLatLng = end;
                getMapPresenter().updateRoute(start, end);
            });
        } else {
            passengersController.updatePassengers(0);
        }

        // Cleared only after every use above, so the next dropoff starts empty.
        dropoffLatLng = null;
        proposalDeeplink = null;

        log.debug("resetDropoff - calling restartHeartBeat()");
        restartHeartBeat();
        showLoadingState();
    }

    /**
     * The transition must begin before the hide so the change is animated.
     */
    public void updateRideFlowState(boolean showPrivateRide) {
        if (getExpenseCodeMandatoryController().isVisible()) {
            TransitionManager.beginDelayedTransition((ViewGroup) findViewById(viavan.rider.R.id.rideFlowLayout));
            getExpenseCodeMandatoryController().hide();
        }
        if (showPrivateRide) {
            rideController.showPrivateRide();
        } else {
            rideController.showSharedRide();
        }
        mapListener.setRideMode(RideMode.PROPOSAL);
        scheduleStateRefresh();
    }

    /**
     * An invalid link always shows an error. With an active ride, the message depends on whether
     * pickup is in progress. With no active ride, the link is processed directly only when no
     * request layout or proposal is visible. A proposal already opened from a link is never
     * replaced. Any other proposal is replaced only when genericDialog is showing; otherwise the
     * link is dropped without a message.
     */
    private void handleDeeplink2(@NonNull ProposalDeeplink proposalDeeplink) {
        if (proposalDeeplink == null || !proposalDeeplink.isValid()) {
            showErrorDialog(getString(viavan.rider.R.string.deeplinking_wrong_link_msg));
            return;
        }
        if (isRideActive()) {
            if (getAcceptedProposalController() != null && getAcceptedProposalController().isPickupInProgress()) {
                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_pickup_msg));
            } else {
                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_ride_msg));
            }
        } else {
            if (rideRequestLayout.getVisibility() != View.VISIBLE && !rideController.isProposalShown()) {
                processProposalDeeplink(proposalDeeplink);
            } else if (rideController.isDeeplinkProposal()) {
                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_proposal_msg));
            } else {
                if (genericDialog != null && genericDialog.isShowing()) {
                    genericDialog.dismissSafely();
                    cancelProposalShown = false;
                    getBottomButtonsController().reset();
                    resetPickupState();
                    processProposalDeeplink(proposalDeeplink);
                }
            }
        }
    }

    /**
     * Expects overlayViews and the accepted-proposal controller to be non-null. Booking state and
     * markers are reset only on request.
     */
    private void hideAllLayouts(boolean resetMapMarkers) {
        log.debug("Hide all layouts");
        for (View view : this.overlayViews) {
            view.setVisibility(View.GONE);
        }

        getAcceptedProposalController().hideViews(true);

        getBottomButtonsController().hideButtons();

        if (getPickupDropoffPresenter() != null) {
            getPickupDropoffPresenter().hideOverlays();
        }

        if (resetMapMarkers) {
            resetBookingState();
            clearMapMarkers();
        }
    }

    @Override
    public void setNavigationPending() {
        // Once set, the flag stays true; nothing in this class clears it.
        if (navigationPending) return;
        navigationPending = true;
    }

    protected void setPickupEnabled(boolean enabled) {
        rideController.setPickupEnabled(enabled);
    }

    public void updateWavButton(boolean show) {
        if (!show) {
            bookingController.setWavButtonVisible(false);
        } else {
            // Falls back to false if any part of the configuration chain fails.
            boolean isWavView = (Boolean) SafeGetter.get(() -> riderConfigurationRepository.getAppConfigurationMap().shouldDisplayWavToggleInMap(), false);
            RideMode rideMode = getBottomButtonsController().getRideMode();
            // The WAV toggle is shown only in PU_DO or NONE mode and only when WAV info exists.
            final boolean showWavView = isWavView &&
                getBottomButtonsController() != null && (RideMode.PU_DO.equals(rideMode) || RideMode.NONE.equals(rideMode));

            WavInfo wavInfo = getWavInfo();
            if (bookingController != null) {
                log.debug("Show Wav button " + (showWavView && wavInfo != null));
                bookingController.showWavButton(showWavView && wavInfo != null, wavInfo);
            }
        }
    }

    public void setTopViewsEnabled(boolean enabled) {
        drawerLayout.setSwipeEnabled(enabled);
        drawerToggle.setToggleEnabled(enabled);
    }

    @SuppressLint("MissingPermission")
    private void sendFeedbackEmail(String emailAddress) {
        log.debug("Send Feedback. emailAddress = " + emailAddress);
        // Request code 2. The email flow runs whatever the result, and the grant result is passed
        // along.
        permissionHelper.askAndRequestPermission(this,
            getString(viavan.rider.R.string.permission_storage_prompt_for_logs),
            2,
            authorized -> FeedbackUtils.sendFeedbackEmail(credentialsRepository.getCredentials(), emailAddress, via.rider.util.DeviceInfoUtils.getDeviceInfo(this),
                intent -> {
                    // Progress is hidden before launching the email app, so it is also hidden when
                    // no app handles the intent.
                    showProgress(false);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this,
                            getString(viavan.rider.R.string.couldnt_start_email_app),
                            Toast.LENGTH_LONG)
                            .show();
                    }
                },
                authorized),
            "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** The results of the requests made through permissionHelper go back to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    final void setDropoffSuggestionsEnabled(boolean enabled) {
        if (rideController != null) {
            rideController.setDropoffSuggestionsEnabled(enabled);
        }
    }

    @SuppressLint("MissingPermission")
    public void setMapGesturesEnabled(boolean enabled) {
        // Only the my-location layer is toggled, and only when location permission is held;
        // otherwise nothing changes.
        if (getPickupDropoffPresenter() != null && PermissionHelper.hasPermissions(this, PermissionHelper.LOCATION_PERMISSIONS)) {
            getPickupDropoffPresenter().setMyLocationEnabled(enabled);
        }
    }

    private void askCameraPermission(ResultCallback<Boolean> callback) {
        permissionHelper.requestPermissionsWithResult(this, 8, callback, PermissionHelper.CAMERA_PERMISSIONS);
    }

    private void showErrorDialog(@NonNull String message) {
        // The previous dialog is dismissed before the field is replaced, so at most one stays
        // referenced.
        if (genericDialog != null && genericDialog.isShowing()) {
            genericDialog.dismissSafely();
        }
        genericDialog = DialogUtils.showMessageDialog(this, message);
    }

    /**
     * proposalId is cleared first, so no return path below keeps a stale id.
     */
    final void requestPrescheduledRideValidation(final boolean isGeneratedFromDeeplink) {
        proposalId = null;
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoNetworkDialog(this, (dialog, id) -> {
                resetRequestProgress();
                log.debug("requestPrescheduledRideValidation, Enable top view clicks 23");
                enableViewsAfterPickupDropoffSet();
            });
            return;
        }
        log.debug("requestPrescheduledRideValidation()");
        // Both ends must be set, or the views are re-enabled and no request is made.
        if (pickupLatLng == null || dropoffLatLng == null) {
            log.debug("requestPrescheduledRideValidation, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        getPickupDropoffController().setRequestInProgress(true);
        // The old pricing breakdown is dropped before the new passenger count is saved, so no
        // count from an earlier request survives.
        pricingBreakdownRepository.drop();
        pricingBreakdownRepository.savePassengersCount(passengersController.getPassengersCount());
        bookingParams.setLocations(getPickupDropoffController(), pickupLatLng, dropoffLatLng);
        bookingParams.setPassengersCount(passengerCount);
        Map<String, String> params = bookingParams.toMap();

        // True only when this request came from a pending deeplink.
        params.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
        // Outside kiosk mode the source is the literal string "NULL", not a null value.
        final String source = KioskUtils.isKioskMode() ? "kiosk" : "NULL";
        params.put("source", source);
        // Polygon ids are sent only when known.
        if (this.originPolygonId != null) {
            params.put("origin_polygon_id", String.valueOf(originPolygonId));
        }
        if (this.destinationPolygonId != null) {
            params.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
        }
        AnalyticsLogger.logEvent("requested ride - set pickup and drop off", MParticle.EventType.Transaction, params);

        // These flags are read after setLocations, which they depend on.
        addPickupAddress = bookingParams.shouldAddPickupAddress();
        log.debug("requestPrescheduledRideValidation, add pickup address = " + addPickupAddress + "; " + pickupLatLng);
        addDropoffAddress = bookingParams.shouldAddDropoffAddress();
        log.debug("requestPrescheduledRideValidation, add dropoff address = " + addDropoffAddress + "; " + dropoffLatLng);

        // Dropoff geocoding starts only once pickup has resolved, and the resolved pickup position
        // is handed to its callback.
        resolvePickup(latLng -> {
            log.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 6");
            disableViewsForPickupDropoff();
            clearProposalState();
            geocode(new GeocodeRequest(dropoffLatLng, AddressType.PRESCHEDULED_DROPOFF, false,
                new PrescheduledDropoffAddressCallback(this, latLng)),
                addressCallback);
        });
    }

    /**
     * Checked in priority order: van, then ETA marker, then center pin. Returns null when no case
     * matches or the marker is null.
     */
    protected View getMarkerInfoView(Marker marker) {
        if (marker != null) {
            log.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());
        }
        if (marker != null) {
            if (getPickupDropoffPresenter().getVanMarker() != null && marker.getId().equals(getPickupDropoffPresenter().getVanMarker().getId()) && getAcceptedProposalController().isVanInfoShown()) {
                updateAcceptedRideIssue(getAcceptedProposalController().getAcceptedRide());
                markerInfoHelper.bindInfoWindow(marker,
                    contentView);
                return contentView;
            } else if (getPickupDropoffPresenter().getEtaMarker() != null && marker.getId().equals(getPickupDropoffPresenter().getEtaMarker().getId()) && etaAvailable) {
                markerInfoHelper.bindInfoWindow(marker,
                    bottomOverlayView);
                return bottomOverlayView;
            } else if (isPickupDropoffEditable() && isFarFromFavorites(getPickupDropoffPresenter().getCenterMarker().getPosition())) {
                markerInfoHelper.bindInfoWindow(marker,
                    passengersBubble);
                return passengersBubble;
            }
        }
        return null;
    }

    @Override
    public void onHelpCenterClicked() {
        AnalyticsLogger.logEvent("help_center_click", MParticle.EventType.Transaction, new HelpCenterEventData(this));
    }

    @Override
    public void onDropoffSelectionChanged(boolean dropoffMode) {
        // Reads the controller's dropoff mode, not the dropoffMode argument.
        if (getPickupDropoffController().isDropoffMode()) {
            pickupController.refreshSuggestions(latLng -> getPickupDropoffPresenter().moveCameraTo(latLng));
            if (!isPickupDropoffEditable()) {
                getBottomButtonsController().setButtonsEnabled(true);
            }
        }
        setCenterPinVisible(true);
        // The button type follows activeLocationType.
        getBottomButtonsController().setButtonType(activeLocationType.equals(MarkerType.DROPOFF) ? BottomButtonsController.ButtonType.DROPOFF : BottomButtonsController.ButtonType.PICKUP);
    }

    /**
     * heartbeatPending is volatile and is set before the start call, so the thread that runs the
     * heartbeat sees the request.
     */
    protected void sendImportantHeartbeat(boolean enabledRidingHeartbeat) {
        heartbeatEnabled = enabledRidingHeartbeat;
        heartbeatPending = true;
        log.debug("sendImportantHeartbeat sending Heartbeat");
        startHeartbeatIfIdle();
    }

    private void showGenericCallDialog(String phoneNumber) {
        // A null or empty number shows no dialog.
        if (!TextUtils.isEmpty(phoneNumber)) {
            DialogUtils.showConfirmationDialog(this,
                getString(viavan.rider.R.string.generic_call_dialog_text, phoneNumber),
                getString(viavan.rider.R.string.call_driver_positive),
                (dialogInterface, i) -> {
                    EventTracker.track(new LiveSupportCallPopupConfirmEvent(getEventType(), "success", phoneNumber));
                    makeGenericCall(phoneNumber);
                },
                getString(viavan.rider.R.string.cancel),
                (dialogInterface, i) -> {
                    log.debug("Generic call: negative click " + phoneNumber);
                    EventTracker.track(new LiveSupportCallPopupConfirmEvent(getEventType(), "fail", phoneNumber));
                },
                false);
        }
    }

    @SuppressLint("MissingPermission")
    private void makeGenericCall(String phoneNumber) {
        log.debug("Generic call: making call to " + phoneNumber);
        // With the call permission granted the number is dialled directly. Without it, the dialer
        // opens with the number prefilled, which needs no permission.
        permissionHelper.requestPermissionsWithResult(this, 4, isAuthorized -> {
            Intent callIntent = new Intent(isAuthorized ?
                Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }, PermissionHelper.CALL_PERMISSIONS);
    }

    private void reportDropoffLatLngMismatch(final String reason) {
        ABTestingRepository abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
        // Uses 300 when the experiment variable is unset, and reports the value with the event.
        int animationDuration = abTestingRepository.getABIntegerVariable("delay_reset_dropoff_anim", 300);
        AnalyticsLogger.logEvent("set_dropoff_latlng_mismatch_proposal", MParticle.EventType.Other, new DropoffMismatchEventData(this, reason, animationDuration));
    }

    private void postBook(@NonNull Credentials credentials) {
        this.fetchPricingPopup(credentials, "post_book",
                new PostBookCallback(this), true);
    }

    @Override
    protected void updateMarkersState(boolean enabled) {
        super.updateMarkersState(enabled);
        // During a ride the caller's flag is replaced by whether the destination marker is on
        // screen. super has already received the original value.
        if (isDuringRide()) {
            enabled = isVisibleOnMap(getMapHelper().getDestinationMarker().getPosition());
        }
        passengersController.setMarkersEnabled(enabled);
        passengersController.setMarkersClickable(enabled);
        getPickupDropoffController().setEnabled(enabled);

        // The center pin is only touched in pickup or dropoff mode with a pickup or dropoff active
        // type, and never while the ride is accepted. KEEP_PIN_VISIBLE keeps it shown even when
        // markers are disabled.
        if ((passengersController.isPickupMode() || passengersController.isDropoffMode()) && (mActiveLocationType.equals(MarkerType.PICKUP) || mActiveLocationType.equals(MarkerType.DROPOFF))) {
            if (!RideState.ACCEPTED_RIDE.equals(rideState)) {
                passengersController.setCenterPinVisibility((enabled || FeatureFlags.KEEP_PIN_VISIBLE.isEnabled()) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        getBottomButtonsController().updateState(enabled, getMapHelper().getZoomLevel(), getMapHelper().getBearing());

        // When disabled, the bottom addresses are cleared. When enabled, they are refreshed from
        // the pickup and dropoff controller.
        if (!enabled) {
            getBottomButtonsController().clearAddresses();
        } else {
            getBottomButtonsController().setPickupInfo(getPickupDropoffController().getPickupInfo());
            getBottomButtonsController().setDropoffInfo(getPickupDropoffController().getDropoffInfo());
        }
    }

    @Override
    public void onAddressesCleared() {
        super.onAddressesCleared();
        // Favorite labels are left untouched while a ride, an accepted proposal or the expense
        // code flow is active. Otherwise the pickup state decides which one is reset: origin
        // before pickup is set, destination after.
        if (!rideController.isActive() && !getAcceptedProposalController().isActive()
                && !getExpenseCodeMandatoryController().isActive()) {
            if (getPickupDropoffController().getState() != PickupDropoffPresenter.PickupState.PICKUP_SET) {
                log.info("CHECK_MPARTICLE, reset original fav label");
                originFavoriteLabel = "N/A";
            } else {
                log.info("CHECK_MPARTICLE, reset destination fav label");
                destinationFavoriteLabel = "N/A";
            }
        }

    }

    private ProposalDeeplink readProposalDeeplink(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("proposal_deeplink_extra")) {
                // The extra is removed once read, so a redelivered intent does not replay the
                // deeplink. With no intent or no extra, the previously stored deeplink is
                // returned.
                proposalDeeplink = intent.getParcelableExtra("proposal_deeplink_extra");
                intent.removeExtra("proposal_deeplink_extra");
            }
        }
        return proposalDeeplink;
    }

    @Override
    public void onMapMoveStarted(boolean isCancelable) {
        super.onMapMoveStarted(isCancelable);
        disableMapOverlay();
    }

    @Override
    public void onMapTouch(float x, float y) {
        super.onMapTouch(x, y);
        // Touching the map stops auto-follow and marks the camera as moving.
        autoFollowEnabled = false;
        cameraMoving = true;
        bookingParams.update(passengersController);

        if (isDuringRide()) {
            // Both hit rectangles use the origin drawable's size, so the destination marker is
            // assumed to be the same size.
            int markerOriginHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.marker_origin, null).getIntrinsicHeight();
            int markerOriginWidth = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.marker_origin, null).getIntrinsicWidth();

            // Passing 0 for both specs means UNSPECIFIED, so the bubble reports its wanted size
            // even before it has been laid out.
            passengersBubble.measure(0, 0);
            int bubbleHeight = passengersBubble.getMeasuredHeight();
            int bubbleWidth = passengersBubble.getMeasuredWidth();

            Point originMarkerPoint = getMapHelper().toScreenPoint(getMapHelper().getOriginMarker());
            Point destinationPoint = getMapHelper().toScreenPoint(getMapHelper().getDestinationMarker());

            if (originMarkerPoint != null && destinationPoint != null) {
                // Hit areas of both markers and of the passengers bubble above the destination marker
                Rect originMarkerRect = new Rect(originMarkerPoint.x - markerOriginWidth / 2,
                        originMarkerPoint.y - markerOriginHeight,
                        originMarkerPoint.x + markerOriginWidth / 2,
                        originMarkerPoint.y);
                Rect destinationMarkerRect = new Rect(destinationPoint.x - markerOriginWidth / 2,
                        destinationPoint.y - markerOriginHeight,
                        destinationPoint.x + markerOriginWidth / 2,
                        destinationPoint.y);
                Rect bubbleRect = new Rect(destinationPoint.x - bubbleWidth / 2,
                        destinationPoint.y - markerOriginHeight - bubbleHeight,
                        destinationPoint.x + bubbleWidth / 2,
                        destinationPoint.y - markerOriginHeight);
                // The cast truncates toward zero, so 12.9 becomes 12.
                int intX = (int) x;
                int intY = (int) y;

                if (originMarkerRect.contains(intX, intY)) {
                    mBubbleContainsUser = true;
                } else if (destinationMarkerRect.contains(intX, intY)) {
                    mBubbleContainsUser = true;
                } else if (getMapHelper().getDestinationMarker() != null && isVisibleOnMap(getMapHelper().getDestinationMarker().getPosition()) && bubbleRect.contains(intX, intY)) {
                    mBubbleContainsUser = true;
                } else {
                    mBubbleContainsUser = false;
                }
            } else {
                mBubbleContainsUser = false;
            }
        }
    }

    void showConfirmDialog(@Nullable String title, @Nullable String message) {
        // The dialog is created even while finishing but shown only otherwise. A touch outside
        // cancels it.
        confirmDialog = new ConfirmationDialog(this, this::showTripStateIfNeeded, title, message);
        if (!isFinishing()) {
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.show();
        }
    }

    private void trackRideEvent(String eventName) {
        Map<String, String> params = new HashMap<>();
        // ride_id and ride_status are added only when known. The route flags are "yes" or "no".
        if (rideRepository.getRideId().isPresent()) {
            params.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
        }
        if (RideApi.getInstance().getRideStatus() != null) {
            params.put("ride_status", RideApi.getInstance().getRideStatus().name());
        }
        if (getRideProposalController() != null) {
            params.put("is_route_shown", getRideProposalController().isRouteShown() ? "yes" : "no");
            params.put("is_route_tasks_shown", !cameraListener.areRouteTasksShown() ? "no" : "yes");
        }
        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Transaction, params);
    }

    private void setOriginLatLng(LatLng latLng, String place) {
        // The same message goes to both the error reporter and the local log.
        String message = String.format("Setting mOriginLatLng with %s for %s", latLng, place);
        ViaRiderApplication.getInstance().getErrorReporter().log(message);
        log.info(message);
        originLatLng = latLng;
    }

    private void setDeeplinkPickup(@NonNull ProposalDeeplink deeplink) {
        // Pickup state is cleared and pickupLatLng is set before the asynchronous lookup, because
        // the callback reads pickupLatLng.
        mPickupLocation = null;
        mActiveRoute = null;
        pickupLatLng = deeplink.getPickupLatLng();
        setOriginLatLng(deeplink.getPickupLatLng(), "setDeeplinkPickup");

        AddressCallback callback = address -> {
            applyPickupLocation(address);
            setOriginLatLng(pickupLatLng, "setDeeplinkPickup mPickupLatLng");
            getMapHelper().setOriginPosition(pickupLatLng);
            // The pickup text and the deeplink handling wait until the camera move finishes.
            getMapHelper().moveCamera(pickupLatLng, "", false, 0, () -> {
                if (deeplink.shouldUsePickupAddress()) {
                    getPickupDropoffController().setPickupText(deeplink.getPickupAddress());
                } else {
                    // The geocoded address is used unless it is empty, in which case the
                    // deeplink's own address is used.
                    getPickupDropoffController().setPickupText(!TextUtils.isEmpty(address.getAddress()) ? address.getAddress() : deeplink.getPickupAddress());
                }

                handleDeeplink(deeplink);
            });
        };

        resolveAddress(new SelectionParams(pickupLatLng, AddressType.PICKUP, false, callback), addressCallback);
    }

    private void setDeeplinkDropoff(@NonNull ProposalDeeplink deeplink) {
        // Both dropoffLatLng and destinationLatLng take the deeplink point before the address is
        // resolved.
        awaitingProposal = false;
        getPickupDropoffController().setMode(0);
        getPickupDropoffController().setClickable(true);
        mDropoffLocation = null;
        mActiveRoute = null;
        dropoffLatLng = deeplink.getLatLng();
        destinationLatLng = deeplink.getLatLng();
        log.info("setDeeplinkDropoff() mAddressType=DROPOFF latLng: " + dropoffLatLng);
        getPickupDropoffController().setAddressType(AddressType.DROPOFF);

        DeeplinkRideRequestListener listener = new DeeplinkRideRequestListener(this, deeplink);
        SelectionParams params = new SelectionParams(dropoffLatLng, AddressType.DROPOFF, false, listener);
        resolveAddress(params, addressCallback);
    }

    private void openFavoritesFromSuggestions(int addressType) {
        Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
        // Request code 5 identifies this result. The current location travels as separate lat and
        // lng extras.
        intent.putExtra("extra.favorite.action", 1);
        intent.putExtra("extra.favorite.address.type", addressType);
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getCurrentLocation().getLat());
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getCurrentLocation().getLng());
        intent.putExtra("extra.start.from.suggestions.bar", true);
        startActivityForResultAnimated(intent, 5, R.anim.start_activity_slide_up, R.anim.activity_hold);
    }

    public void openNextJourneys(View origin, Date date, RecurringSeries repeat, ArrayList<ScheduledRide> rides, String shortAddress) {
        runIfAllowed(success -> {
            if (success) {
                Intent intent = new Intent(this, MyNextJourneysActivity.class);
                // This counts as during a proposal only when the ride controller is active and no
                // date was given.
                boolean isDuringProposal = rideController.isActive() && date == null;
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", isDuringProposal);

                if (date != null) {
                    // The date travels as epoch milliseconds.
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", date.getTime());
                }

                intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", shortAddress);

                if (repeat != null) {
                    // A single series is wrapped in a list to match the extra's list form.
                    ArrayList<RecurringSeries> repeats = new ArrayList<>();
                    repeats.add(repeat);
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_SERIES_EXTRA", repeats);
                }

                // Rides are only attached when the list is non-null and non-empty.
                if (!CollectionUtils.isCollectionEmpty(rides)) {
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_RIDES_EXTRA", rides);
                }

                // Request code 12 identifies this result.
                startSlideActivityForResult(intent, 12);
                // The analytics event is logged only when runIfAllowed reported success.
                Analytics.logEventWithAttribute("clickedonnextrides", "device_id",
                        DeviceInfoFactory.getAndroidId(this), MParticle.EventType.Navigation);
            }
        }, origin);
    }

    protected void handleRideDetails(RideDetails rideDetails) {
        showRideDetails(rideDetails);
    }

    public void handleProfileDeeplink(String originName) {
        // A non-empty name schedules the welcome message after 1600 ms. Otherwise the profile
        // extra is consumed, so the already-logged-in notice shows once.
        if (!TextUtils.isEmpty(originName)) {
            originAddresses = Optional.of(originName);
            UiUtils.postDelayed2(new WelcomeMessageRunnable(this), 1600L);
        } else {
            if (getIntent().hasExtra("profile_deeplink_extra")) {
                getIntent().removeExtra("profile_deeplink_extra");
                DialogUtils.showMessage(this, getString(R.string.signup_deeplink_already_logged_msg));
            }
        }
    }

    protected void updateRideAddresses(String originAddress, String destinationAddress) {
        // time is null when there is no controller or no scheduled time.
        String time = rideController != null && rideController.getScheduledTime() != null ? DateFormatter.format(this, new Date(rideController.getScheduledTime()), false) : null;
        // With more than one service the map's bottom offset is used instead of the default
        // margin.
        int screenBottomMargin = ServiceUtils.getServiceCount() > 1 ? getMapBottomOffset() : UiUtils.getDefaultBottomMargin(this);
        log.info("ADDRESS_ISSUES, origin = " + originAddress + ", destinationAddress = " + destinationAddress);
        rideController.setRideDetails(activeRoute, originAddress, destinationAddress, pickupLocation,
                dropoffLocation, time, screenBottomMargin, originLatLng, destinationLatLng);

        // Map padding is copied only when a map helper exists.
        if (getMapHelper() != null) {
            rideController.setMapPadding(getMapHelper().getMapPadding());
        }
    }

    protected void showRideRefused(RideRequestRefused error) {
        DialogUtils.showMessageDialog(this, error.getMessage(), new RideRefusedClickListener(this, error));
    }

    @SuppressLint("CheckResult")
    final void setPickupDropoff(LatLng latLng, String address) {
        if (passengersController.isPickupMode()) {
            setMarkerLocation(latLng, MarkerType.PICKUP);

            log.info("1CLICK_STEP2, setPickupDropoff pickup");
            onPickupButtonPressed();
            log.info("BOOK_FLOW, Enable top view clicks 10");
            enableViewsAfterPickupDropoffSet();
        } else {
            // A dropoff is only accepted when an origin marker exists at a different position. A
            // point equal to the pickup just re-enables the buttons.
            if (getMapHelper().getOriginMarker() != null && !getMapHelper().getOriginMarker().getPosition().equals(latLng) && passengersController.isDropoffMode()) {
                setMarkerLocation(latLng, MarkerType.DROPOFF);
                log.info("1CLICK_STEP2, setPickupDropoff dropoff");

                // A single string fills all three address fields.
                AddressEntity addressEntity = new AddressEntity(address, address, address);
                updateDestinationAddresses(false, addressEntity);
            } else {
                log.info("BOOK_FLOW, setPickupDropoff, setPickupDropoffButtonsClickable = true");
                getBottomButtonsController().setPickupDropoffButtonsClickable(true);
                log.info("BOOK_FLOW, Enable top view clicks 11");
                enableViewsAfterPickupDropoffSet();
            }
        }
    }

    private void reportDropoffMismatch(LatLng current, LatLng newLatLng) {
        ABTestingRepository repository = new ABTestingRepository(ViaRiderApplication.getInstance());
        // This falls back to 300 when the AB variable is absent.
        int delay = repository.getABIntegerVariable("delay_reset_dropoff_anim", 300);
        DropoffParams params = new DropoffParams(this, current, newLatLng, delay);
        Analytics.logEventWithAttributes("set_dropoff_latlng_mismatch", MParticle.EventType.Other, params);
    }

    private void processProposalDeeplink(@NonNull ProposalDeeplink deeplink) {
        log.info("processProposalDeeplink");
        drawerLayout.closeDrawers();
        // The drawer and the ride dialog are closed, and pins and the proposal state cleared,
        // before the deeplink runs under the ride check.
        if (mBubbleContainsUser && rideDialog != null) {
            rideDialog.close();
        }
        passengersController.setPickupPinVisibility(View.GONE);
        passengersController.setDropoffPinVisibility(View.GONE);
        clearProposalState();
        passengersController.setCenterPinVisibility(View.GONE);
        passengersController.setPassengerCount(deeplink.getPassengers());
        runWithRideCheck(new ProposalDeeplinkCallback(this, deeplink), false, new FailureInvestigation(MapActivity.class, "processProposalDeeplink"));
    }

    public void applyPickupLocation(AddressEntity address) {
        String defaultAddress = getString(R.string.pickup_default_address);

        // The pickup placeholder text is never stored as an address. It clears the origin instead.
        if (defaultAddress.equals(address.getAddress())) {
            clearOriginAddress();
            getPickupDropoffController().setPickupText(defaultAddress);
        } else {
            pickupAddress = address.getAddress();
            dropoffAddress = address.getShortAddress();
            originAddressForProposal = address.getAddressForProposal();

            log.info("ADDRESS_ISSUES, origin = " + pickupAddress
                    + ", originShort = " + dropoffAddress
                    + ", originForProposal = " + originAddressForProposal);
            getPickupDropoffController().setPickupText(pickupAddress);
        }
        // The proposal origin is pushed to the ride controller only while it is active.
        if (rideController.isActive()) {
            rideController.setOriginForProposal(originAddressForProposal);
            syncMapPresenter();
        }
    }

    protected void sendProposalRequest(Credentials credentials, boolean isPrebook, int day) {
        if (shouldPreventParallelProposal()) {
            return;
        }
        // lastClickTime records when the request was sent.
        destroyed = true;
        lastClickTime = System.currentTimeMillis();
        log.debug("proposal is starting");
        Analytics.trackLocation("AldabexSDK: request proposal, report location", featureFlags.isFortedSdkEnabled());
        LastProposalInfo lastProposalInfo;
        // A prebook reuses the saved last proposal with the new day offset and restores
        // coordinates and addresses from it. Otherwise a new one is built from the current
        // markers, with the passenger count defaulting to 1 when there is no presenter.
        if (isPrebook && lastProposalInfoRepository.getLastProposalInfo() != null) {
            lastProposalInfo = lastProposalInfoRepository.getLastProposalInfo();
            lastProposalInfo.setDayOffset(day);
            pickupLatLng = new LatLng(lastProposalInfo.getOrigin().getLatLng().getLat(),
                    lastProposalInfo.getOrigin().getLatLng().getLng());
            dropoffLatLng = new LatLng(lastProposalInfo.getDestination().getLatLng().getLat(),
                    lastProposalInfo.getDestination().getLatLng().getLng());
            pickupAddress = lastProposalInfo.getOrigin().getGeocodedAddress();
            destinationAddress = lastProposalInfo.getDestination().getGeocodedAddress();
            originAddressForProposal = lastProposalInfo.getOriginDescription();
            addressLine3 = lastProposalInfo.getDestinationDescription();
        } else {
            lastProposalInfo = new LastProposalInfo(buildProposalLocation(originLatLng,
                    getPickupDropoffController().getPickupInfo(), manualPickupSelected),
                    buildProposalLocation(destinationLatLng, getPickupDropoffController().getDropoffInfo(), destinationFromGps),
                    passengersController != null ? passengersController.getPassengersCount() : 1,
                    originAddressForProposal, addressLine3);
        }
        // It is saved before sending, so a later prebook can rebuild the same trip even if this
        // request fails.
        lastProposalInfoRepository.save(lastProposalInfo);
        // The heartbeat stops before the proposal is requested.
        stopHeartbeat();
        proposalRequest = new ProposalRequest(
                credentials, getRequestContext(), new ProposalRequestBody(credentials.getId(),
                lastProposalInfo.getOrigin().getLatLng(), lastProposalInfo.getDestination().getLatLng(),
                lastProposalInfo.getPassengersCount(), rideController.getPrebookedTime() != null ? rideController.getPrebookedTime() / 1000 : null,
                null, null, heartbeatScheduler.getSessionInfo(this)),
                null, getProposalOptions(), true, true,
                abTestingRepository.getABValuesMap(),
                true, true, true, true, true, true, new ProposalReceivedListener(this), new BookRideErrorListener());
        proposalRequest.setFailureInvestigation(new FailureInvestigation(MapActivity.class, "sendProposalRequest"));
        proposalRequest.send();
    }

    protected void handleManualSelection(ServicePolygon location, ManualSelectionWhitelistsResponse response) {
        // When the dropoff does not need manual selection, the first whitelist location replaces
        // the dropoff coordinates. A null or empty list changes nothing.
        if (response.isShowManualSelectionAtDropoff()) {
            showManualSelection(LocationType.DROPOFF,
                    response.getLocations());
        } else if (response.getLocations() != null && response.getLocations().size() > 0) {
            WhitelistLocation whitelistLocation = (WhitelistLocation) response.getLocations().get(0);
            dropoffLatLng = new LatLng(whitelistLocation.getLatlng().getLat(), whitelistLocation.getLatlng().getLng());
            destinationLatLng = new LatLng(whitelistLocation.getLatlng().getLat(), whitelistLocation.getLatlng().getLng());
            addressLine3 = location.getLabel();
            destinationAddress = location.getLabel();
            log.info("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
            getPickupDropoffController().setDropoffText(location.getLabel());
            // The active type must be DROPOFF before setDropOff2 runs.
            getParamsHolder().setActiveAddressType(AddressType.DROPOFF);
            setDropOff(true, new AddressEntity(), "handleManualSelectionWhitelistsResponse");
        }
    }

    protected void resetState(String stateMessage) {
        // Loading is hidden and the flow state reset before the controller resets, and a state
        // refresh is then scheduled.
        StateReporter.report(stateMessage);
        hideLoadingState();
        updateRideFlowState(false);
        rideController.reset();
        scheduleStateRefresh();
    }

    private void routeFromIntent(Intent intent) {
        // A missing extra counts as false. A null intent also shows the ride sheet.
        if (intent != null && intent.getBooleanExtra("startFromSplash", false)) {
            resetPickupState();
        } else {
            showRideSheet();
        }
    }

    /** Sends a ride's rating (and what came with it) with the rider's credentials. */
    void submitFeedback(ResultCallback<Credentials> submitAction) {
        withCredentials(submitAction);
    }

    /** The feedback's answer was read: the rider's session data is loaded again. */
    void showRideFeedbackDetails(CallSource source) {
        log.debug("showRideFeedbackDetails from " + source);
        loadSessionData(new FailureInvestigation(MapActivity.class, "showRideFeedbackDetails: " + source));
    }

    /** The in-ride support sheet's actions are in; null when they could not be had. */
    private void showSupportActions(SupportActionsView supportActionsView, @Nullable ActionsList actions) {
        setupSupportMenu(supportActionsView.setLoading(false), actions);
    }

    public void showOriginAndDestination(LatLng destination) {
        log.debug("CHECK_DO_ISSUE, showOriginAndDestination");
        BottomButtonsController buttonsController = this.getBottomButtonsController();
        buttonsController.setBookButtonVisible(false);
        bubbleContainsUser = false;
        this.getMapFragment().setMapListener(this);

        int destPinIntrinsicHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), R.drawable.marker_origin, null).getIntrinsicHeight();
        // Measuring with 0,0 (unspecified) gives the bubble a size before it is laid out, so its
        // height and width can feed the padding.
        passengersBubble.measure(0, 0);
        int bubbleheight = passengersBubble.getMeasuredHeight();
        int buttonHeight = getBottomButtonsHeight();
        // The route is inset by at least half the bubble width, or by the bottom buttons if those
        // are taller.
        int offset = Math.max(passengersBubble.getMeasuredWidth() / 2, buttonHeight);
        double heading = 0;
        // Without both points the heading stays 0 and the northward branch is used.
        if ((originLatLng != null) && (destination != null)) {
            heading = SphericalUtil.computeHeading(originLatLng, destination);
        }
        int additionalTopPadding = 0;
        // Leave room above the route for the destination pin, and for the bubble when heading north
        if (Math.abs(heading) < 90) {
            additionalTopPadding = destPinIntrinsicHeight + bubbleheight - offset;
        } else if (Math.abs(heading) > 90) {
            additionalTopPadding = destPinIntrinsicHeight - offset;
        }
        int topPadding = additionalTopPadding;
        log.debug("AUTOCOMPLETE_ZOOM, heading = " + heading +
                ", additionalTopPadding = " + additionalTopPadding + ", offset = " + offset);
        setMapPaddings(topPadding);
        passengersController.setBubbleVisibility(View.GONE);
        passengersController.setCounterVisibility(View.GONE);

        this.getMapFragment().setDestination(destination);
        getPickupDropoffController().setRouteShown(true);
        this.refreshTopViews();

        // Zooming runs last, after the paddings, destination and route flag are set, so the fit
        // uses them.
        this.getMapFragment().zoomToRoute(originLatLng, destination, offset, new OriginDestinationCallback(this));
    }

    private void handleCurrentRide(HeartBeatResponse heartBeatResponse) {
        if (heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null) {
            RideDetails currentRide = heartBeatResponse.getCurrentRideDetails();
            // Status handlers run whether or not the ride screen is active. The POI, flag and
            // dialog cleanup below apply only while it is active.
            switch (currentRide.getRideStatus()) {
                case CANCELLED: {
                    this.onRideStatusCancelled();
                    break;
                }
                case ACCEPTED: {
                    PassengerCountChangeInfo passengerCountChangeInfo = heartBeatResponse.getPassengerCountChangeInfo();
                    // Passenger count changes are allowed only when the response carries change
                    // info that enables them.
                    this.onRideStatusAccepted(currentRide,
                            heartBeatResponse.getRideSupplier(),
                            heartBeatResponse.getBoardingPass() != null,
                            passengerCountChangeInfo != null ? passengerCountChangeInfo.isPassengerCountChangeEnabled() : false);

                    break;
                }
                case BOARDED: {
                    this.onRideStatusBoarded(currentRide, heartBeatResponse.getTaboolaNewsfeedConfig());
                    break;
                }
                case PICKUP_MISSED: {
                    this.onRideStatusPickupMissed();
                    break;
                }
                case NO_SHOW: {
                    this.onRideStatusNoShow(currentRide);
                    break;
                }
                case REASSIGN: {
                    this.onRideStatusReassigned();
                    break;
                }
                default:
                    break;
            }

            if (rideScreenActive) {
                // POI mode 1 is used for accepted rides, and for boarded rides when the config
                // allows it; every other status gets 0.
                if (currentRide.getRideStatus().equals(RideStatus.ACCEPTED)
                        || (currentRide.getRideStatus().equals(RideStatus.BOARDED) && riderConfig.isShowPoiDuringRide())) {
                    setPoiMode(1);
                } else {
                    setPoiMode(0);
                }
                // rideAccepted is kept for ACCEPTED and CANCELLED and reset for every other
                // status.
                if (!currentRide.getRideStatus().equals(RideStatus.ACCEPTED) && !currentRide.getRideStatus().equals(RideStatus.CANCELLED)) {
                    rideAccepted = false;
                }
                // Leaving ACCEPTED clears the saved expense code and closes the cancel and
                // announcement dialogs. The fields are nulled so they are not closed twice.
                if (!currentRide.getRideStatus().equals(RideStatus.ACCEPTED)) {
                    log.debug("EXPENSE_CODE, clear recent expense code");
                    recentExpenseCodeRepository.save(null);

                    if (cancelRideDialog != null) {
                        cancelRideDialog.hide();
                        cancelRideDialog = null;
                    }

                    if (announcementDialog != null) {
                        announcementDialog.close();
                        announcementDialog = null;
                    }
                }
            }

            // The boarding pass is updated for any known status, even when the ride screen is not
            // active.
            updateBoardingPass(heartBeatResponse, currentRide);
        }
    }

    /**
     * Set the popup and markers according to the rider type
     *
     * @param rideSupplier - current ride supplier
     */
    private void setProposalByType(RideSupplier rideSupplier) {
        // With no map fragment nothing changes, and the supplier is not passed to the bottom
        // buttons either.
        if (getMapFragment() != null) {
            // rideSupplier must not be null, since a switch on a null enum throws
            // NullPointerException.
            switch (rideSupplier) {
                case VIA_PRIVATE:
                case VIA:
                case FLEX:
                    // Without a scheduled time the on-demand style is used; with one, the
                    // prebooked style.
                    if (rideController.getScheduledTime() == null) {
                        setPopupContent(ProposalButtonStyle.VIA_PROPOSAL.getTextRes(),
                                ProposalButtonStyle.VIA_PROPOSAL.getIconRes(),
                                ProposalButtonStyle.VIA_PROPOSAL.getTextColor());
                    } else {
                        setPopupContent(ProposalButtonStyle.PREBOOKED_PROPOSAL.getTextRes(),
                                ProposalButtonStyle.PREBOOKED_PROPOSAL.getIconRes(),
                                ProposalButtonStyle.PREBOOKED_PROPOSAL.getTextColor());
                    }

                    // Only these suppliers refresh the proposal button here.
                    getBottomButtonsController().updateProposalButton();

                    getMapFragment().setPickupMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.PICKUP_MARKER));
                    getMapFragment().setOriginMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.ORIGIN_PIN));
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:

                    setPopupContent(ProposalButtonStyle.VIA_EXPRESS_PROPOSAL.getTextRes(),
                            ProposalButtonStyle.VIA_EXPRESS_PROPOSAL.getIconRes(),
                            ProposalButtonStyle.VIA_EXPRESS_PROPOSAL.getTextColor());

                    getMapFragment().setPickupMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.VIA_EXPRESS_MARKER));
                    getMapFragment().setOriginMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.ORIGIN_PIN));
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    setPopupContent(ProposalButtonStyle.SHARED_TAXI_PROPOSAL.getTextRes(),
                            ProposalButtonStyle.SHARED_TAXI_PROPOSAL.getIconRes(),
                            ProposalButtonStyle.SHARED_TAXI_PROPOSAL.getTextColor());

                    getMapFragment().setPickupMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.SHARED_TAXI_MARKER));
                    getMapFragment().setOriginMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.MARKER_ORIGIN_TAXI));
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DROPOFF_MARKER));
                    break;
                case PUBLIC_TRANSPORT:
                    setPopupContent(ProposalButtonStyle.PUBLIC_TRANSPORT_PROPOSAL.getTextRes(),
                            ProposalButtonStyle.PUBLIC_TRANSPORT_PROPOSAL.getIconRes(),
                            ProposalButtonStyle.PUBLIC_TRANSPORT_PROPOSAL.getTextColor());
                    getMapFragment().setPickupMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.PUBLIC_TRANSPORT_MARKER));
                    getMapFragment().setOriginMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.ORIGIN_PIN));
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DROPOFF_MARKER));
                    break;
            }
            getBottomButtonsController().setRideSupplier(rideSupplier);
        }
    }

    public void setMapPaddings(int additionalTopPadding) {
        // The map is inset below the pickup/drop-off views and above the bottom and support
        // buttons.
        int topPadding = getPickupDropoffHeight() + additionalTopPadding;
        int buttonHeight = getBottomButtonsHeight();
        int suppportBtnHeight = getTripSupportCount();
        if (getMapFragment() != null) {
            getMapFragment().setPaddings(topPadding, buttonHeight + suppportBtnHeight);
        }

        int notchHeight = 0;
        int bottomPadding = buttonHeight;
        if (passengersController != null) {
            // Until the map has a height, the passengers view keeps the map's top padding and a
            // bottom padding of just the buttons.
            if (getMapHeight() > 0) {
                // The passengers view is pushed up to centre it in the free space. With a 1600px
                // map, 300px buttons and 200px top, the remainder is 1100 and the bottom padding
                // becomes 300 + 550 = 850. Integer division drops odd pixels.
                int remainingSize = getMapHeight() - buttonHeight - topPadding;
                bottomPadding = bottomPadding + remainingSize / 2;
                if (navigationBarHeight > 0) {
                    bottomPadding += navigationBarHeight;
                }
                // Display cutouts exist only from API 28, and root insets may be null before the
                // view is attached.
                if (Build.VERSION.SDK_INT >= 28) { //Build.VERSION_CODES.P
                    if (getWindow().getDecorView().getRootWindowInsets() != null && getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                        notchHeight = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
                        if (notchHeight > 0) {
                            bottomPadding += notchHeight / 2;
                        }
                    }
                }
                // The top inset is zeroed, so the centring above is done through the bottom
                // padding alone.
                topPadding = 0;
            }
            // Only half the support button height is added here, while the map takes all of it.
            passengersController.setPaddings(topPadding, bottomPadding + suppportBtnHeight / 2);
        }

        log.debug("AUTOCOMPLETE_ZOOM, topPaddings = " + topPadding +
                ", bottomPaddings = " + bottomPadding +
                ", supportBtnHeight = " + suppportBtnHeight +
                ", mNavigationBarHeight = " + navigationBarHeight +
                ", notchHeight = " + notchHeight);
    }

    /**
     * Save location to history, unless it is close to a favorite.
     * History entries close to the new location are replaced.
     *
     * @param latLng  - latitude and longitude of the requested address
     * @param address - description of the address
     * @param subTitle - the subtitle of the address
     */
    protected void saveToHistory(LatLng latLng, String address, String subTitle) {

        if ((latLng != null)) {
            Location location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            // Locations near a favorite are never stored, and nearby history is left as it is.
            if (!isFarFromFavorites(location)) {
                return;
            }
            // An empty or null address saves nothing and deletes nothing.
            if ((address != null && !address.isEmpty())) {
                for (SavedPlace place : historyRepository.getHistory()) {
                    Location location1 = new Location("");
                    location1.setLatitude(place.getLatitude());
                    location1.setLongitude(place.getLongitude());
                    float result = location1.distanceTo(location);
                    // The threshold is RiderConstants.defaultIntervalSeconds, compared with the
                    // distance in meters from distanceTo.
                    if (result < RiderConstants.defaultIntervalSeconds.intValue()) {
                        log.debug("FILTER_SUGGESTIONS, DELETE, distance = " + result + ", Description = " + place.getDescription());
                        // Entries are removed by description, so any entry with the same
                        // description goes too.
                        historyRepository.delete(place.getDescription());
                    }
                }
                SavedPlace savedPlace = new SavedPlace(latLng.latitude, latLng.longitude, address, subTitle);
                log.debug("FILTER_SUGGESTIONS, ADD, description = " + address);
                historyRepository.add(savedPlace);
            }
        }
    }

    /**
     * Shows Eta delay dialog to the user
     * @param etaDescription    - The description of the Eta that is showed to the user
     * @param rideSupplier      - The supplier (VIA, VIA_EXPRESS etc.)
     */
    private void showEtaDelayDialog(@NonNull String etaDescription, @Nullable RideSupplier rideSupplier) {
        // Only one ETA delay dialog is shown at a time, and never on a finishing activity.
        if (etaDelayDialog != null && etaDelayDialog.isShowing() || isFinishing()) {
            log.debug("showEtaDelayDialog() not showing EtaDelayDialog. mEtaDelayDialog=" + etaDelayDialog);
            return;
        }
        log.debug("showEtaDelayDialog() instantiating EtaDelayDialog()");
        etaDelayDialog = new EtaDelayDialog(this,  etaDescription, rideSupplier);
        // The dialog cannot be dismissed with back or an outside tap.
        etaDelayDialog.setCancelable(false);
        if (!isFinishing()) {
            log.debug("showEtaDelayDialog() showing EtaDelayDialog()");
            etaDelayDialog.show();
        } else {
            log.e("showEtaDelayDialog() not showing EtaDelayDialog(). activity is finishing");
        }
    }

    /**
     * Handles the trip action.
     * Determines the action ID and handles the logic depending on it
     *
     * @param tripSupportAction - The action itself
     */
    private void handleTripAction(@Nullable TripSupportAction tripSupportAction) {
        if (tripSupportAction == null || tripSupportAction.getActionId() == null) {
            return;
        }

        switch (tripSupportAction.getActionId()) {
            case CallDriver:
                // A missing action, parameter or phone number becomes an empty string, which shows
                // the "impossible" message.
                String phoneNumber = SafeCall.getOrDefault(() -> tripSupportAction.getAction().getTripActionParameters().getMaskedPhone(), "");

                if (!TextUtils.isEmpty(phoneNumber)) {
                    showGenericCallDialog(phoneNumber);
                } else {
                    DialogUtils.showMessage(this, getString(R.string.call_driver_impossible));
                }
                break;
            case OpenChat:
                supportActionsController.openChat(tripSupportAction.getItemTitle(), tripSupportAction.getAction().getTripActionParameters());
                break;
            case OpenFAQ:
                // FAQ opens only when the action and its parameters are present.
                if (tripSupportAction.getAction() != null && tripSupportAction.getAction().getTripActionParameters() != null) {
                    supportActionsController.openFaq(tripSupportAction.getAction().getTripActionParameters().getHelpCenterUrl(),
                            tripSupportAction.getAction().getTripActionParameters().getCategoryId());
                }
                break;
            case OpenHelpCenter:
                openSupportCenter((View) null, "live_support", false);
                break;
            case NativeWeb:
                // A missing link anywhere in the chain yields null, and nothing is launched.
                final String url = SafeCall.getOrNull(() -> tripSupportAction.getAction().getTripActionParameters().getEnrichmentData().getUrl());

                if (!TextUtils.isEmpty(url)) {
                    // Progress is shown only around the launch call and hidden right after it
                    // returns.
                    setProgressVisible(true);
                    launchActivity(new Intent(MapActivity.this, SupportCenterWebViewActivity.class) {{
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url);
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", MapActivity.this.getString(R.string.support_title));
                    }});
                    setProgressVisible(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set pick-up and drop-off addresses
     */

    public void setDropOff(boolean isDO, AddressEntity addressEntity, String address) {
        AddressAnalytics.trackSelection(address, isDO);

        // Offline, views are re-enabled and the flow stops; the dialog button hides the progress
        // layout.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> hideProgressLayout());
            log.debug("BOOK_FLOW, Enable top view clicks 17");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        // Without a pickup there is nothing to route, so only the views are restored.
        if (pickupLatLng == null) {
            enableViewsAfterPickupDropoffSet();
            return;
        }

        log.debug("setDropOff()");
        setupMap();

        log.debug("dropoff set:" + dropoffLatLng);

        String actionName = "Request ride";
        Map extras = null;
        // Taxi-only extras go with the analytics event only when the map and both points exist.
        if (getMapFragment() != null && dropoffLatLng != null && pickupLatLng != null) {
            extras = new TaxiOnlyParams(this);
        }
        trackAnalyticsEvent(actionName, extras);

        // A drop-off without address text is geocoded first. The callback carries on the flow, so
        // nothing below runs on this pass.
        if (TextUtils.isEmpty(addressEntity.getAddress())) {
            SelectionParams params = new SelectionParams(dropoffLatLng, AddressType.DROPOFF, false, new DropoffAddressCallback(this, isDO));
            resolveAddress(params, addressCallback);
            return;
        }

        onDropoffAddressSelected(isDO, addressEntity);

        currentAddress = null;
        log.debug("BOOK_FLOW, no button 4");
        getBottomButtonsController().setState(BottomButtonsController.State.ACCEPTING_PROPOSAL);

        getMapFragment().hideCenterPin();
        getMapFragment().removeRoute();

        // Scheduled rides are validated instead of requesting a proposal.
        if (rideController != null && rideController.getScheduledTime() != null) {// If it's a prescheduled ride
            requestPrescheduledRideValidation(true);
            return;
        }

        // When on-demand booking is blocked, ride details are refreshed instead of asking for a
        // proposal.
        if (riderConfig.shouldBlockOnDemandBooking()) {
            refreshRideDetails();
        } else {
            requestProposal("setDropOff");
        }
    }

    private void onDropoffSetForPrescheduledRide(ResultCallback<Boolean> whatToDo) {
        // Any previous proposal is cleared before the checks, so an early return still leaves no
        // stale proposal.
        proposalId = null;
        proposalType = null;

        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> {
                showRideSheetIfNotRiding();
                enableViewsAfterPickupDropoffSet();
            });
            return;
        }

        // Both points are needed to fetch preschedule options.
        if (pickupLatLng == null || dropoffLatLng == null) {
            log.debug("BOOK_FLOW, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        getPickupDropoffController().setLoading(true);

        // Pricing is reset before the new passenger count is saved, so the count survives the
        // reset.
        pricingBreakdownRepository.drop();
        pricingBreakdownRepository.savePassengersCount(passengersController.getPassengersCount());

        // Booking params are updated before the two drop-off flags are read from them.
        bookingParams.update(getPickupDropoffController(), pickupLatLng, dropoffLatLng);
        bookingParams.setPassengerCount(passengerCount);
        hasDropoffHistory = bookingParams.hasDropoffHistory();
        dropoffAddedToRequest = bookingParams.isDropoffAddedToRequest();
        disableViewsForPickupDropoff();
        // Views are disabled and state cleared before the async fetch. The callback gets whatToDo
        // to decide the next step.
        clearVariables("onDropoffSetForPrescheduledRide");

        PrescheduleCallback prescheduleCallback = new PrescheduleCallback(this, whatToDo);
        fetchPrescheduleOptions(prescheduleCallback);
    }

    private boolean isFarFromFavorites(Location location) {
        List<Favorite> favorites = loadFavorites();

        // With no favorites every location counts as far.
        for (Favorite currentFavorite : favorites) {
            SavedPlace savedPlace = currentFavorite.getPlace();
            Location locationToConsider = new Location("");
            locationToConsider.setLatitude(savedPlace.getLatitude());
            locationToConsider.setLongitude(savedPlace.getLongitude());
            float result = locationToConsider.distanceTo(location);
            // Uses the same distance threshold as saveToHistory.
            if (result < RiderConstants.defaultIntervalSeconds.intValue()) {
                log.debug("FILTER_SUGGESTIONS, FAVORITES, distance = " + result);
                return false;
            }
        }
        return true;
    }

    protected void setRideType(RideSupplier rideType) {
        currentRideSupplier = rideType;
    }

    @Override
    protected void setAddressByLocation(LatLng latLng) {
        log.debug("ADDRESS_ISSUES, setAddressByLocation() latLng: latLng: " + latLng);
        // While pickup/drop-off is being edited, map moves do not overwrite the address.
        if (isPickupDropoffEditable()) return;
        boolean puDoPhase = mapListener != null
                && mapListener.getBookingPhase() == BookingPhase.PU_DO;
        boolean zoomed = getPickupDropoffController() != null
                && getPickupDropoffController().isZoomed();

        // In preschedule mode only a zoomed map resolves addresses.
        if (rideController.isPrescheduleMode() && !zoomed) return;

        if (puDoPhase || zoomed) {
            // The marker type is taken at request time, not when the address arrives
            MarkerType locationType = activeLocationType;
            SelectionParams params = new SelectionParams(latLng, locationType.getAddressType(),
                    isInsidePolygon(getServicePolygon()), address -> {
                log.debug("GEOCODER_CHECK, setAddressByLocation, onAddress");
                // Marker types other than pickup and drop-off ignore the result.
                if (MarkerType.PICKUP.equals(locationType)) {
                    log.debug("GEOCODER_CHECK, setAddressByLocation, PU = " + address.getAddress());
                    applyPickupLocation(address);
                } else if (MarkerType.DROPOFF.equals(locationType)) {
                    log.debug("GEOCODER_CHECK, setAddressByLocation, DO = " + address.getAddress());
                    updateDestinationAddresses(false, address);
                }
            });
            resolveAddress(params, addressCallback);
        }
    }

    private void showRideDetailsFor(ServicePolygon servicePolygon) {
        withCredentials(new PickupRideCallback(this, servicePolygon));
    }

    @Override
    public void setProgressVisible(boolean toShow) {
        findViewById(R.id.rlSimpleProgress).setVisibility(((toShow) ? View.VISIBLE : View.GONE));
    }

    /**
     * Starts a proposal request for the current pickup and dropoff. Without a network connection
     * or without both points, it returns early and re-enables the top views, on dialog dismissal
     * in the first case.
     */
    protected void requestProposal(String bookDialogPath) {

        BookingTracker.setBookDialogPath(bookDialogPath);

        // The previous proposal is cleared before any early return, so a stale id or type never
        // survives a new request.
        this.proposalId = null;
        this.proposalType = null;

        if (!NetworkUtils.isNetworkConnected(MapActivity.this)) {
            DialogUtils.showNoConnectionDialog(MapActivity.this, (dialog, which) -> {
                showRideSheetIfNotRiding();
                log.debug("BOOK_FLOW, Enable top view clicks 1");
                enableViewsAfterPickupDropoffSet();
            });
            return;
        }

        log.debug("requestProposal()");

        if (pickupLatLng == null || dropoffLatLng == null) {
            log.debug("BOOK_FLOW, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        // The mismatch check runs only when the recorded end point is still the current dropoff.
        // Both points are cleared afterwards, so each recorded pair is checked at most once.
        if (dropoffStartLatLng != null && dropoffEndLatLng != null && dropoffEndLatLng.equals(dropoffLatLng)) {
            double distance = SphericalUtil.computeDistanceBetween(dropoffStartLatLng, dropoffLatLng);

            // A dropoff that drifted past the threshold is reverse-geocoded and reported. A
            // geocoding failure still reports, with a null address.
            if (distance > RiderConstants.DROPOFF_MISMATCH_DISTANCE.intValue()) {

                AddressFinder addressFinder = new AddressFinder(MapActivity.this, new AddressFinderOptions(true));

                addressFinder.find(new AddressRequest(dropoffLatLng, AddressType.DROPOFF),
                        result -> reportDropoffLatLngMismatch(result.getAddress().getFullAddress()),
                        error -> reportDropoffLatLngMismatch(null)
                        );
            }
            dropoffStartLatLng = null;
            dropoffEndLatLng = null;
        }

        BookingTracker.setOrigin(originLatLng);
        getPickupDropoffController().setProposalRequested(true);

        // Drops the stored breakdown before saving the new passenger count, so the count is not
        // merged into a previous booking's data.
        pricingBreakdownRepository.drop();
        pricingBreakdownRepository.savePassengersCount(passengersController.getPassengersCount());

        bookingParams.update(getPickupDropoffController(), pickupLatLng, dropoffLatLng);
        bookingParams.setPassengerCount(passengerCount);

        // These flags are read after bookingParams.update so they reflect the points just set.
        hasDropoffHistory = bookingParams.shouldAddPickupAddress();
        log.debug("1CLICK_STEP2, add pickup address = " + hasDropoffHistory + "; " + pickupLatLng);
        dropoffAddedToRequest = bookingParams.shouldAddDropoffAddress();
        log.debug("1CLICK_STEP2, add dropoff address = " + dropoffAddedToRequest + "; " + dropoffLatLng);

        // The request is sent only through the credentials callback.
        runWithCredentials(new ProposalRequestCallback(this));
    }

    /**
     * Wires the OK button to the given callback through PopupOkClickListener.
     */
    private DialogCallback showPopupDialog(PopupResponse popupResponse, ActionCallback callback) {
        return DialogUtils.showMessageDialog(this,
                popupResponse.getPopupHeader(),
                popupResponse.getPopupMessage(),
                getString(R.string.okay),
                new PopupOkClickListener(this, callback));
    }

    public void putProposalTrackingParams(Map<String, String> attributes, LatLng origin) {

        if (getGoogleMapController() != null) {
            // is_taxi_only is sent only when both the map controller and the origin exist.
            if (origin != null){
                attributes.put("is_taxi_only", getGoogleMapController().isTaxiOnly(origin) ? "True" : "False");
            }
        }

        attributes.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
        // Outside kiosk mode the source is the literal string "NULL", not an absent value.
        String labSourceActual = FeatureFlags.KioskMode.isEnabled() ? "kiosk" : "NULL";
        attributes.put("source", labSourceActual);
        GeocodedAddress.StopLocation stopLocation = getParamsHolder().getGoogleLocationType(AddressType.DROPOFF);
        if (stopLocation != null){
            attributes.put("google_location_type", stopLocation.name());
        }
        if (originPolygonId != null){
            attributes.put("origin_polygon_id", String.valueOf(originPolygonId));
        }

        if (destinationPolygonId != null){
            attributes.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
        }

        Analytics.logEventWithAttributes("requested ride - set pickup and drop off", MParticle.EventType.Transaction, attributes);

    }

    /**
     * Rounds to one decimal with DecimalFormat's default HALF_EVEN mode. For example, 5000 m /
     * 1609.344 is 3.1068, which returns 3.1.
     */
    private double distanceInMiles(LatLng src, LatLng dst) {
        DecimalFormat df = new DecimalFormat("#.#");
        double distanceInMeters = SphericalUtil.computeDistanceBetween(src, dst);
        // 1609.344 meters in a mile
        return Double.valueOf(df.format(distanceInMeters / 1609.344));
    }

    private void handleAcceptProposalResponse(@NonNull Credentials credentials,
                                              @NonNull AcceptProposalResponse response) {

        // In kiosk mode, a booking starts the wait-after-booking timer.
        if (FeatureFlags.KioskMode.isEnabled()) {
            KioskTimeoutManager.getInstance().startWaitAfterBookingTimer();
        }

        // Stores the response and marks the booking BOOKED before the proposal type decides which
        // path follows.
        getRideStateController().setAcceptProposalResponse(response);
        getBottomButtonsController().setBookingStatus(BookingStatus.BOOKED);

        if (rideController != null) {
            proposalType = rideController.getProposalType();
        }

        log.debug("HB_ISSUE, proposal_type = " + proposalType);
        // Posts a RideBookedEvent with a null ride id when the response has no ride details.
        ViaRiderApplication.getInstance().getEventBus().post(
                    new RideBookedEvent(response.getRideDetails() != null ?
                            response.getRideDetails().getRideId() : null));

        setMapGesturesEnabled(true);
        acceptProposalMessage = response.getAcceptProposalMessage();

        // Only a non-PENDING proposal, with forceSearch off, moves the screen into the
        // accepted-ride state. Otherwise this method only stores the response and collapses the
        // sheet.
        if (rideController != null && !rideController.getProposalType().equals(ProposalType.PENDING) && !forceSearch) {

            log.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");

            resetViewsState();

            // Coordinates are overwritten only when the response has both origin and destination.
            // Otherwise the values chosen before booking are kept.
            if (response.getRideDetails() != null && response.getRideDetails().getRideInfo() != null &&
                    response.getRideDetails().getRideInfo().getOrigin() != null &&
                    response.getRideDetails().getRideInfo().getDestination() != null) {
                setOriginLatLng(LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getOrigin()), "handleAcceptProposalResponse");
                pickupLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getPickup().getLocation());
                dropoffLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getDropoff().getLocation());
                destinationLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getDestination());
            }

            log.debug("ACCEPTED_PROPOSAL, AcceptProposalResponse handleAcceptedProposal: " + response.getRideSupplier());
            refreshBookingState(response.getRideDetails(), true, response.getRideSupplier(), false, null);

            log.debug("BOOK_FLOW, showCancelAcceptedRideButton");
            rideState = RideState.ACCEPTED_RIDE;


            if (response.getRideDetails() != null && response.getRideSupplier() != null) {
                log.debug("VanMarker: update markers");
                // Builds a heartbeat from only the UUID, ride details and supplier, so that
                // markers redraw from the accept response right away.
                HeartBeatResponse hbResponse = new HeartBeatResponse(
                        response.getUUID(), response.getRideDetails(), null,
                        null, null, null,
                        null, null, response.getRideSupplier(),
                        null, null, null);
                notifyRideUpdate(hbResponse, true);
            }

            // If the accepted-ride view is already showing, an important heartbeat is sent instead
            // of showing it again.
            if (!getAcceptedProposalController().isShown()) {
                getAcceptedProposalController().show();
            } else {
                log.debug("sendAcceptedProposalRequest sending important hearbeat");
                sendImportantHeartbeat(isDuringRide2());
            }

            // A non-empty accept message clears the pending message. Only an empty one goes on to
            // postBookProposal.
            if (!TextUtils.isEmpty(acceptProposalMessage)) {
                clearPendingMessage();
            } else {
                postBook(credentials);
            }

            // Accepted rides poll at the battery mode interval when battery-efficient is on, and
            // at 10000 otherwise.
            if (BatteryModeManager.getInstance().isBatteryEfficient()) {
                changeHeartbeatDelay(BatteryModeManager.HeartbeatInterval.WFR_VAN_FAR.getDelay(), "Proposal Accepted Battery Efficient");
            } else {
                changeHeartbeatDelay(10000, "Proposal Accepted");
            }
        }

        // Runs on every path, including the PENDING and forceSearch paths.
        bottomSheetState = BottomSheetState.COLLAPSE;
    }

    public void setDropoffMarkerIcon(RideSupplier rideSupplier) {
        if (getGoogleMapController() != null) {

            // The switch throws NullPointerException on a null supplier. Suppliers not listed
            // leave the current dropoff icon unchanged.
            switch (rideSupplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    getGoogleMapController().setDropoffIcon(
                            SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DROPOFF_MARKER));
                    break;

                // Only VIA_EXPRESS gets its own dropoff marker. The other listed suppliers share
                // DROPOFF_MARKER.
                case VIA_EXPRESS:
                    getGoogleMapController().setDropoffIcon(
                            SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.VIA_EXPRESS_DROPOFF_MARKER));
                    break;

                case SHARED_TAXI:
                    getGoogleMapController().setDropoffIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DROPOFF_MARKER));
                    break;
            }
        }
    }

    /**
     * Impressions are tracked on a new thread, off the caller's thread. currencyCode is replaced
     * on that thread before any impression reads it.
     */
    public void handleProposalsResponse(final ProposalsResponse response, String googleAddress) {

        new Thread(() -> {
            currencyCode = response.getCurrencyCode();

            String activeProposalDoEtaExperimentName = new ABTestingRepository(this).
                    getABStringVariable("proposalDropoffETA");
            // Position follows list order, starting at 0.
            int proposalPosition = 0;
            // A proposal list takes priority. A single proposal is tracked only when there is no
            // list and it carries an id, and it is always reported at position 0.
            if(response.getProposals() != null) {
                for (ProposalEntry proposal : response.getProposals()) {
                    // Counts as QR only if the van has a QR code and the badge is displayed. A
                    // missing badge flag counts as false.
                    boolean isQr = SafeCall.of(() -> proposal.getProposal().getRideInfo().getVanInfo().getQrCode()).isPresent();
                    Boolean isQrBadgeDisplayed = SafeCall.getOrDefault(() -> proposal.getProposal().isQrBadgeDisplayed(), false);
                    trackProposalImpression(proposal.getProposal(), proposal.getRideSupplier(), proposal.isWav(), proposal.getProposal().isLowEmission(), proposal.getDoEtaInfo() != null ? proposal.getDoEtaInfo().isDoEtaPredicatedByAlgo() : null, proposal.getDoEtaInfo() != null ? proposal.getDoEtaInfo().getDoEtaTexts() : null, activeProposalDoEtaExperimentName, proposalPosition, isQr && isQrBadgeDisplayed);
                    proposalPosition++;
                }
            } else if(response.getProposal() != null && response.getProposal().getProposalId() != null) {
                log.debug("MPARTICLE_CHECK, is single proposal");
                trackProposalImpression(response.getProposal(), response.getRideSupplier(), false, false, null, null, null, 0, false);
            }
        }).start();
    }

    private void confirmCancelProposal(@Nullable final ResultCallback<Boolean> callback) {
        log.debug("BOOK_FLOW, confirm cancel proposal");

        // On "yes", in-flight proposal and validation requests are cancelled and all proposal
        // state is reset before the callback gets true. On "no", only bookingInProgress is
        // cleared. cancelProposalShown stays as it was, and the callback gets false.
        cancelProposalDialog = DialogUtils.showConfirmationDialog(this, getString(R.string.proposal_cancelled),
                getString(R.string.yes), (dialogInterface, i) -> {

                    log.debug("BOOK_FLOW, confirm cancel proposal: confirmed.");
                    new CancelRideProposalRequest(getWhoAmI(), getCityId(), getClientDetails(), null, new ApiErrorListener()).send();

                    if (proposalRequest != null) {

                        log.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled()
                                + ", isExecuted = " + proposalRequest.isExecuted());

                        proposalRequest.cancel();
                    }

                    if (rideSession != null) {

                        log.debug("CHECK_DO_ISSUE, Cancel ValidatePrescheduledRecurringSeriesRideRequest, isCancelled = " + rideSession.isCancelled()
                                + ", isExecuted = " + rideSession.isExecuted());
                        rideSession.cancel();
                    }

                    proposalId = null;
                    proposalType = null;
                    hideProposals();
                    getBottomButtonsController().resetState();

                    log.debug("BOOK_FLOW, cancel timer 5");
                    // rideController is dereferenced here, so this dialog expects it to be set.
                    rideController.cancelTimer();

                    showRideSheet();

                    bookingInProgress = false;
                    cancelProposalShown = false;

                    if (callback != null) {
                        callback.onResult(true);
                    }

                }, getString(R.string.no), (dialogInterface, i) -> {

                    log.debug("BOOK_FLOW, confirm cancel proposal: declined.");
                    bookingInProgress = false;
                    if (forceCancel) {
                        showRideSheetIfNotRiding();
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }

                }, false);

    }

    public void onDestinationChanged(AddressEntity addressEntity) {

        String dropoffMarkerLocation = getString(R.string.dropoff_marker_location);

        // The placeholder label means no real destination, so the stored destination is cleared
        // and only the label is shown.
        if (dropoffMarkerLocation.equals(addressEntity.getFullAddress())) {
            clearDestinationAddress();
            getPickupDropoffController().setDestinationText(dropoffMarkerLocation);
        } else {
            destinationAddress = addressEntity.getFullAddress();
            destinationShortAddress = addressEntity.getShortAddress();
            addressLine3 = addressEntity.getProposalAddress();

            log.debug("ADDRESS_ISSUES, destination = " + destinationAddress + ", destinationShort = " + destinationShortAddress + ", destinationForProposal = " + addressLine3);

            getPickupDropoffController().setDestinationText(destinationAddress);
        }

        // Pushes the destination into an active proposal so it matches what is displayed.
        if (rideController.isActive()) {
            rideController.setDestinationForProposal(addressLine3);
            syncMapPresenter();
        }
    }

    private void trackProposalImpression(Proposal proposal, RideSupplier rideSupplier, boolean isWav,
                                         boolean isLowEmission, Boolean isDoEtaPredicatedByAlgo, List<DoEtaText> doEatTextList,
                                         String activeProposalDoEtaExperimentName, int proposalPosition, boolean isQr) {

        long currentTimestamp = System.currentTimeMillis();

        Map<String, String> attributes = new HashMap<>();
        attributes.put("proposal_id", String.valueOf(proposal.getProposalId()));
        if (rideSupplier != null) {
            attributes.put("ride_supplier", String.valueOf(rideSupplier.name().toLowerCase()));
        }
        Double puEtaTime = proposal.getRideInfo().getPickup().getEtaTime();
        if (puEtaTime != null) {
            // ETA is in seconds; the difference is converted to minutes
            long diff = puEtaTime.longValue() * 1000L - currentTimestamp;

            double min = diff / 60000.0;
            String etaTime = String.format(Locale.ENGLISH, getResources().getString(R.string.proposal_pu_eta_formatter), min);
            attributes.put("pu_eta", etaTime);

            log.debug("CHECK_TIME, current = " + currentTimestamp + ", puETA = " + puEtaTime + ", min = " + etaTime + ", str = " + proposal.getRideInfo().getPickup().getEtaDescription());
        }

        attributes.put("walking_distance", String.valueOf(proposal.getRideInfo().getPickup().getWalkingDistanceInMeters()));
        if (!TextUtils.isEmpty(proposal.getRideInfo().getTollRoadText())) {
            attributes.put("toll_cost", proposal.getRideInfo().getTollRoadText());
        }
        attributes.put("is_qr",isQr ? "Yes" : "No");
        attributes.put("is_wav", isWav ? "True" : "False");
        attributes.put("ride_cost", String.valueOf(getRideCostAsDouble(proposal.getRideInfo())));
        attributes.put("ride_cost_currency", currencyCode);
        attributes.put("proposal_position", String.valueOf(proposalPosition));

        // Original price is in cents and is truncated to an int before dividing, so 1250 becomes
        // 12.5. SafeCall leaves the attribute out when any link of the chain is null.
        Optional<Double> originalPrice = SafeCall.of(() -> proposal.getRideInfo().getOriginalPrice().intValue() / 100.0);
        if (originalPrice.isPresent()) {
            attributes.put("original_ride_cost", String.valueOf(originalPrice.get()));
        }
        attributes.put("lp_proposal_original_price", (new ABTestingRepository(this).
                isABBooleanEnabled("proposalOriginalPrice")) ? "Yes" : "No");
        attributes.put("is_low_emission", (isLowEmission) ? "Yes" : "No");

        if (!TextUtils.isEmpty(activeProposalDoEtaExperimentName)) {
            // Only the first DO ETA text whose name matches the active experiment is reported.
            if (doEatTextList != null && !doEatTextList.isEmpty()) {
                for (DoEtaText doEatText : doEatTextList) {
                    if (doEatText.getName().equals(activeProposalDoEtaExperimentName)) {
                        attributes.put("do_eta_key", activeProposalDoEtaExperimentName);
                        attributes.put("do_eta_value", doEatText.getText());
                        break;
                    }
                }
            }
        }

        if (isDoEtaPredicatedByAlgo != null)
            attributes.put("is_do_eta_predicted_by_algo", isDoEtaPredicatedByAlgo ? "True" : "False");

        // Reported as "No" when there is no rideController.
        attributes.put("is_prescehduled", (rideController != null) && rideController.isPrescheduled() ? "Yes" : "No");

        Analytics.logEventWithAttributes("proposal_impression", MParticle.EventType.Other, attributes);
    }

    private void handleAcceptedProposal(RideDetails rideDetails,
                                        RideSupplier rideSupplier,
                                        boolean isWav,
                                        Boolean doEtaPredicatedByAlgo) {

        if (rideDetails != null && rideDetails.getRideId() != null) {
            log.debug( "handleAcceptedProposal saving ride Id: " + rideDetails.getRideId());
            // The ride id is saved before any UI work, so it is stored even if later steps fail.
            rideRepository.save(rideDetails.getRideId());
        }

        if (rideDetails != null) {

            RideInfo rideInfo = rideDetails.getRideInfo();

            RideLocation dropoff = rideInfo.getDropoff().getLocation();

            LatLng dropoffPosition;
            // Falls back to the dropoff chosen before booking when the ride details carry no
            // dropoff coordinates.
            if (dropoff != null && dropoff.getLatlng() != null) {
                dropoffPosition = new LatLng(dropoff.getLatlng().getLat(), dropoff.getLatlng().getLng());
            } else {
                dropoffPosition = dropoffLatLng;
            }

            log.debug("ACCEPTED: dropoffPosition = " + dropoffPosition);

            if (dropoffPosition != null && getGoogleMapController() != null) {
                getGoogleMapController().showDropoffMarker(dropoffPosition);
            }

            Integer qrCode = SafeCall.getOrNull(() -> rideInfo.getVanInfo().getQrCode());

            getAcceptedProposalController().bind(rideInfo, rideSupplier,
                    this, rideDetails.getRideId(), rideDetails.isShowMaskedPhone(), isWav, Boolean.TRUE.equals(doEtaPredicatedByAlgo), qrCode,
                    callback -> MapActivity.this.requestCameraPermission(callback));

            // Each camera prompt is shown at most once, because its flag is set before the
            // request. The first prompt comes after booking. A later one comes before boarding,
            // only after a van-is-here timestamp exists, and that one turns QR scanning off once
            // it answers.
            if(qrCode != null) {
                if(!PermissionHelper.isCameraDialogShownAfterBooking()) {
                    PermissionHelper.setCameraDialogShownAfterBooking(true);
                    MapActivity.this.requestCameraPermission(is -> {});
                } else if(!PermissionHelper.isCameraDialogShownBeforeBoarding() && rideDetails.getVanIsHereNotificationTs() > 0) {
                    PermissionHelper.setCameraDialogShownBeforeBoarding(true);
                    MapActivity.this.requestCameraPermission(is -> getAcceptedProposalController().setQrScanEnabled(false));
                }
            }

            setRideType(rideSupplier);

            updateRideSupplierUi(rideSupplier);

            RideLocation pickupLocation = rideInfo.getPickup().getLocation();

            LatLng pickupPosition;

            if (getGoogleMapController() != null) {

                // Same fallback for pickup, to pickupLatLng.
                if (pickupLocation != null && pickupLocation.getLatlng() != null) {
                    pickupPosition = new LatLng(pickupLocation.getLatlng().getLat(), pickupLocation.getLatlng().getLng());

                } else {
                    pickupPosition = pickupLatLng;
                }

                getGoogleMapController().showPickupMarker(pickupPosition, rideSupplier, isDuringRide2());

                // Only an explicit zero seconds-to-no-show flags the issue. A null value counts as
                // no issue.
                updateAcceptedRideIssue(rideInfo.getSecondsToNoShow() != null
                        && rideInfo.getSecondsToNoShow() == 0);

                onAcceptedRideDisplayed();
            }

        }

        // If binding did not leave the accepted-ride view showing, map ride mode and accepted
        // state are reset.
        if (!getAcceptedProposalController().isShown()) {
            log.debug("TRACKING_WAIT_FOR_RIDE, getGoogleMapController().resetRideMode()");
            getGoogleMapController().resetRideMode();
            resetAcceptedProposal();
        }
    }

    @Override
    public void onAddressSelected(SuggestionItem item) {
        super.onAddressSelected(item);
        disableMapOverlay();
    }

    @Override
    protected void onCameraPositionChanged(CameraPosition position) {
        super.onCameraPositionChanged(position);
        getPickupDropoffController().setCameraMoved(true);
    }

    /**
     * Origin is set again after setPickUp(true), so it ends equal to pickupLatLng.
     */
    private void setPickupFromManualSelection(WhitelistLocation option, ManualSelectionGroup group) {
        setOriginLatLng(new LatLng(option.getLatlng().getLat(), option.getLatlng().getLng()), "setPickupFromManualSelection");
        pickupLatLng = new LatLng(option.getLatlng().getLat(), option.getLatlng().getLng());
        getPickupDropoffController().setPickupText(group.getLabel() + ", " + option.getLabel());
        log.debug("1CLICK_STEP2, Try to set pickup, selectedManualSelectionDialog");
        // Marks the pickup as manually chosen before setPickUp(true) runs.
        manualPickupSelected = true;
        setPickUp(true);
        setOriginLatLng(pickupLatLng, "setPickupFromManualSelection (mPickupLatLng)");
    }

    protected void handleHeartBeatResponse(HeartBeatResponse response) {
        log.debug("processHeartBeatResponse 1");

        if (response != null && response.getPrescheduledRidesCount() != null) {
            int passengerRequestsCount = response.getPrescheduledRidesCount();
            log.debug("Prescheduled rides from HB response: count = " + passengerRequestsCount +
                    ("; old count = " + passengerRequestCount));

            // The journey count event is posted only when the count differs from the last
            // heartbeat, not on every response.
            if (passengerRequestsCount != passengerRequestCount) {
                passengerRequestCount = passengerRequestsCount;
                ViaRiderApplication.getInstance()
                        .getEventBus()
                        .post(new JourneyCountEvent(passengerRequestCount));
            }
        }

        if (!inRideController.isInRide()) {
            TripSupport tripSupport =
                    response != null ? response.getTripSupport() : null;
            tripSupportButton.setTripSupport(tripSupport, visible -> {
                if (visible) {
                    setMapPaddings(0);
                }
            });
            // The browse event is tracked at most once per activity instance, on the first
            // heartbeat outside a ride.
            if (!tripSupportEventSent) {
                EventTracker.track(new MapActivityBrowseEvent(
                        tripSupportButton.getIconStateForMParticle(),
                        featureToggles.isGoogleProxyEnabled()
                ));
                tripSupportEventSent = true;
            }
        } else {
            tripSupportButton.setVisibility(View.GONE);
        }


        // From here on the response is dereferenced without a null check, unlike the guarded reads
        // above, so the ride-status and pending-status logic needs a non-null response.
        RideDetails currentRideDetails = response.getCurrentRideDetails();
        RideStatus currentRideStatus = currentRideDetails != null ? currentRideDetails.getRideStatus() : null;
        ViaRiderActivity.setRideCost(
                currentRideDetails != null && currentRideDetails.getRideInfo() != null ?
                        currentRideDetails.getRideInfo().getRideCost() :
                        null
        );

        if (currentRideDetails != null && currentRideDetails.getRideId() != null) {
            setLastKnownRideId(currentRideDetails.getRideId().longValue());

            rideDetailsRepository.save(currentRideDetails);
        }


        if (response != null && !TextUtils.isEmpty(response.getLongEtaDissMsg())) {
            log.debug("processHeartBeatResponse() calling showEtaDelayDialog");
            showEtaDelayDialog(response.getLongEtaDissMsg(), response.getRideSupplier());
        }

        rideStatusChanged = false;
        // pendingRideRequest holds the status seen on the previous heartbeat, so rideStatusChanged
        // is true only on the first heartbeat after RideApi reports a different status; it is
        // cleared first so a call with no change leaves it false.
        if (!Objects.equals(pendingRideRequest, RideApi.getInstance().getRideStatus())) {
            log.debug("HB_RIDE_STATUS, old_status = " + pendingRideRequest + ", new_status = " + currentRideStatus);
            this.currentRideStatus = currentRideStatus;
            rideStatusChanged = true;
        }
        // Updated after the comparison so the next heartbeat compares against this one.
        pendingRideRequest = RideApi.getInstance().getRideStatus();

        if (response.getPendingRideStatus() != null &&
                response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) {

            // active is static and set before opening, so later heartbeats that still report
            // SEARCHING_FOR_DRIVER do not open the search screen again; nothing opens before the
            // activity is prepared.
            if (!active && activityPrepared) {
                log.debug("OnHeartBeatResponse opening SearchForDriverActivity");

                proposalId = rideProposalRepository.updateProposalId(proposalId);
                active = true;
                openSearchForDriverActivity(proposalId, response.getRideSupplier(), false, false, true, true);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)) {
            log.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");
            ViaRiderApplication.getInstance().getEventBus().post(new NoAvailableDriverEvent(response.getNoAvailableDriverMessage()));
            // The event is posted on every such heartbeat, but the dialog shows only while the
            // stored proposal timestamp is under 7 apart from now; dropping the proposal first
            // keeps later heartbeats from showing it again.
            if (DateFormatter.getDifference(rideProposalRepository.getRideProposalTimestamp().longValue(), System.currentTimeMillis()) < 7L) {
                log.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");
                rideProposalRepository.drop();
                DialogUtils.showMessageDialog(this, response.getNoAvailableDriverMessage(),
                        new NoAvailableDriverClickListener(this));
            }

            // Stop the timer: we got an error AND there’s only 1 proposal, send the user back to setting dropoff
            if (!(rideController.getProposalCount() >= 2)) {
                log.debug("BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                resetViewsState();
                proposalId = null;
                rideState = RideState.NONE;
                clearRepositories();

                // With no proposals the flow returns to pickup; with exactly one it returns to the
                // ride sheet. Two or more proposals skip this reset.
                if (rideController.getProposalCount() == 0) {
                    resetPickupState();
                } else {
                    showRideSheet();
                }
                refreshBatteryMode();
            }
        } else {
            if (response.getFeedbackRide() != null) {
                showFeedbackIfNeeded(buildFeedbackParcel(response));
            } else if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
                lastFeedbackRepository.clearPendingFeedbackRideId();
                EmailSender.send(this);
            }

            if (currentRideDetails == null) {
                clearCurrentRide();
                if (rideStatusChanged) {
                    Analytics.trackLocation("AldabexSDK: report location when ride is finished", featureToggles.isFortedSdkEnabled());
                }
                if (!rideController.isActive() && getMapHelper() != null) {
                    getMapHelper().clearRideMarkers();
                }
                // This return and the one for missing ride info both skip the disableSubmit_DIBS
                // reset at the end of the method.
                return;
            }

            if (getMapHelper() != null) {
                getMapHelper().onRideInProgress();
            }

            setSearchMode(false);

            // A heartbeat carrying a ride while heartbeats were off turns them back on and resets
            // the booking state once; a cancelled ride's id is not saved.
            if (!heartbeatEnabled) {
                heartbeatEnabled = true;
                if (!currentRideDetails.getRideStatus().equals(RideStatus.CANCELLED)) {
                    rideRepository.save(currentRideDetails.getRideId());
                }

                resetRideState();
                getExpenseCodeMandatoryController().reset();

                cancelProposalShown = false;
                log.debug("BOOK_FLOW, cancel timer 4");
                resetViewsState();
            }

            RideInfo rideInfo = currentRideDetails.getRideInfo();
            if (rideInfo == null) {
                return;
            }
            batteryModeController.getMapMode().setShowWalkToDestination(rideInfo.isShowWalkToDestination());
            // Each coordinate is read in its own SafeCall.get, so the four lookups are independent
            // of one another.
            setOriginLatLng(
                    SafeCall.get(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng()),
                    "processHeartBeatResponse");
            destinationLatLng = SafeCall.get(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());
            dropoffLatLng = SafeCall.get(() -> rideInfo.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());
            pickupLatLng = SafeCall.get(() -> rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng());

            log.debug("CHECK_MPARTICLE, set dropoff = " + dropoffLatLng);
            log.debug("CHECK_MPARTICLE, set pickup = " + pickupLatLng);

            handleCurrentRide(response);
        }
        disableSubmit_DIBS = false;

        log.debug("ViaRiderApplication, HeartBeatResponse: mRideStatus =" + rideState);
    }

    protected void showFeedbackIfNeeded(RideFeedbackParcel rideFeedbackParcel) {

        if ((rideDialog != null && rideDialog.isShowing()) || isFinishing()) {
            return;
        }

        // Feedback params are requested only for a ride that is neither the last one shown nor
        // already sent; getLastRideId is expected to be non-null here.
        if (!lastFeedbackRepository.getLastRideId().equals(rideFeedbackParcel.getRideId()) &&
                !rideFeedbackRepository.isFeedbackSent(rideFeedbackParcel.getRideId())) {
            runWithCredentials(credentials -> new GetFeedbackParamsRequest(credentials, getClientDetails(), getCityId(), rideFeedbackParcel.getRideId(),
                    response -> {
                        log.debug("GetFeedbackParamsRequest response received");

                        showRateYourRideDialog(response, rideFeedbackParcel);
                    },
                    error -> log.debug("GetFeedbackParamsRequest response error " + error))
                    .send());
        } else if (lastFeedbackRepository.getPendingFeedbackRideId() != null) { //pending feedback has not been sent yet
            EmailSender.send(this);
        }
        // Reached on every path past the guard, so a pending feedback id is cleared even when a
        // request was sent.
        lastFeedbackRepository.clearPendingFeedbackRideId();
    }

    protected void showRateYourRideDialog(PostRideDataResponse response, RideFeedbackParcel rideFeedbackParcel) {

        if ((rideDialog != null && rideDialog.isShowing()) || isFinishing()) {
            log.debug(String.format("showRateYourRideDialog: isFinishing = %1$s, mRateYourRideDialog != null && mRateYourRideDialog.isShowing() = %2$s", isFinishing(), rideDialog != null && rideDialog.isShowing()));
            return;
        }

        // Recorded before showing so that repeated heartbeats for the same ride do not request
        // feedback again.
        lastFeedbackRepository.setLastRideId(rideFeedbackParcel.getRideId());

        rideDialog = new FeedbackDialog(MapActivity.this, response, new RideReviewCallback(this, rideFeedbackParcel));

        // Not cancelable, so it closes only through the review callback.
        rideDialog.setCancelable(false);
        rideDialog.setRideId(rideFeedbackParcel.getRideId());
        // Checked again because the activity may have started finishing since the guard above.
        if (!isFinishing()) {
            log.debug("showRateYourRideDialog: showing");
            rideDialog.show();
            AnalyticsLogger.logEvent("ride_review_impression", MParticle.EventType.Other,
                    new MapRideParams(MapActivity.this, rideFeedbackParcel));
        }
    }

    @Override
    public void onCameraChanged(@NonNull CameraPosition cameraPosition) {
        super.onCameraChanged(cameraPosition);
        mapWrapperLayout.refreshInfoWindow();

        if (cameraListener != null && mapWrapperLayout != null) {
            Rect ibox = mapWrapperLayout.getInfoWindowRect();

            Rect destinationPopupRect = mapWrapperLayout.getMarkerRect(getMapHelper().getDestinationMarker());
            Rect dropOffPopupRect = mapWrapperLayout.getMarkerRect(getMapHelper().getDropoffMarker());
            Rect pickupPopupRect = mapWrapperLayout.getMarkerRect(getMapHelper().getPickupMarker());

            // Excluded areas are collected in a fixed order (info window, pickup, destination,
            // dropoff); markers without a rect on screen are left out.
            List<Rect> rectList = new ArrayList<>();
            if (ibox != null) {
                rectList.add(ibox);
            }
            if (pickupPopupRect != null) {
                rectList.add(pickupPopupRect);
            }
            if (destinationPopupRect != null) {
                rectList.add(destinationPopupRect);
            }
            if (dropOffPopupRect != null) {
                rectList.add(dropOffPopupRect);
            }

            // The array is presized to the list, so toArray fills it in place.
            Rect[] rects = new Rect[rectList.size()];
            rects = rectList.toArray(rects);
            cameraListener.setExcludedAreas(rects);
        }

        if (isPickupDropoffEditable()) {
            if (!isCameraOnPin(getMapHelper().getCenterPin().getPosition())) {
                resetMapCamera();
            } else {
                restoreDropoffPin();
            }
        }
        if (passengersController != null && getMapHelper() != null && cameraPosition != null && cameraPosition.target != null) {
            // while editing pickup/dropoff the center pin position is used instead of the camera target
            LatLng pos = isPickupDropoffEditable() ? getMapHelper().getCenterPin().getPosition() : cameraPosition.target;
            // Availability is requested for these five suppliers on every camera change.
            getMapHelper().requestAvailability(pos, new PickupConfirmCallback(this, pos), RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE);
        }
    }

    protected void sendRideRequest(boolean isCancelReasonRequired, int cnt) {
        runWithCredentials(credentials -> {
            // The ride id may be null when none is stored; it is passed as is.
            new CancelRideRequest(credentials, getClientDetails(), rideRepository.getRideId().orElse(null), getCityId(), getServiceType(), new CancelRideResponseListener(isCancelReasonRequired, cnt), new CancelRideErrorListener()).send();
        });
    }

    /**
     * While heartbeats are enabled, every credentialed call first resets the ride state and
     * expense-code controller as a side effect.
     */
    protected void runWithCredentials(ResultCallback<Credentials> callback) {
        if (heartbeatEnabled) {
            resetRideState();
            getExpenseCodeMandatoryController().reset();

            log.debug("BOOK_FLOW, no button 2");
        }
        Optional<Credentials> optionalCredentials = credentialsRepository.getCredentials();
        if (optionalCredentials.isPresent()) {
            callback.onResult(optionalCredentials.get());
        } else {
            // Without credentials the callback is never invoked; heartbeats stop and the app
            // returns to home.
            log.debug(String.format("auth credentials not found"));
            stopHeartbeat();
            UiUtils.restartHome(this);
        }
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        stopLocationUpdates();
        log.debug("BOOK_FLOW, onApiClientConnectionFailed");
    }

    @Override
    public void onApiClientConnected(Bundle bundle) {
        super.onApiClientConnected(bundle);
        log.debug("CHECK_CURRENT_LOCATION, onApiClientConnected, mIsFirstEntryFlag = " + hasPendingBook);

        if (NetworkUtils.isConnected(this)) {
            // The destination marker position, when present, is passed to the location request;
            // otherwise null is passed.
            requestCurrentLocation(getMapHelper() != null && getMapHelper().getDestinationMarker() != null ?
                            LocationUtils.fromLatLng(getMapHelper().getDestinationMarker().getPosition()) :
                            null,
                    new CurrentLocationCallback(this), new FailureInvestigation(MapActivity.class, "onApiClientConnected"));
        } else {
            setOfflineMode(true);
        }

        // Location updates that were running are stopped and started again after the client
        // reconnects.
        if (walkingPathUpdating) {
            stopLocationUpdates();
            walkingPathUpdating = false;
            startLocationUpdates();
        }
    }

    void animateCameraTo(LatLng cameraTarget, String marketTitle) {
        // Gestures are turned off before the camera moves; ActionFinishedCallback receives the
        // same title.
        mapWrapperLayout.setGesturesEnabled(false);
        moveCameraTo(cameraTarget, marketTitle, true, 13, new ActionFinishedCallback(this, marketTitle));
    }

    public void showTripMessage(String message) {
        getAcceptedProposalController().showMessage(message);
    }

    private void requestPoiOverlay(@NonNull PoiRepository poiRepository) {
        // Sent only when the POI overlay toggle is on, with up to 10 retries; auth errors go to
        // the shared handler and any other error is only logged.
        if (featureToggles.isShowPoiOverlay()) {
            new PoiListRequest(new PoiRequest(
                    getAuthData(), getCityId(), getClientDetails()),
                    poiResponse -> {
                        log.info("getPoiRequest:poiResponse: " + poiResponse.toString());
                        poiRepository.onGetPoiResponse(poiResponse);
                    },
                    error -> {
                        try {
                            throw error;
                        } catch (AuthError e) {
                            AuthErrorHandler.handle(this, e);
                        } catch (Exception e) {
                            log.error("getPoiRequest:error", error);
                        }
                    }
            ).setRetryPolicy(
                    RetryPolicy.newBuilder().withMaxRetries(10).build()
            ).send();
        }
    }

    public void onDropoffSelected(AddressEntity suggestion) {
        lastSelectedAddress = null;
        log.debug("1CLICK_STEP2, Dropoff pressed");
        if (getPickupDropoffController().isInDropoffMode()) {
            enableDropoffSelection(true);
        }

        // Pending proposal and forced cancel flags are cleared for every new dropoff attempt,
        // including ones that return early below.
        awaitingProposal = false;
        forceCancel = false;
        LatLng mapCameraTargetLatLng = getMapHelper().getCameraTarget();
        PoiEntity poiEntity = getMapHelper().getPoiAt(mapCameraTargetLatLng);
        destinationPolygonId = SafeCall.get(() ->
                getMapHelper().polygons.findPolygon(mapCameraTargetLatLng, true).getId().intValue());

        // A transit-timetable POI under the camera opens the timetable instead of setting a
        // dropoff, before any other check.
        if (DropoffTapMatcher.matchesDropoffAction(poiEntity, "public_transit_timetable")) {
            openPublicTransitTimetable(poiEntity);
            return;
        }

        // The camera may not have reached the dropoff yet; views are re-enabled so the user can
        // try again.
        if (!getPickupDropoffController().isDropoffSet()) {
            log.debug("BOOK_FLOW, Dropoff is not set yet (e.g., camera is not moved to dropoff yet)");
            log.debug("BOOK_FLOW, Enable top view clicks 15");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        if (autoFollowEnabled) {
            log.debug("BOOK_FLOW, Enable top view clicks 6");
            bookingParams.setPinMoveReason("automatic_pin_move");
            // A camera target more than 1E06 from the user, in the units getDistanceFromUser
            // returns, is rejected as too far.
            if (LocationUtils.getDistanceFromUser(toLocation(getMapHelper().getCameraTarget())) > 1E06) {
                onDropoffTooFar();
                enableViewsAfterPickupDropoffSet();
                return;
            }
            autoFollowEnabled = true;
        }

        // From here the bottom buttons are disabled, so each early exit below must enable them
        // again.
        passengersController.setPickupMarkerVisible(View.GONE);
        getBottomButtonsController().setEnabled(false);

        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showNoNetworkDialog(this, null);
            log.debug("BOOK_FLOW, Enable top view clicks 7");
            enableViewsAfterPickupDropoffSet();
            getBottomButtonsController().setEnabled(true);
            return;
        }
        if (mapOverlay != null) {
            mapOverlay.setVisibility(View.GONE);
        }

        log.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 5");
        disableViewsForPickupDropoff();
        if (isPickupDropoffEditable()) {
            log.debug("CHECK_DO_ISSUE, isInAutocompleteZoomMode()");
            getPickupDropoffController().setAutocompleteZoomMode(false);
            resetMapCamera();
        } else {
            log.debug("CHECK_DO_ISSUE, setDestinationMarker = " + getMapHelper().getCameraTarget());
            getMapHelper().setDestinationMarker(getMapHelper().getCameraTarget());
            getMapHelper().getCenterPin().setVisible(false);
        }

        // Without a place id the address is resolved from the camera target in the current service
        // polygon; a suggestion with a place id is used directly.
        if (TextUtils.isEmpty(suggestion.getPlaceId())) {
            log.debug("duplicate address investigation! onSetDropoffBlocking() latLng: cameraTarget: " + getMapHelper().getCameraTarget());
            SelectionParams selectionParams =
                    new SelectionParams(
                            getMapHelper().getCameraTarget(),
                            AddressType.DROPOFF,
                            getPolygonId(getServicePolygonAtCamera()),
                            new AddressFinderCallback());
            log.debug("onSetDropoffBlocking() calling resolveAddress with params " + selectionParams);
            resolveAddress(selectionParams, addressCallback);
        } else {
            new MapActivity.AddressFinderCallback().onAddressResolved(suggestion);
        }
    }

    @Override
    protected void onMarkerSelected(LatLng latLng, String keyMarketId, String label) {
        // Favorite markers are applied only inside the permitted zone; tapping one stops auto
        // follow either way.
        if (getMapHelper().isFavoriteMarker(latLng)) {
            log.debug("onMarkerSelected() favorite marker selected: LatLng: " + latLng + " markerId: " + keyMarketId + " address: " + label);
            if (mapPopupActive) {
                hideMapPopup();
            }
            if (etaAvailable) {
                hideEta();
            }
            if (isPickupDropoffEditable()) {
                restoreDropoffPin();
            }
            checkLocationChanged(getMapHelper().getLastLocation());
            autoFollowEnabled = false;
            if (getMapHelper().isInPermittedZone(latLng)) {
                log.debug("onMarkerSelected() location in permitted zone");

                int serviceId = getMapHelper().getServiceId(keyMarketId);
                bookingParams.setSelectedMarker(serviceId, activeLocationType);
                if (getAddressMode().equals(MarkerType.PICKUP)) {
                    log.debug("onMarkerSelected() favorite: locationSelectionState is PICKUP");
                    // In pickup mode the label fills all three address fields of the suggestion.
                    applyPickupLocation(new AddressEntity(label, label, label));
                }
                setPickupDropoff(latLng, label);
            }
        } else if (getMapHelper().isPoiMarker(latLng)) {
            log.debug("onMarkerSelected() poi marker selected: LatLng: " + latLng + " markerId: " + keyMarketId + " address: " + label);

            PoiEntity poiEntity = getMapHelper().getPoiMarkerEntity(latLng);

            // The timetable shortcut applies only while choosing a dropoff; in pickup mode the POI
            // is selected as usual.
            if (activeLocationType == MarkerType.DROPOFF && DropoffTapMatcher.matchesDropoffAction(poiEntity, "public_transit_timetable")) {
                openPublicTransitTimetable(poiEntity);
                return;
            }

            getMapHelper().selectPoiMarker(latLng, activeLocationType, new PoiMarkerSelectionCallback(
                    this,
                    latLng,
                    label));
        }

    }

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

    boolean isLocationAccurate(Location location, int desiredAccuracy) {
        // A null location counts as inaccurate. Location.getAccuracy() is a radius in meters, and
        // the limit is inclusive: accuracy 20 with desiredAccuracy 20 passes, 20.5 fails.
        return location != null && location.getAccuracy() <= desiredAccuracy;
    }

    private void loadSessionData(@NonNull FailureInvestigation failureInvestigation) {
        loadSessionData(failureInvestigation, null);
    }

    private void loadSessionData(@NonNull FailureInvestigation failureInvestigation, @Nullable ResponseListener<GetAccountResponse> responseListener) {
         new AccountRequest(getCredentials(),
                getCityId(), getClientDetails(),false, accountResponse -> { ViaRiderApplication.getInstance().getSettingsManager().setAccount(accountResponse);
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
        new GeocodeRequestFactory(address, getString(R.string.string_google_maps_api_key))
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

    void handleDeeplink(@NonNull ProposalDeeplink deeplink) {
        // A coordinate takes precedence over an address. An address is geocoded asynchronously and
        // its callback continues the flow; with neither, the last known location becomes the
        // dropoff.
        if (deeplink.getLatLng() != null) {
            setDeeplinkDropoff(deeplink);
        } else if (!TextUtils.isEmpty(deeplink.getAddress())) {
            geocodeAddress(deeplink.getAddress(), new DeeplinkLocationCallback(this, deeplink));
        } else {
            deeplink.setLatLng(LocationUtils.toLatLng(getLastLocation()));
            setDeeplinkDropoff(deeplink);
        }
    }

    // --- Members of the ride, booking and proposal flows (lines 7000 on) ---
    /** Toggles of the rider's city; the map screen reads them when the ride or booking state changes. */
    via.rider.repository.FeatureToggleRepository featureToggles = new via.rider.repository.FeatureToggleRepository(ViaRiderApplication.getInstance());
    private via.rider.repository.FeatureToggleRepository riderConfig = featureToggles;
    /** Height of the system navigation bar, 0 where the system has none. */
    private int navigationBarHeight = systemDimension("navigation_bar_height");
    /** Padding of the map edges when the camera frames the ride. */
    private int mapPadding = systemDimension("status_bar_height");
    private AddressEntity lastSelectedAddress;
    /** Minutes of the pickup ETA shown last; Integer.MIN_VALUE while none is shown. */
    int lastEtaMinutes = Integer.MIN_VALUE;

    private static int systemDimension(String name) {
        android.content.res.Resources system = android.content.res.Resources.getSystem();
        int id = system.getIdentifier(name, "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }

    private void showManualSelection(LocationType type, List<WhitelistLocation> locations) {
        showLocationSelection(type, locations);
    }

    /** Redraws the pickup and drop-off bar and the map controls for the current route state. */
    private void refreshTopViews() {
        refreshMapControls();
        setTopViewsEnabled(!bookingInProgress);
    }

    private void setPoiMode(int mode) {
        // 1 shows the points of interest on the map, 0 hides them.
        if (getMapHelper() != null) {
            getMapHelper().setShowPoiMarkers(mode == 1);
        }
    }

    void onDropoffAddressSelected(boolean isDO, AddressEntity address) {
        lastSelectedAddress = address;
        updateDestinationAddresses(!isDO, address);
    }

    /** Asks the ride details again; the response goes through the heartbeat handling. */
    void refreshRideDetails() {
        log.debug("refreshRideDetails");
        sendImportantHeartbeat(isDuringRide2());
    }

    private void clearVariables(String reason) {
        log.debug("BOOK_FLOW, clearVariables: " + reason);
        proposalId = null;
        proposalType = null;
        awaitingProposal = false;
        forceCancel = false;
        currentAddress = null;
        pendingMessage = null;
    }

    private void fetchPrescheduleOptions(PrescheduleCallback callback) {
        showProgressLayout();
        loadTimeslots(callback);
    }

    /** The service zone under the pickup, or under the camera while there is no pickup. */
    private ServicePolygon getServicePolygon() {
        return pickupLatLng != null ? getZoneForLocation(pickupLatLng) : getServicePolygonAtCamera();
    }

    /** The expense code step of the booking (the accepted proposal ends it). */
    private RideStateController getRideStateController() {
        return getExpenseCodeMandatoryController();
    }

    private AddressLookup getRequestContext() {
        return getClientDetails();
    }

    /** The options the rider chose for the proposals: the ride option picked, if any. */
    private Map<String, String> getProposalOptions() {
        Map<String, String> options = new HashMap<>();
        if (selectedRideOptionLabel.isPresent()) {
            options.put("ride_option", selectedRideOptionLabel.get());
        }
        return options;
    }

    /** The ride of this screen (booked or in progress); null without one. */
    private Long getRideId() {
        return rideRepository.getRideId().orElse(null);
    }

    /** My next journeys opens on the day of the series just booked, holding it and its rides. */
    private void showRecurringRideDetails(@Nullable View origin, Date date,
                                          via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries series,
                                          List<via.rider.frontend.entity.ride.prescheduled.PrescheduledRide> rides, String source) {
        runIfAllowed(allowed -> {
            if (allowed) {
                Intent intent = new Intent(this, MyNextJourneysActivity.class);
                if (date != null) {
                    intent.putExtra(MyNextJourneysActivity.SET_DATE_EXTRA, date.getTime());
                }
                intent.putExtra(MyNextJourneysActivity.ORIGIN_EXTRA, source);
                if (series != null) {
                    intent.putExtra(MyNextJourneysActivity.PRE_SCHEDULE_SERIES_EXTRA, new ArrayList<>(java.util.Collections.singletonList(series)));
                }
                if (!CollectionUtils.isCollectionEmpty(rides)) {
                    intent.putExtra(MyNextJourneysActivity.PRE_SCHEDULE_RIDES_EXTRA, new ArrayList<>(rides));
                }
                startSlideActivityForResult(intent, 12);
            }
        }, origin);
    }

    private void handleSupportAction(TripSupportAction action) {
        handleTripAction(action);
    }

    /** The validated series' proposal and pricing message, as the booking listener reads them. */
    private static PrescheduledBookResponse toBookResponse(via.rider.frontend.response.PricingProposalResponse response) {
        return new PrescheduledBookResponse(response.getUUID(), response.getProposal(), null, null, null,
                null, null, null, null, null, null, response.getPricingMessage(), null);
    }

    private void clearPendingMessage() {
        pendingMessage = null;
    }

    private void updateRideSupplierUi(RideSupplier rideSupplier) {
        if (rideSupplier != null) {
            setProposalByType(rideSupplier);
            setDropoffMarkerIcon(rideSupplier);
        }
    }

    /** The accepted ride is on the map: the camera follows the ride and the trip support shows. */
    private void onAcceptedRideDisplayed() {
        autoFollowEnabled = true;
        rideAccepted = true;
        handleMapAction(CameraFocusType.ORIGIN_PICKUP, false);
    }

    private void clearCurrentRide() {
        rideInProgress = false;
        rideAccepted = false;
        rideRepository.drop();
        rideDetailsRepository.drop();
    }

    /** In search mode the map shows the pickup search, out of it the ride. */
    private void setSearchMode(boolean searching) {
        pickupController.setSuggestionsEnabled(searching);
        setPinVisible(searching);
    }

    /** Puts the drop-off pin back over the camera target after the camera stopped on it. */
    private void restoreDropoffPin() {
        if (getMapHelper() != null && getMapHelper().getCenterPin() != null) {
            getMapHelper().getCenterPin().setPosition(getMapHelper().getCameraTarget());
            getMapHelper().getCenterPin().setVisible(true);
        }
    }

    private void requestCurrentLocation(BackgroundExecutor.LocationCallback callback) {
        BackgroundExecutor.getInstance().requestLocation(callback);
    }

    /** Without a device location the fallback (may be null) is handed on instead. */
    private void requestCurrentLocation(@Nullable Location fallback, BackgroundExecutor.LocationCallback callback,
                                        FailureInvestigation failureInvestigation) {
        BackgroundExecutor.getInstance().requestLocation(location -> {
            if (location == null) {
                trackFailure(failureInvestigation);
            }
            callback.onLocationReceived(location != null ? location : fallback);
        });
    }

    /** Offline the booking buttons are off and the no-connection banner shows. */
    private void setOfflineMode(boolean offline) {
        getBottomButtonsController().setEnabled(!offline);
        setTopViewsEnabled(!offline);
        if (offline) {
            DialogUtils.showNoConnectionDialog((Activity) this);
        }
    }

    private void moveCameraTo(LatLng target, String title, boolean animate, int zoom, ActionFinishedCallback callback) {
        log.debug("moveCameraTo " + title);
        if (getMapHelper() != null) {
            getMapHelper().moveCamera(target, title, animate, zoom, callback::onFinished);
        }
    }

    private Credentials getAuthData() {
        return getCredentials();
    }

    private void enableDropoffSelection(boolean enabled) {
        pickupController.setSuggestionsEnabled(enabled);
        getBottomButtonsController().setDropOffEnabled(enabled);
    }

    private void onDropoffTooFar() {
        DialogUtils.showMessageDialog(this, getString(R.string.dropoff_too_far));
    }

    private void hideEta() {
        etaAvailable = false;
        if (pickupEtaText != null) {
            pickupEtaText.setVisibility(View.GONE);
        }
        if (dropoffEtaText != null) {
            dropoffEtaText.setVisibility(View.GONE);
        }
    }

    private PickupDropoffAddressView getSearchBar() {
        return (PickupDropoffAddressView) findViewById(R.id.pickupDropoffView);
    }

    private boolean isDropoffFocused() {
        View focused = getCurrentFocus();
        return focused != null && focused.getId() == R.id.etDropoffAddress;
    }

    private PickupController getAutocompleteController() {
        return pickupController;
    }

    private void openShareScreen() {
        openSpreadTheLove();
    }

    private void setBookingProgressVisible(boolean visible) {
        setProgressVisible(visible);
        getBottomButtonsController().setEnabled(!visible);
    }

    private void hideBookingProgress() {
        hideProgressLayout();
        setProgressVisible(false);
    }

    private void enableTopViewClicks() {
        setTopViewsEnabled(true);
        enableViewsAfterPickupDropoffSet();
    }

    /** Back to choosing the time of a scheduled ride: the proposal stays, the booking is undone. */
    private void resetPrescheduleFlow() {
        prescheduleBookingInProgress = false;
        bookingInProgress = false;
        enableTopViewClicks();
        getBottomButtonsController().showSchedule(rideController.getSelectedSchedule());
    }

    /** Back to a new booking from the pickup: proposals, dropoff and booking flags are dropped. */
    void resetBookingFlow() {
        bookingInProgress = false;
        prescheduleBookingInProgress = false;
        awaitingProposal = false;
        proposalId = null;
        proposalType = null;
        dropoffLocation = null;
        hideBookingProgress();
        resetPickupState();
    }

    @Nullable
    private ServicePolygon findWhitelistLocation(LatLng latLng) {
        ServicePolygon zone = getZoneForLocation(latLng);
        return zone != null && zone.isManualWhitelistSelection() ? zone : null;
    }

    private void showAddressLabel(String label) {
        if (MarkerType.DROPOFF.equals(activeLocationType)) {
            getPickupDropoffController().setDropoffAddress(label);
        } else {
            getPickupDropoffController().setPickupAddress(label);
        }
    }

    private PickupDropoffPresenter getAddressTypeController() {
        return getPickupDropoffController();
    }

    private PickupDropoffPresenter getAddressBar() {
        return getPickupDropoffController();
    }

    /** A chosen address is on the bar: the confirm button may go on. */
    private void setAddressSelected(boolean selected) {
        getBottomButtonsController().setConfirmEnabled(selected);
    }

    private RideLocation createRideLocation(LatLng latLng, String address, boolean exact) {
        // An exact location is sent with its address only; a pin location with both texts.
        return new RideLocation(LocationUtils.toLatLngEntity(latLng), address, exact ? null : address);
    }

    private void clearMapOverlays() {
        hideEta();
        mapPopupActive = false;
        disableMapOverlay();
    }

    private void hideProposals() {
        proposalVisible = false;
        proposalDisplayed = false;
        rideController.clearProposals();
    }

    private void resetRouteViews() {
        if (getMapFragment() != null) {
            getMapFragment().clearRoutes();
        }
        getPickupDropoffController().setRouteShown(false);
    }

    private void showNonceProgress() {
        showProgressLayout();
        getBottomButtonsController().setEnabled(false);
    }

    private void showNonceErrorDialog() {
        showNonceGenerationError();
    }

    /** The service zone holding the point; manual-selection zones win where zones overlap. */
    @Nullable
    private ServicePolygon getZoneForLocation(LatLng latLng) {
        return findZoneForLocation(latLng, getMapFragment() != null ? getMapFragment().getZones() : null);
    }

    private void resetPinImage() {
        if (getMapFragment() != null) {
            getMapFragment().setPinAddressType(AddressType.PICKUP);
        }
    }

    private void clearDropoffMarker() {
        if (getMapHelper() != null && getMapHelper().getDropoffMarker() != null) {
            getMapHelper().getDropoffMarker().remove();
        }
    }

    private void setPinVisible(boolean visible) {
        if (getMapFragment() != null) {
            if (visible) {
                getMapFragment().showPin();
            } else {
                getMapFragment().hideCenterPin();
            }
        }
    }

    private void setMapBottomPadding(int padding) {
        if (getMapFragment() != null) {
            getMapFragment().setPaddings(getPickupDropoffHeight(), getBottomButtonsHeight() + padding);
        }
    }

    /** Back to the booking views of a new ride: passengers, proposals and ETA are reset. */
    private void resetBookingViews() {
        hideProposals();
        hideEta();
        mapPopupActive = false;
        passengersController.setBubbleVisibility(View.VISIBLE);
    }

    private void resetMapGestureListener() {
        setMapGesturesEnabled(true);
        if (getMapFragment() != null) {
            getMapFragment().disableGestures(false);
        }
    }

    private void setActiveLocationType(MarkerType type) {
        setLocationType(type);
    }

    private void moveCamera(LatLng target, boolean animate, int zoom) {
        if (getMapHelper() != null) {
            getMapHelper().moveCamera(target, "", animate, zoom, null);
        }
    }

    private void setPickupPosition(@Nullable LatLng position, String reason) {
        log.debug("setPickupPosition " + reason);
        pickupLatLng = position != null ? position : originLatLng;
        if (pickupLatLng != null) {
            setAddressByLocation(pickupLatLng);
        }
    }

    private void findUserLocation() {
        requestCurrentLocation(new CurrentLocationCallback(this));
    }

    private void moveCameraToUserLocation(boolean animate, int zoom) {
        requestCurrentLocation(location -> {
            if (location != null) {
                moveCamera(LocationUtils.toLatLng(location), animate, zoom);
            }
        });
    }

    private void showAcceptedRide(RideDetails details, RideSupplier rideSupplier, boolean ignoreEta, boolean hasBooked) {
        if (!ignoreEta) {
            refreshEtaDisplay();
        }
        handleAcceptedProposal(details, rideSupplier, hasBooked, null);
    }

    void updateWalkingRoute() {
        if (dropoffLatLng != null && destinationLatLng != null && batteryModeController.getDirectionsFetcher().isEnabled()) {
            batteryModeController.getDirectionsFetcher().fetch(this, new WalkingLocation(dropoffLatLng, destinationLatLng));
        }
    }

    private void updateRideSupplier(RideSupplier rideSupplier) {
        if (rideSupplier != null) {
            currentRideSupplier = rideSupplier;
            getBottomButtonsController().setRideSupplier(rideSupplier);
        }
    }

    /** Drops the address a pending reverse geocoding would fill in, so a late answer changes nothing. */
    private void cancelReverseGeocoding() {
        pendingAddress = Optional.empty();
        currentAddress = null;
    }

    /** After a no-show the screen is back at a new pickup, with the ride dropped. */
    private void resetAfterNoShow() {
        noShowDialog = null;
        rideRepository.drop();
        resetForNewRide();
    }

    /** The map's controllers: each state listener among them (the in-ride sheet too) follows the ride from each heartbeat. */
    private via.rider.controllers.ControllersHub getRideInfoPresenter() {
        return getControllersHub();
    }

    void onManualSelection(WhitelistLocation option, ServicePolygon zone, LocationType type) {
        if (option == null || option.getLatlng() == null) {
            enableViewsAfterPickupDropoffSet();
        } else if (LocationType.PICKUP.equals(type)) {
            setPickupFromManualSelection(option, new ManualSelectionGroup(zone.getLabel(), null));
        } else {
            setDropoffFromManualSelection(option, zone);
        }
    }

    private final via.rider.analytics.BookingErrorTracker bookingErrorTracker = new via.rider.analytics.BookingErrorTracker();

    private via.rider.analytics.BookingErrorTracker getErrorTracker() {
        return bookingErrorTracker;
    }

    private via.rider.analytics.BookingErrorTracker getBookingAnalytics() {
        return bookingErrorTracker;
    }

    /** A point in a manual-selection zone takes the zone's name, with no address lookup. */
    private boolean isInsidePolygon(@Nullable ServicePolygon zone) {
        return isManualWhitelistSelected(zone);
    }

    /** Whether the camera stands on the pin (within a metre). */
    private boolean isCameraOnPin(LatLng pinPosition) {
        LatLng target = getMapHelper() != null ? getMapHelper().getCameraTarget() : null;
        return target != null && pinPosition != null && SphericalUtil.computeDistanceBetween(target, pinPosition) < 1;
    }

    private Location toLocation(LatLng latLng) {
        return LocationUtils.fromLatLng(latLng);
    }

    /** A new device location redraws the walking path to the pickup (while it is shown). */
    private void checkLocationChanged(@Nullable Location location) {
        if (location != null && pickupLatLng != null) {
            updateWalkingPathToPickup(pickupLatLng, LocationUtils.toLatLng(location),
                    new FailureInvestigation(MapActivity.class, "checkLocationChanged"));
        }
    }

    /** The zone under the chosen point becomes the pickup's or drop-off's zone. */
    private void updateForLocation(LatLng center) {
        ServicePolygon zone = getZoneForLocation(center);
        if (MarkerType.PICKUP.equals(activeLocationType)) {
            pickupLocation = zone;
        } else if (MarkerType.DROPOFF.equals(activeLocationType)) {
            dropoffLocation = zone;
        }
        refreshMapControls();
    }

    /** Moves the map to the chosen address; onPlaced runs once the camera is there. */
    private void createLocation(LatLng latLng, String address, boolean animate, int zoom, Runnable onPlaced) {
        log.debug("createLocation " + address);
        if (getMapHelper() != null) {
            getMapHelper().moveCamera(latLng, address, animate, zoom, onPlaced);
        } else {
            onPlaced.run();
        }
    }

    boolean isDialogShowing() {
        return isRideDialogShowing();
    }

    /** The rating flow is over: a pending feedback ride id that was sent is cleared. */
    private void onDropoffCheck() {
        dropoffChecked = true;
        if (feedbackSent) {
            lastFeedbackRepository.clearPendingFeedbackRideId();
        }
    }

    private void trackFailure(FailureInvestigation investigation) {
        log.warning("failure: " + investigation);
        Analytics.logEventWithAttributes("failure_investigation", MParticle.EventType.Other, investigation.getAttributes());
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

    public boolean isManualWhitelistSelected(ServicePolygon origin) {
        return origin != null && origin.isManualWhitelistSelection();
    }

    protected void fetchPricingPopup(Credentials credentials, String showMethod, ActionCallback callback, boolean doDismissErrorDialogFlow) {
        if (NetworkUtils.isNetworkConnected(this)) {
            showProgressLayout();
            new PopupRequest(credentials,
                    getCityId(), getClientDetails(),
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
        if (PermissionHelper.hasPermissions(this, "android.permission.CALL_PHONE")) {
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
                case HISTORY:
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
                    !rideController.getProposal(this.proposalId).getProposal().getProposalType().equals(ProposalType.PENDING), false, false);
        }

        new AcceptProposalRequest(
                credentials, getCityId(),
                proposalId, rideSupplier,
                getClientDetails(),
                paymentInfo, getExpenseCodeMandatoryController().getExpenseCode(),
                getExpenseCodeMandatoryController().getExpenseReason(),
                ascHandler,
                apiError -> {
                    getErrorTracker().trackAcceptProposalError(apiError);
                    bookingInProgress = false;
                    hideProgressLayout();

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

    private void bookPrescheduledRecurringRide(
            String travelNote,
            @NonNull Date pickupStartTime,
            @NonNull Date pickupEndTime,
            @NonNull Date repeatUntilTime
    ) {
        log.debug("BOOK_FLOW, cancel timer 12, BookPrescheduledRecurringRideRequest");
        cancelProposalTimer();

        prescheduleBookingInProgress = true;
        Credentials rideCredit = getCredentials();
        Long rideId = getRideId();
        // Epoch milliseconds become whole seconds by integer division, which truncates. For
        // example, 90_500 ms becomes 90 s.
        Long startSeconds = pickupStartTime.getTime() / 1000;
        Long endSeconds = pickupEndTime.getTime() / 1000;
        GroupMetadata groupMetadata = new GroupMetadata(startSeconds, endSeconds, travelNote);
        RideLocation pickupRideLocation = createRideLocation(
                pickupLatLng,
                TextUtils.isEmpty(pickupAddress) ? rideController.getPickupAddress() : pickupAddress,
                manualPickupSelected
        );
        RideLocation dropoffRideLocation = createRideLocation(
                dropoffLatLng,
                TextUtils.isEmpty(destinationAddress) ? rideController.getDropoffAddress() : destinationAddress,
                destinationFromGps
        );
        Integer passengerCount = passengersController.getPassengersCount();
        RidePricingDescriptor ridePricingDescriptor = rideController.getSelectedSchedule().getPricingDescriptor();
        List<RideCharge> rideCardCharges = heartbeatScheduler.getCharges(this);
        String lastTravelReason = travelReasonRepository.getLastTravelReason();
        RideSearchDescriptor rideSearchDescriptor = new RideSearchDescriptor(
                pickupRideLocation,
                dropoffRideLocation,
                passengerCount,
                ridePricingDescriptor,
                rideCardCharges,
                lastTravelReason);
        Long repeatUntilTimeSeconds = repeatUntilTime.getTime() / 1000;
        AddressLookup addressLookup = getAddressLookup();
        ResponseListener<PrescheduledBookResponse> responseListener = response -> {
            log.debug("BookPrescheduledRecurringSeriesRideRequest response = " + response);
            prescheduleBookingInProgress = false;
            getBottomButtonsController().reset();
            rideController.resetBooking();
            bookingInProgress = false;
            if (response != null) {
                // The JourneyCountEvent is posted only when the series reports at least one ride.
                if (response.getPrescheduledRecurringSeriesRides() != null && response.getPrescheduledRecurringSeries().getRidesNumber() > 0) {
                    ViaRiderApplication.getInstance().getEventBus().post(new JourneyCountEvent(response.getPrescheduledRecurringSeries().getRidesNumber()));
                }
                log.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
                if (getMapController() != null) {
                    // The passenger count goes back to 1 for the next booking, but only while a
                    // map controller exists.
                    passengersController.setPassengersCount(1);
                }
                // Charges are cleared so they do not carry over into the next booking.
                heartbeatScheduler.setCharges(null);
                hideProgressLayout();
                rideState = RideState.NONE;
                setBookingProgressVisible(false);
                hideBookingProgress();
                // With no title, the series details open at once. With a title, the confirmation
                // dialog shows first, and the details open on dismissal only when the confirmation
                // type is RESERVED.
                if (TextUtils.isEmpty(response.getTitle())) {
                    showRecurringRideDetails(null, pickupStartTime, response.getPrescheduledRecurringSeries(), response.getPrescheduledRecurringSeriesRides(), "book_ride");
                } else {
                    Dialog dialog = new PreScheduleConfirmationDialog(this, response);
                    dialog.setOnDismissListener(di -> {
                        if (ConfirmationType.RESERVED.equals(response.getConfirmationType())) {
                            showRecurringRideDetails(null, pickupStartTime, response.getPrescheduledRecurringSeries(), response.getPrescheduledRecurringSeriesRides(), "book_ride");
                        }
                    });
                    dialog.show();
                    logPrescheduleImpression(response);
                }
            }
        };
        ErrorListener errorListener = error -> {
            prescheduleBookingInProgress = false;
            getBookingAnalytics().logBookingFailure(error);
            getBookingAnalytics().logError(error);
            log.debug("BOOK_FLOW, Enable top view clicks 21");
            enableTopViewClicks();
            pickupController.refresh();
            getMapController().setBookingMode(false);
            bookingInProgress = false;
            MapFragment fragment = getMapFragment();
            if (fragment != null) {
                fragment.setClickable(true);
            }
            setBookingProgressVisible(false);
            hideBookingProgress();
            // The three prescheduled-ride error types reset the preschedule flow once the dialog
            // is clicked. Every other error resets the whole booking flow.
            if (error instanceof PrescheduledRideError || error instanceof PrescheduledRideOverbookingError || error instanceof PrescheduledRideTimeslotError) {
                DialogUtils.showErrorDialog(this, error.getMessage(), (dialog, which) -> resetPrescheduleFlow());
            } else {
                showError(error, (dialog, which) -> resetBookingFlow());
            }
        };

        BookPrescheduledRecurringRideRequest bookPrescheduledRecurringRideRequest = new BookPrescheduledRecurringRideRequest(rideCredit, rideId, groupMetadata, rideSearchDescriptor, rideController.getSelectedSchedule().getRepeatType(), repeatUntilTimeSeconds, addressLookup, responseListener, errorListener);
        bookPrescheduledRecurringRideRequest.send();
    }

    private void logPrescheduleImpression(PrescheduledBookResponse response) {
        // RESERVED logs the confirmation impression, and any other confirmation type, including
        // null, logs the reservation impression.
        String eventName = ConfirmationType.RESERVED.equals(response.getConfirmationType()) ? "prescheduled_ride_confirmation_impression" : "prescheduled_ride_reservation_impression";
        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("origin", "book_ride");

        // Each timestamp key is added only when its value is non-null, so absent values are left
        // out of the event rather than sent as "null".
        if (response.getPickupStartTimestamp() != null) {
            eventData.put("pickup_start_time", String.valueOf(response.getPickupStartTimestamp()));
        }

        if (response.getPickupEndTimestamp() != null) {
            eventData.put("pickup_end_time", String.valueOf(response.getPickupEndTimestamp()));
        }

        if (response.getDropoffStartTimestamp() != null) {
            eventData.put("dropoff_start_time", String.valueOf(response.getDropoffStartTimestamp()));
        }

        if (response.getDropoffEndTimestamp() != null) {
            eventData.put("dropoff_end_time", String.valueOf(response.getDropoffEndTimestamp()));
        }

        if (response.getPrescheduledRecurringSeries() != null) {
            eventData.put("preschedule_request_id", String.valueOf(response.getPrescheduledRecurringSeries().getId()));
        }

        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Other, eventData);
    }

    @Override
    public void onSuggestedAddressSelected(AddressSelectedEvent event) {
        if (event != null && event.isValid()) {
            SavedPlace savedPlace = event.getPlace();
            LatLng latLng = new LatLng(savedPlace.getLatitude(), savedPlace.getLongitude());
            // Look up a whitelisted location off the main thread, then handle the selection on the main thread
            io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Optional<ServicePolygon>>) emitter -> {
                emitter.onNext(Optional.ofNullable(findWhitelistLocation(latLng)));
            }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(location -> handleSuggestedAddress(location.isPresent() ? location.get() : null, event));
        }
    }

    private void handleSuggestedAddress(ServicePolygon loc, AddressSelectedEvent event) {
        boolean isManual;
        boolean isAddress;
        Place selectedAddress = event.getPlace();
        int suggestionIndex = selectedAddress.getIndex();
        isManual = event.isManual();
        isAddress = event.isAddress();
        // A suggestion counts as predefined only when it is neither manual nor an address.
        boolean isPredefined = !isManual && !isAddress;
        LatLng addressLatLng = new LatLng(selectedAddress.getLatitude(), selectedAddress.getLongitude());

        log.debug("suggestedAddressEvent: " + event);
        // The exact flag is stored only for the marker type being edited, and the other side's
        // flag is kept.
        switch (activeLocationType) {
            case PICKUP:
                manualPickupSelected = event.isExact();
                break;
            case DROPOFF:
                destinationFromGps = event.isExact();
                break;
            default:
                break;
        }

        // The whitelist label is shown only for address events whose lookup returned a manual
        // whitelist selection. Otherwise the short address is used, falling back to the full
        // address when it is empty.
        if (event.isAddress() && isManualWhitelistSelected(loc)) {
            showAddressLabel(loc.getLabel());
        } else {
            showAddressLabel(TextUtils.isEmpty(selectedAddress.getShortAddress()) ? selectedAddress.getAddress() : selectedAddress.getShortAddress());
        }

        log.debug("Address Suggestions: Center on location: " + addressLatLng);
        // When the bottom selection is DROPOFF, dropoffLocation takes the lookup result, which is
        // null when no whitelist location matched.
        if (getBottomButtonsController().getSelection() == BottomButtonsController.Selection.DROPOFF) {
            dropoffLocation = loc;
        }

        // A manual selection locks the pickup and dropoff buttons. Any other selection disables
        // the pin and, when a map layer exists, registers an AddressSelectionMapCallback.
        if (isManual) {
            log.debug("BOOK_FLOW, activity result, setPickupDropoffButtonsClickable = false");
            getBottomButtonsController().setPickupDropoffButtonsClickable(false);
        } else {
            getMapController().setPinEnabled(false);
            if (getMapLayer() != null) {
                getMapLayer().addMapCallback(new AddressSelectionMapCallback(this));
            }
        }

        log.debug("1CLICK_STEP2, Search with result");
        pickupController.onAddressSearched();

        String addressMainText = selectedAddress.getAddress();
        String addressTitle = TextUtils.isEmpty(selectedAddress.getName()) ? addressMainText : selectedAddress.getName();
        saveToHistory(addressLatLng, addressMainText, addressTitle);

        String localAddress = null;
        if (MarkerType.PICKUP.equals(activeLocationType)) {
            getAddressTypeController().setAddressType(AddressType.PICKUP);
            applyPickupLocation(new AddressEntity(addressMainText, addressTitle, addressTitle));
            localAddress = pickupAddress;
        } else if (MarkerType.DROPOFF.equals(activeLocationType)) {
            // The POI is looked up before onDestinationChanged so the timetable check below uses
            // the tapped coordinates.
            PoiEntity poiEntity = getMapLayer().findPoi(addressLatLng);
            getAddressTypeController().setAddressType(AddressType.DROPOFF);
            onDestinationChanged(new AddressEntity(addressMainText, addressTitle, addressTitle));
            localAddress = destinationAddress;

            if (DropoffTapMatcher.matchesDropoffAction(poiEntity, "public_transit_timetable")) {
                openPublicTransitTimetable(poiEntity);
                // A transit-timetable stop hands off to the timetable screen and returns here, so
                // the map update, selection tracking, search-box analytics, setAddressSelected and
                // the bottom-button sync below never run for it.
                return;
            }
        }
        // This copy is effectively final so the createLocation callback can capture it.
        final String finalActiveAddress = localAddress;

        getMapController().update();

        log.debug("GEOCODER_CHECK 1, mDestinationAddress = " + destinationAddress);
        // When a route is already on screen, an address event only re-frames origin and
        // destination, and selection tracking happens immediately.
        if (getMapController().isRouteShown() && event.isAddress()) {
            showOriginAndDestination(addressLatLng);
            bookingParams.trackSelection(isManual, isAddress, isPredefined, suggestionIndex, activeLocationType);
        } else {
            if (getMapController().isRouteShown()) {
                getMapController().setRouteShown(false);
                getMapLayer().clearRoute();
                restoreMapControls();

                // After 150 ms the passenger container becomes VISIBLE (0). The button is set to
                // INVISIBLE (4) when there is no map layer or its passengers button is disabled.
                UiUtils.postDelayed2(() -> {
                    passengersController.setContainerVisibility(View.VISIBLE);
                    passengersController.setButtonVisibility(getMapLayer() == null || !getMapLayer().isPassengersButtonEnabled() ? View.INVISIBLE : View.VISIBLE);
                }, 150L);
            }

            // Manual whitelist selections are shown with a wider zoom than regular addresses
            int zoomLevel = loc != null && loc.isManualWhitelistSelection() ? 13 : 17;
            boolean finalIsPredefined = isPredefined;
            // Selection tracking and the manual pickup/dropoff update wait until createLocation
            // has placed the location.
            createLocation(addressLatLng, finalActiveAddress, true, zoomLevel, () -> {
                bookingParams.trackSelection(isManual, isAddress, finalIsPredefined, suggestionIndex, activeLocationType);
                if (isManual) {
                    log.debug("1CLICK_STEP2, onActivityResult");
                    setPickupDropoff(addressLatLng, finalActiveAddress);
                }
                getMapController().onLocationSet();
                updateForLocation(getMapLayer().getCenter());
            });
        }

        if (event.getPlace() != null) {
            // Analytics are logged on a separate thread so the map flow here is not held up.
            new Thread(() -> {
                HashMap<String, String> analyticsData = new HashMap<>();
                analyticsData.put("last_address_input", event.getLastInput());
                analyticsData.put("address_selected", event.getPlace().getAddress());

                // The direction is dropoff if either the marker type or the bottom selection says
                // so. used_suggestion is "1" only when the marker type itself matches.
                if (activeLocationType.equals(MarkerType.DROPOFF) || getBottomButtonsController().getSelection().equals(BottomButtonsController.Selection.DROPOFF)) {
                    analyticsData.put("direction", "dropoff");
                    analyticsData.put("used_suggestion", activeLocationType.equals(MarkerType.DROPOFF) ? "1" : "0");
                    Analytics.logEventWithAttributes("search_box", MParticle.EventType.Transaction, analyticsData);
                } else if (activeLocationType.equals(MarkerType.PICKUP) || getBottomButtonsController().getSelection().equals(BottomButtonsController.Selection.PICKUP)) {
                    analyticsData.put("direction", "pickup");
                    analyticsData.put("used_suggestion", activeLocationType.equals(MarkerType.PICKUP) ? "1" : "0");
                    Analytics.logEventWithAttributes("search_box", MParticle.EventType.Transaction, analyticsData);
                }
            }).start();
        }

        setAddressSelected(true);

        // The bottom selection is synced to the marker type being edited, and anything other than
        // DROPOFF counts as PICKUP.
        getBottomButtonsController().setSelection(activeLocationType.equals(MarkerType.DROPOFF) ? BottomButtonsController.Selection.DROPOFF : BottomButtonsController.Selection.PICKUP);
    }

    private void openPublicTransitTimetable(PoiEntity poiEntity) {
        // The destination and the dropoff both take the POI's position before the timetable opens,
        // and its result returns under request code 15.
        destinationLatLng = poiEntity.getLatLng();
        dropoffLatLng = poiEntity.getLatLng();
        startActivityForResult(PublicTransportTimetableActivity.createIntent(this, poiEntity), 15);
    }

    ValidateRecurringPreScheduledRideRequest createBookRideRequest(
            Credentials rideCredit,
            AddressEntity currentDropoffLocation,
            final DirectionsEntity directions,
            String origin
    ) {
        Long pickupTime;
        Long dropoffTime;
        Long repeatUntilTime;
        // Without a selected schedule, the pickup, dropoff and repeat-until times are all null.
        if (rideController != null && rideController.getSelectedSchedule() != null) {
            RideSchedule schedule = rideController.getSelectedSchedule();
            pickupTime = schedule.getStartTime() != null ? Long.valueOf(schedule.getStartTime().getTime() / 1000) : null;
            dropoffTime = schedule.getEndTime() != null ? Long.valueOf(schedule.getEndTime().getTime() / 1000) : null;
            // A schedule with no repeat-until date uses the current time in seconds.
            repeatUntilTime = schedule.getRepeatUntil() != null ? schedule.getRepeatUntil().getTime() / 1000 : new Date().getTime() / 1000;
        } else {
            pickupTime = dropoffTime = repeatUntilTime = null;
        }
        RideSchedule chosen = rideController.getSelectedSchedule();
        Long rideId = getRideId();
        GroupMetadata groupMetadata = new GroupMetadata(pickupTime, dropoffTime, origin);
        RideLocation pickupRideLocation = createRideLocation(
                pickupLatLng,
                getMapController().getPickupAddress(),
                manualPickupSelected
        );
        RideLocation dropoffRideLocation = createRideLocation(
                dropoffLatLng,
                TextUtils.isEmpty(currentDropoffLocation.getAddress()) ? getMapController().getDropoffAddress() : currentDropoffLocation.getAddress(),
                destinationFromGps
        );
        Integer passengerCount = passengersController.getPassengersCount();
        RidePricingDescriptor ridePricingDescriptor = chosen != null ? chosen.getPricingDescriptor() : null;
        List<RideCharge> rideCardCharges = heartbeatScheduler.getCharges(this);
        String lastTravelReason = travelReasonRepository.getLastTravelReason();
        RideSearchDescriptor rideSearchDescriptor = new RideSearchDescriptor(
                pickupRideLocation,
                dropoffRideLocation,
                passengerCount,
                ridePricingDescriptor,
                rideCardCharges,
                lastTravelReason);
        AddressLookup addressLookup = getAddressLookup();
        BookPrescheduledRideListener listener = new BookPrescheduledRideListener();
        PrescheduleErrorListener errorListener = new PrescheduleErrorListener();
        return new ValidateRecurringPreScheduledRideRequest(rideCredit, rideId, groupMetadata, rideSearchDescriptor, chosen != null ? chosen.getRepeatType() : null, repeatUntilTime, addressLookup,
                response -> listener.onResponse(toBookResponse(response)), errorListener);
    }

    void showTravelReasonPopup(TravelReasonDialog.Listener listener) {
        new TravelReasonsRequest(new TravelReasonsParams(getCredentials(), getRideId(), getAddressLookup()),
                response -> new TravelReasonDialog(this, response.getDialogTitle(), response.getTravelReasonDetailsList(), listener).show(),
                error -> {
                    log.debug("showTravelReasonPopup: error while getting travel reasons from server", error);
                    resetBookingFlow();
                    enableTopViewClicks();
                }).send();
    }

    protected void refreshBookingState(RideDetails proposal, boolean showSheet, RideSupplier rideSupplier, boolean refinedFeatureSupported, Boolean splitPaymentSupported) {
        // Map overlays, proposals and route views are cleared before the accepted proposal is
        // applied, and the ride sheet opens only when showSheet is true.
        clearMapOverlays();
        hideProposals();
        resetRouteViews();
        handleAcceptedProposal(proposal, rideSupplier, refinedFeatureSupported, splitPaymentSupported);
        if (showSheet) {
            showRideSheet();
        }
    }

    void replaceDialog(@Nullable DialogCallback replacement) {
        // The old dialog is dismissed only while the activity is not finishing and the dialog is
        // showing. A null replacement just clears the field.
        if (!isFinishing() && cancelProposalDialog != null && cancelProposalDialog.isShowing()) {
            cancelProposalDialog.dismissSafely();
        }

        cancelProposalDialog = replacement;
    }

    private void showAnnouncementOrError(TException e) {
        // Without an announcement, the error dialog resets the booking flow on click. With one,
        // the skip-billing announcement dialog is shown instead.
        if (e.getAnnouncement() == null) {
            showError(e, (dialog, which) -> resetBookingFlow());
        } else {
            DialogUtils.showAnnouncementDialog(
                this,
                e.getAnnouncement(),
                ActionDialog.SignupDialogType.SKIP_BILLING_PROPOSAL,
                new SkipBillingProposalClickListener(this)
            );
        }
    }

    protected void requestPaymentNonce(ResultCallback<PaymentInfo> onNonceResult) {

        ProposalEntry proposalResponse = rideController.getProposal(proposalId);

        // distanceTravelled is set to the proposal's ride cost as a double.
        distanceTravelled = getRideCostAsDouble(proposalResponse.getProposal().getRideInfo());
        showNonceProgress();
        bookingInProgress2 = false;
        // The proposal timer is paused before nonce creation starts.
        rideController.pauseProposalTimer();
        addSubscription(createPaymentNonce(
            new PaymentNonceRequest(
                proposalResponse.getProposal().getRideInfo().getRideCost().intValue(),
                proposalResponse.getCurrency(),
                false,
                false
            ),
            RequestReason.BOOK_RIDE,
            String.valueOf(proposalResponse.getProposal().getProposalId())
        ).doFinally(
            () -> {
                rideController.resumeProposalTimer();
            }
        ).subscribe(
            result -> {
                log.debug("Braintree: onNonceCreated()");
                // With a nonce present, the proposal is checked before the callback gets the
                // result. With no nonce, the callback gets null right away.
                if (result.isPresent()) {
                    validateNonce(result.get().getNonce(), nonce -> onNonceResult.onResult(result.get()));
                } else {
                    onNonceResult.onResult(null);
                }
            },
            throwable -> {
                log.error("Braintree: onNonceCreateError()");
                // A result code is passed only for NonceCreationException. Any other throwable
                // passes null and ends in the generic nonce error dialog.
                handleNonceFailure(throwable, throwable instanceof NonceCreationException ? ((NonceCreationException) throwable).getErrorCode() : null);
            }
        ));
    }

    private void validateNonce(@NonNull String nonce, @NonNull ResultCallback<String> onValidNonce) {
        bookingInProgress2 = true;
        // The proposal is expired unless it is still active or a prescheduled one that has not expired
        final boolean proposalNotExpired = !(!rideController.hasActiveProposal()
                && (rideController.hasActiveProposal() || rideController.isProposalExpired() || !rideController.isPrescheduleMode()));
        // For example, with no active proposal in preschedule mode and not expired, booking goes
        // on. With no active proposal outside preschedule mode, it stops. On the stopped path
        // onValidNonce is never called, so the caller's result callback never fires.
        if (proposalNotExpired) {
            onValidNonce.onResult(nonce);
        } else {
            log.debug("Braintree: onNonceCreated(), proposal expired");
            hideBookingProgress();
            awaitingProposal = false;
            resetViewsState();
            setProposalClicksEnabled(true);
        }
    }

    void handleNonceFailure(@Nullable Throwable throwable, @Nullable Integer resultCode) {
        bookingInProgress2 = true;
        hideBookingProgress();
        awaitingProposal = false;

        // A non-null result code is treated as a cancelled nonce. Outside preschedule mode, or
        // with forceCancel set, the views are reset. Otherwise the selected schedule stays shown
        // in the bottom buttons.
        if (resultCode != null) {
            log.error("Braintree: nonce was cancelled");
            if (!rideController.isPrescheduleMode()) {
                resetViewsState();
            } else if (forceCancel) {
                resetViewsState();
            } else {
                getBottomButtonsController().showSchedule(rideController.getSelectedSchedule());
            }
        } else {
            log.error("Unable to generate nonce");
            showNonceErrorDialog();
        }
        // Proposal clicks are re-enabled after either branch.
        setProposalClicksEnabled(true);
    }

    protected void logMParticleEvent(String eventName, Map<String, String> m) {
        LinkedHashMap<String, String> eventInfo = new LinkedHashMap<>();
        // Without both pickup and dropoff, no event is logged at all.
        if (pickupLatLng == null || dropoffLatLng == null) {
            return;
        }
        eventInfo.put("origin_lat", String.valueOf(pickupLatLng.latitude));
        eventInfo.put("origin_long", String.valueOf(pickupLatLng.longitude));
        eventInfo.put("destination_lat", String.valueOf(dropoffLatLng.latitude));
        eventInfo.put("destination_long", String.valueOf(dropoffLatLng.longitude));
        eventInfo.put("n_passengers", String.valueOf(passengersController.getPassengersCount()));
        eventInfo.put("city_id", String.valueOf(getCityId()));
        eventInfo.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
        if (proposalDeeplink != null) {
            eventInfo.put("referrer", proposalDeeplink.getReferrer());
            eventInfo.put("quote_price_in_cents", String.valueOf(proposalDeeplink.getQuotePriceInCents()));
            eventInfo.put("quote_eta_in_minutes", String.valueOf(proposalDeeplink.getQuoteEtaInMinutes()));
        }
        if (currentRideSupplier != null) {
            eventInfo.put("ride_supplier", currentRideSupplier.toString());
        }

        // The first matching rule wins. A manual-whitelist origin zone beats a manual-whitelist
        // destination zone. "In city" means the dropoff lies inside the origin zone polygon,
        // tested with rhumb lines because geodesic is false. The result is stored in
        // cancelReasonText and stays there after this call.
        ServicePolygon origin = getZoneForLocation(pickupLatLng);
        ServicePolygon destination = getZoneForLocation(dropoffLatLng);
        if (origin != null && origin.isManualWhitelistSelection()) {
            cancelReasonText = "From airport";
        } else if (destination != null && destination.isManualWhitelistSelection()) {
            cancelReasonText = "To airport";
        } else if (origin != null && PolyUtil.containsLocation(dropoffLatLng, origin.getGoogleTypLatLngList(), false)) {
            cancelReasonText = "In city";
        } else {
            cancelReasonText = "Other";
        }

        if (cancelReasonText != null) {
            eventInfo.put("request_type", cancelReasonText);
        } else {
            eventInfo.put("request_type", "N/A");
        }

        eventInfo.put("origin_favorite_label", originFavoriteLabel);
        eventInfo.put("destination_favorite_label", destinationFavoriteLabel);

        GetAccountResponse riderInfoResponse = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();
        if (riderInfoResponse != null) {
            eventInfo.put("credit_remaining", String.valueOf(riderInfoResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit()));
        }

        // The timing, proposal_id and proposal_type attributes are added only for "BookRide". A
        // null proposalId is written as the text "null", and proposal types other than the two
        // below add no proposal_type key.
        if ("BookRide".equals(eventName)) {
            String time = EventTimer.getInstance().getElapsedTimeText("BookRide");
            if (time != null) {
                eventInfo.put("time to book a ride", time);
            }
            eventInfo.put("proposal_id", String.valueOf(proposalId));
            if (proposalType != null) {
                if (proposalType == ProposalType.IMMEDIATE) {
                    eventInfo.put("proposal_type", "immediate");
                } else if (proposalType == ProposalType.PENDING) {
                    eventInfo.put("proposal_type", "pending");
                }
            }
            log.debug("BOOK_EVENT, id = " + proposalId + "; type = " + proposalType + "; time = " + EventTimer.getInstance().getElapsedTime("BookRide"));
        }
        log.debug("CHECK_MPARTICLE, property = " + eventName + "; eventInfo = " + eventInfo);

        // The caller's entries are added last, so any key they share with the built-in attributes
        // overrides it.
        if (m != null && !m.isEmpty()) {
            eventInfo.putAll(m);
        }

        Analytics.logEventWithAttributes(
                eventName,
                MParticle.EventType.Transaction,
                eventInfo
        );
    }

    protected void showLocationSelection(LocationType type, List<WhitelistLocation> locations) {
        LatLng tabCenter = getMapFragment().getCameraTarget();
        // The pin marker position is preferred. The camera target is used when there is no pin.
        LatLng coordinates = getMapFragment() != null && getMapFragment().getPinMarker() != null
                ? getMapFragment().getPinMarker().getPosition() : tabCenter;
        ServicePolygon currentLocation = getZoneForLocation(coordinates);
        log.debug("1CLICK_STEP2, Try to set " + type.name() + ", openManualSelectionDialog");
        boolean selectionHandled = false;
        // Selection goes ahead only while the activity is alive, the list is not empty and the pin
        // or camera point falls inside a known zone.
        if (!isFinishing() && locations != null && !locations.isEmpty() && currentLocation != null) {
            // Several locations open the picker dialog. A single location is applied directly with
            // no dialog.
            if (locations.size() > 1) {
                bottomSheetDialog = ManualSelectionDialog.create(this, locations, type, currentLocation, new ManualSelectionListener(this, currentLocation, type));
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    bottomSheetDialog.show();
                }
                selectionHandled = true;
            } else if (locations.size() != 1) {
                log.debug("BOOK_FLOW, Enable top view clicks 22");
            } else {
                WhitelistLocation location = locations.get(0);
                if (location != null && location.getLatlng() != null) {
                    if (type.equals(LocationType.PICKUP)) {
                        setPickupFromManualSelection(location, new ManualSelectionGroup(currentLocation.getLabel(), locations));
                    } else {
                        setDropoffFromManualSelection(location, currentLocation);
                    }
                }
                selectionHandled = true;
            }
        } else {
            log.debug("BOOK_FLOW, Enable top view clicks 16");
        }
        // When no selection path took over, views are re-enabled and progress is hidden so the
        // screen is not left blocked.
        if (!selectionHandled) {
            enableViewsAfterPickupDropoffSet();
            hideProgressLayout();
        }
    }

    private void setDropoffFromManualSelection(WhitelistLocation item, ServicePolygon location) {
        // Dropoff and destination are set to the same whitelisted point. The address joins the
        // zone and item labels, for example "Zone A, Gate 3".
        dropoffLatLng = new LatLng(item.getLatlng().getLat(), item.getLatlng().getLng());
        destinationLatLng = new LatLng(item.getLatlng().getLat(), item.getLatlng().getLng());
        addressLine3 = location.getLabel();
        destinationAddress = location.getLabel() + ", " + item.getLabel();
        log.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
        getPickupDropoffController().setDropoffAddress(destinationAddress);
        destinationFromGps = true;
        getAddressBar().setActiveAddressType(AddressType.DROPOFF);
        setDropOff(true, new AddressEntity(), "setDropoffFromManualSelection");
    }

    public void resetPickupLocation(boolean skipPickupReset, boolean isMapClicked) {
        BookingFlowUtils.reset();
        manualPickupSelected = false;
        destinationFromGps = false;
        if (getMapFragment() != null) {
            getMapFragment().clearRoutes();
        }
        resetPinImage();
        this.bottomButtonsController.reset();
        clearDropoffMarker();
        setPinVisible(true);
        getBottomButtonsController().setVisible(true);
        getBottomButtonsController().setButtonState(BottomButtonsController.ButtonState.PICKUP);

        bookingController.updateState(isRideInProgress(), true, false);

        log.debug("BOOK_FLOW, PICKUP_SET");
        log.debug("PADDING, reset map padding in pickup");
        setMapBottomPadding(0);
        resetBookingViews();
        removeVanMarkers();
        bookingParams.setStartTime(System.currentTimeMillis());
        bookingParams.setSource("map pin");
        destinationFavoriteLabel = "N/A";
        // Integer.MIN_VALUE sits below any real minute count.
        this.lastEtaMinutes = Integer.MIN_VALUE;
        log.debug("BOOK_FLOW, cancel timer 2");

        rideController.cancelTimer();
        rideState = RideState.NONE;

        this.resetMapGestureListener();

        if (getMapFragment() != null) {
            getMapFragment().clearMarkers();
            setActiveLocationType(MarkerType.PICKUP);
            refreshWalkingMap();
            getMapFragment().setPinAddressType(AddressType.PICKUP);
            getMapFragment().showPin();
        }
        getPickupDropoffController().reset();

        getBottomButtonsController().setButtonState(BottomButtonsController.ButtonState.PICKUP);

        getBottomButtonsController().setEnabled(true);
        getPickupDropoffController().setAddressType(AddressType.PICKUP);
        getPickupDropoffController().setTitle(viavan.rider.R.string.set_pickup_location_title);
        getPickupDropoffController().setDropoffVisibility(View.GONE);
        getPickupDropoffController().setDropoffAddress("");

        this.autoFollowEnabled = false;

        log.debug("1CLICK_STEP2, Hide dropoff suggestions list: Reset pickup");

        this.pickupController.hideSuggestions();
        this.passengersController.setBookedViewVisibility(View.GONE);
        this.passengersController.setSummaryVisibility(View.GONE);
        this.passengersController.setSelectorVisibility(View.VISIBLE);
        this.passengersController.setCounterVisibility(View.VISIBLE);
        getPickupDropoffController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_NOT_SET);
        this.originFavoriteLabel = "N/A";

        setMapBottomPadding(0);

        // With a known origin, the pickup is reset in place, and the camera moves to it at zoom 17
        // only for a map click. Otherwise the user location is looked up first.
        if (originLatLng != null) {
            if (isMapClicked) {
                moveCamera(originLatLng, true, 17);
            }
            setPickupPosition((LatLng) null, "resetPickup");
        } else {
            this.findUserLocation();
            if (isMapClicked) {
                moveCameraToUserLocation(true, 17);
            }
        }

        // skipPickupReset keeps the ride controller state and the current button text.
        if (!skipPickupReset) {
            rideController.reset();
            if (getBottomButtonsController() != null) {
                getBottomButtonsController().setButtonText(getString(BottomButtonType.VIA_PROPOSAL.getTextRes()));
            }
        }

        log.debug("BOOK_FLOW, Enable top view clicks 24");
        enableViewsAfterPickupDropoffSet();

        proposalDeeplink = null;

        // The heartbeat is restarted only after the ride state, labels and deeplink have all been
        // reset.
        log.debug("resetPickup - calling restartHeartBeat()");
        restartHeartBeat();
        showLoadingState();
    } // resetPickupLocation()

    protected via.rider.frontend.entity.location.Location createLocation(@NonNull LatLng coordinates, String label, boolean whitelisted) {
        if (coordinates != null) {
            return new via.rider.frontend.entity.location.Location(new CoordinatePair(coordinates.latitude, coordinates.longitude), null, label, whitelisted);
        } else {
            return null;
        }
    }

    /**
     * A delay equal to the current one is a no-op, so repeated heartbeats asking for the same rate
     * do not restart the heartbeat. Values are milliseconds, so 10000 is 10 seconds.
     */
    private void changeHeartbeatDelay(final int newHeartbeatDelay, String changeReason) {
        log.debug("changeHeartBeatDelay() newHeartbeatDelay=" + newHeartbeatDelay + " changeReason=" + changeReason);
        if (this.heartbeatDelay != newHeartbeatDelay) {
            this.heartbeatDelay = newHeartbeatDelay;
            this.restartHeartBeat();
        }
    }

    private void updateBoardingPass(HeartBeatResponse response, RideDetails details) {
        if (response.getBoardingPass() != null) {
            boolean boardingPassCreated = false;
            if (boardingPassDialog == null) {
                boardingPassDialog = new BoardingPassDialog(this);
                boardingPassCreated = true;
            }
            if (details.getRideInfo() != null) {
                boardingPassDialog.setBoardingPass(response.getBoardingPass(), details.getRideInfo().getVanInfo());
            }
            // A null popUpDisplay counts as false. The pass content is still refreshed above
            // before this early return.
            if (response.getBoardingPass().popUpDisplay() == null || !response.getBoardingPass().popUpDisplay()) {
                return;
            }
            // Only a freshly created dialog or one not currently displayed is shown, so repeated
            // heartbeats do not reopen a visible boarding pass.
            if (boardingPassCreated || !boardingPassDialog.isDisplayed()) {
                boardingPassDialog.setAutoDismiss(true);
                boardingPassDialog.display(true);
            }
        } else {
            // When a response has no boarding pass, the dialog reference is dropped, and the next
            // pass builds a new dialog.
            boardingPassDialog = null;
        }
    }

    private void onRideStatusAccepted(RideDetails details, RideSupplier acceptInfo, boolean ignoreRideETA, boolean hasBooked) {
        log.debug("HB_RIDE_STATUS, onRideStatusAccepted, mWasRideStatusChanged = " + rideStatusChanged);
        final long hbTime = RideApi.getInstance().getLastHeartbeatTime();
        log.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + hbTime + ", updateTime = " + lastUpdateTime);
        // The passenger count counts as updated only when the last heartbeat is newer than
        // lastUpdateTime.
        getAcceptedProposalController().setPassengerCountUpdated(hbTime > lastUpdateTime);

        // The new-ride reset runs in two cases: on a status change that is not being ignored, or
        // on an unchanged status when an earlier accepted response was skipped.
        if ((rideStatusChanged && !ignoreOneHeartbeatResponse) || (!rideStatusChanged && wasHeartbeatSkipped)) {
            log.debug("HB_RIDE_STATUS, onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + ignoreOneHeartbeatResponse + ", mWasHeartbeatSkiped = " + wasHeartbeatSkipped);
            wasHeartbeatSkipped = false;
            bookingStarted = true;
            proposalId = null;
            resetForNewRide();
            hideProgressLayout();
            showBatteryEfficientPrompt();
        }

        // update HB according to the battery efficient mode and whether the van is far away or close
        if (!BatteryModeManager.getInstance().isBatteryEfficientModeOn()) {
            if (this.heartbeatDelay != 10000) {
                changeHeartbeatDelay(10000, "Ride Accepted");
            }
        } else {
            try {
                // Despite the name, this is milliseconds until pickup. getInternalEta() is
                // multiplied by 1000, so it is treated as epoch seconds. Example: an ETA of
                // 1,700,000,120 s at a current time of 1,700,000,000,000 ms gives 120,000 ms.
                long vanDistance = details.getRideInfo().getPickup().getInternalEta() * 1000L - System.currentTimeMillis();

                if (vanDistance > BatteryModeManager.HeartbeatInterval.WFR_VAN_CLOSE.getDelay() && this.heartbeatDelay != BatteryModeManager.HeartbeatInterval.WFR_VAN_FAR.getDelay()) {
                    changeHeartbeatDelay(BatteryModeManager.HeartbeatInterval.WFR_VAN_FAR.getDelay(), "Ride Accepted - Battery Efficient - van far");
                } else if (vanDistance <= BatteryModeManager.HeartbeatInterval.WFR_VAN_CLOSE.getDelay() && this.heartbeatDelay != BatteryModeManager.HeartbeatInterval.WFR_VAN_CLOSE.getDelay()) {
                    changeHeartbeatDelay(BatteryModeManager.HeartbeatInterval.WFR_VAN_CLOSE.getDelay(), "Ride Accepted - Battery Efficient - van close");
                }
            } catch (NullPointerException e) {
                changeHeartbeatDelay(10000, "Ride Accepted - battery efficient mode - NullPointerException: " + e.getMessage());
            }
        }

        setMapGesturesEnabled(true);
        // When this response is ignored, wasHeartbeatSkipped is set so that the next accepted
        // response runs the reset branch above even if the ride status did not change. That flag
        // is cleared again inside that branch.
        if (!ignoreOneHeartbeatResponse) {
            log.debug("HB_RIDE_STATUS, !SKIP onRideStatusAccepted");
            showAcceptedRide(details, acceptInfo, ignoreRideETA, hasBooked);
        } else {
            log.debug("HB_RIDE_STATUS, SKIP onRideStatusAccepted");
            wasHeartbeatSkipped = true;
        }
    }

    private void onRideStatusBoarded(RideDetails details, TaboolaNewsfeedConfig statusInfo) {
        log.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + rideStatusChanged);
        // The dropoff ETA is shown only when positive. Otherwise etaAvailable is cleared.
        if (dropoffEtaText != null) {
            Double eta = details.getRideInfo().getDropoff().getEtaTime();
            if (eta != null && eta > 0.0) {
                String time = DateFormatter.formatEta(eta);
                dropoffEtaText.setText(time);
                etaAvailable = true;
                log.debug("onRideStatusBoarded, time = " + time);
            } else {
                etaAvailable = false;
            }
            updateWalkingRoute();
        }

        dismissDialog();
        setMapGesturesEnabled(false);

        // The one-time boarding setup runs only on the heartbeat where the status changed. The
        // heartbeat rate and map updates below run on every boarded heartbeat.
        if (rideStatusChanged) {
            Analytics.trackLocation("AldabexSDK: rider boarded, report location", featureToggles.isFortedSdkEnabled());
            rideState = RideState.ACCEPTED_RIDE;
            proposalId = null;
            bookingStarted = true;
            getBottomButtonsController().setBookingState(BookingState.BOOKED);
            getBottomButtonsController().setButtonState(BottomButtonsController.ButtonState.NO_BUTTON);
            updateRideSupplier(currentRideSupplier);
            //appsflyer: rider boards
            if (!appsFlyerEventsRepository.isAccepted()) {
                appsFlyerEventsRepository.setAccepted(true);
            }
            pickupController.onRideBoarded();
            cancelReverseGeocoding();
            stopLocationUpdates();
            hideAllLayouts(!etaAvailable);
            dialogVisible = false;
            enableBatteryMode();
            if (getMapFragment() != null) {
                getMapFragment().onRideBoarded();
            }

            setupMap();

            Analytics.logEventWithAttributes(
                    "In Ride Screen Opened",
                    MParticle.EventType.Other,
                    new LiveSupportParams(this, details, statusInfo)
            );

            showBatteryEfficientPrompt();
        }
        // change heartbeat rate to 10 seconds after the ride has started
        if (!BatteryModeManager.getInstance().isBatteryEfficientModeOn()) {
            if (this.heartbeatDelay != 10000) {
                changeHeartbeatDelay(10000, "Ride Boarded");
            }
        } else {
            if (this.heartbeatDelay != BatteryModeManager.HeartbeatInterval.BOARDED.getDelay()) {
                changeHeartbeatDelay(BatteryModeManager.HeartbeatInterval.BOARDED.getDelay(), "Ride Boarded - battery efficient");
            }
        }

        if (getMapFragment() != null) {
            LatLng dropoffPosition;
            // Prefer the dropoff sent with the ride info, and fall back to the locally chosen
            // dropoffLatLng.
            RideLocation dropoff = details.getRideInfo().getDropoff().getLocation();
            if (dropoff != null && dropoff.getLatlng() != null)
                dropoffPosition = new LatLng(dropoff.getLatlng().getLat(), dropoff.getLatlng().getLng());
            else
                dropoffPosition = dropoffLatLng;
            log.debug("BOARDED: dropoffPosition = " + dropoffPosition);

            if (dropoffPosition != null) {
                getMapFragment().setDropoffPosition(dropoffPosition);
                updateWalkingRoute();
                changeMapPaddingsInRide(null);
            }
            // fetch walking directions from the dropoff to the destination
            if (getMapFragment().getWalkingRouteDrawer().isEnabledFor(dropoffLatLng) && batteryModeController.getDirectionsFetcher().isEnabled()) {
                if (this.dropoffLatLng != null && this.destinationLatLng != null) {
                    batteryModeController.getDirectionsFetcher().fetch(this, new WalkingLocation(this.dropoffLatLng, this.destinationLatLng));
                } else {
                    log.warning("Could not fetch dropoff walking directions, dropoff=" + this.dropoffLatLng + ", destination=" + this.destinationLatLng);
                }
            }
        }
        enableBatteryMode();
    } // onRideStatusBoarded()

    private void onRideStatusNoShow(RideDetails details)
    {
        log.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + rideStatusChanged);
        if (rideStatusChanged) {
            rideState = RideState.NONE;
            proposalId = null;
            bookingStarted = false;
            activeLocationType = MarkerType.PICKUP;
            getBottomButtonsController().setButtonState(BottomButtonsController.ButtonState.PICKUP);
            refreshWalkingMap();
            this.resetPinImage();
            appsFlyerEventsRepository.drop();
            clearMapMarkers();
            this.resetMapGestureListener();
            clearRepositories();
            setMapBottomPadding(0);

            // With no no-show message, the reset happens at once. Otherwise it waits until the
            // dialog button is pressed.
            if (TextUtils.isEmpty(details.getNoShowMessage())) {
                resetAfterNoShow();
            } else {
                // This avoids stacking a second no-show dialog while one from an earlier heartbeat
                // is still showing.
                if (noShowDialog == null || !noShowDialog.isShowing()) {
                    noShowDialog = DialogUtils.showMessageDialog(this, details.getNoShowMessage(), (dialogInterface, which) -> resetAfterNoShow());
                }
            }
        }

        // Any open dialog is dismissed on every no-show heartbeat, not only on the status change.
        dismissDialog();
    }

    /**
     * Each receiver is null-checked on its own, so a missing one does not stop the others from
     * getting the heartbeat.
     */
    private void notifyRideUpdate(HeartBeatResponse response, boolean rideChanged) {
        if (getRideInfoPresenter() != null) {
            getRideInfoPresenter().onHeartBeat(response, rideChanged);
        }

        if (getMapFragment() != null) {
            getMapFragment().onHeartBeat(response, rideChanged);
        }

        if (getMapController() != null) {
            getMapController().onHeartBeat(response, rideChanged);
        }

        // The van marker follows the van's position in each heartbeat.
        if (getMapPresenter() != null) {
            getMapPresenter().refreshVanMarkers();
        }
    }

    /**
     * This returns null when there is no ride to rate. The driver and van ids are null when
     * details or ride info are missing.
     */
    protected RideFeedbackParcel buildFeedbackParcel(HeartBeatResponse response) {
        if (response == null || response.getFeedbackRide() == null) {
            return null;
        }

        RideDetails details = response.getCurrentRideDetails();
        return new RideFeedbackParcel(
                response.getFeedbackRide(),
                details != null && details.getRideInfo() != null ? details.getRideInfo().getDriverId() : null,
                details != null && details.getRideInfo() != null ? details.getRideInfo().getVanId() : null,
                details != null ? details.getEndRideFeedbackMessage() : null,
                response.getRideSupplier()
        );
    }

    @Override
    public void onAddressResolved(String fullAddress) {
        /** update the pickup / dropoff label ONLY when needed **/
        currentAddress = fullAddress;
        if (getPickupDropoffController() == null) {
            return;
        }
        switch (activeLocationType) {
            case PICKUP:
                getPickupDropoffController().setPickupAddress(fullAddress);
                break;

            // The dropoff label changes only while the dropoff row is shown. Other marker types
            // are ignored.
            case DROPOFF:
                if (getPickupDropoffController().isDropoffShown()) {
                    getPickupDropoffController().setDropoffAddress(fullAddress);
                }
                break;
            default:
        }
    }

    private void postRideEvent(long vanId, String driverId) {
        requestCurrentLocation(new LocationReportCallback(this, vanId, driverId));
    }

    public void openSupportCenter(View source, String refID, boolean requireConnection) {
        ResultCallback<Boolean> callback = result -> {
            if (result) {
                openActivity(SupportCenterActivity.createIntentForOrigin(this, refID));
            }
        };

        // Without requireConnection, the support center opens with no network check.
        if (requireConnection) {
            ensureConnected(callback, source);
        } else {
            callback.onResult(true);
        }
    }

    private void ensureConnected(@NonNull ResultCallback<Boolean> callback, View source) {
        // The source view stays unclickable while the no-connection dialog is up, which blocks
        // repeated taps. It is re-enabled when the dialog button is pressed, and the callback then
        // gets false.
        if (!NetworkUtils.isNetworkConnected(MapActivity.this)) {
            if (source != null) {
                source.setClickable(false);
            }
            DialogUtils.showNoConnectionDialog(this, (dlg, which) -> {
                if (source != null) {
                    source.setClickable(true);
                }
                callback.onResult(false);
            });
        } else {
            callback.onResult(true);
        }
    }

    private void onRideFeedbackResult(long time, FeedbackOptions options, boolean showingRate) {
        if (isDialogShowing() && !rideDialog.isDismissing()) {
            rideDialog.close();
        }
        KeyboardUtils.hideKeyboard(this);
        onDropoffCheck();
        // The second operand makes this read as (dialog showing) || finishing. Either condition
        // keeps a second options dialog from being created.
        if (feedbackDialog != null && feedbackDialog.isShowing() || isFinishing()) {
            trackFailure(new FailureInvestigation(MapActivity.class, "onRideFeedbackResult::mSuggestionDialog.isShowing"));
        }
        else if (options != null && options.getOptions() != null && feedbackRating != null && feedbackRating != 0) {
            feedbackDialog = new FeedbackOptionsDialog(this, options, new FeedbackOptionsListener(this, time));
            feedbackDialog.setCancelable(false);
            new Handler().postDelayed(new ShowMapDialogRunnable(this), 200L);
        } else if (!showingRate) {
            log.info("Ride feedback message = " + feedbackResponseText);
            trackFailure(new FailureInvestigation(MapActivity.class, "onRideFeedbackResult::!showingRate"));
        }
        // The rating is cleared on every path. A later call without a new rating therefore cannot
        // open the options dialog again.
        feedbackRating = 0;
    }

    /**
     * Runs only while dialogVisible is true. When currentLoc is null it falls back to the map's
     * my-location. Failures there are swallowed, leaving the location unknown.
     */
    void updateWalkingPathToPickup(LatLng dest, LatLng currentLoc, FailureInvestigation failureInvestigation) {
        log.debug("updateWalkingPathToPickup called");
        if (!dialogVisible) {
            log.debug("updateWalkingPathToPickup No need to update path");
            return;
        }

        LatLng currentLatLng = currentLoc;
        try {
            if (currentLoc == null) {
                log.debug("updateWalkingPathToPickup currentLoc == null");
                setupMap();
                Location currentLocation = googleMap.getMyLocation();
                if (currentLocation != null) {
                    currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                }
            }
        } catch (Exception e) {
            log.debug("updateWalkingPathToPickup Unable to get my location from map");
        }
        log.debug("updateWalkingPathToPickup WALKIN_PATH: current loc" + (currentLatLng == null ? "not known" : currentLatLng.latitude + "," + currentLatLng.longitude));

        // No request is made offline or without a known current location. The destination is first
        // snapped by the map controller when one exists.
        if (NetworkUtils.isNetworkConnected(this) && currentLatLng != null) {
            if (getMapController() != null) {
                dest = getMapController().adjustPickupLocation(dest);
            }

            log.debug("updateWalkingPathToPickup making walking path request");
            batteryModeController.getWalkingPathLoader().load(this, new WalkingLocation(currentLatLng, dest));
        }
    }

    @Override
    public void onMapCameraZoomChanged(@NonNull CameraZoom newZoom) {
        log.debug("NEW MAP CAMERA ZOOM VALUE: " + newZoom.name());
    }

    /**
     * favoritesOpen is set before the launch and works as a re-entry guard. A second call, or a
     * call while clicks are disabled, only re-enables the proposal button and returns.
     */
    protected void openSearchForDriverActivity(Long proposalId, RideSupplier proposalRideSupplier, boolean isFollowCar, boolean isDynamicETA, boolean isFares, boolean startSendingHeartbeat) {
        log.debug("HB_ISSUE, openSearchForDriverActivity, startSendingHeartbeat = " + startSendingHeartbeat);
        if (!clicksEnabled || favoritesOpen) {
            log.debug("BOOK_FLOW, enable confirm proposal button, openSearchForDriverActivity");
            setProposalClicksEnabled(true);
            return;
        }
        favoritesOpen = true;
        Intent intent = new Intent(this, SearchingForDriverActivity.class);
        intent.putExtra("proposalId", proposalId);
        intent.putExtra("rideSupplier", proposalRideSupplier);
        intent.putExtra("isViaVanWaitingForDriver", isFollowCar);
        intent.putExtra("isArtificialWait", isDynamicETA);
        intent.putExtra("rideCost", lastErrorMessage);
        intent.putExtra("etaDescription", etaDescription);
        intent.putExtra("pickupLocation", driverName);
        intent.putExtra("bookingPickupHeader", bookingPickupHeader);
        intent.putExtra("bookingEtaHeader", bookingEtaHeader);
        intent.putExtra("bookingCostHeader", bookingCostHeader);
        intent.putExtra("canCancelRide", isFares);
        intent.putExtra("start_sending_heartbeat", startSendingHeartbeat);

        // startFromSplash is forwarded once and then removed from this activity's intent, so later
        // launches do not carry it again.
        if (getIntent().getBooleanExtra("startFromSplash", false)) {
            intent.putExtra("startFromSplash", true);
            getIntent().removeExtra("startFromSplash");
        }
        hideProgressLayout();
        Bitmap currentMap = PhotoUtils.captureViewBitmap((RelativeLayout) findViewById(R.id.rlMapLayout));
        // A mutable copy of the captured map view is cached before the transition, for the next
        // screen to use.
        ViaRiderActivity.setCachedBitmap(Bitmap.createBitmap(currentMap.copy(currentMap.getConfig(), true)));
        log.debug("Starting intent SearchingForDriverActivity");
        // Request code 9 is what onActivityResult will see for this launch.
        startActivityForResult(intent, 9);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    private void fetchRideProposal(ServicePolygon zone, ResponseListener<ManualSelectionWhitelistsResponse> responseListener, BookFlowErrorListener errorListener) {
        withCredentials(new RideDropoffCallback(this, zone, responseListener, errorListener));
    }

    /**
     * Manual-selection whitelist zones are checked first, so they win over any other zone that
     * overlaps the same point. Otherwise the first containing zone in list order is returned. Null
     * or empty input gives null.
     */
    ServicePolygon findZoneForLocation(LatLng latLng, List<ServicePolygon> zones) {
        if (latLng != null && zones != null && !zones.isEmpty()) {
            for (ServicePolygon zone : zones) {
                // The geodesic flag is false, so polygon edges are treated as straight lines in
                // the map projection, not as great-circle arcs.
                if (isManualWhitelistSelected(zone) && PolyUtil.containsLocation(latLng, zone.getGoogleTypLatLngList(), false))
                    return zone;
            }

            for (ServicePolygon zone : zones) {
                if (PolyUtil.containsLocation(latLng, zone.getGoogleTypLatLngList(), false))
                    return zone;
            }
        }
        return null;
    }

    /**
     * A non-empty customTip is read as a decimal amount and converted to minor units by
     * multiplying by 100. The int cast truncates toward zero, so "2.5" gives 250 and "1.999" gives
     * 199. Text that is not a number makes Float.parseFloat throw.
     */
    void submitTipping(@Nullable Integer selectedPath, @Nullable Integer tipValue, @Nullable String customTip, @NonNull String currencyCode) {
        log.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + selectedPath);
        withCredentials(credentials -> {
            if (!TextUtils.isEmpty(customTip)) {
                addSubscription(createPaymentNonce(new PaymentNonceRequest((int) (Float.parseFloat(customTip) * 100), currencyCode, false, true), RequestReason.TIP, null)
                        .doFinally(() -> {
                            hideProgressLayout();
                            if (isDialogShowing()) {
                                rideDialog.setProgressVisible(false);
                                rideDialog.closeDialog();
                            }
                        })
                        .subscribe(nonce -> sendPostRideTip(credentials, selectedPath, tipValue, nonce.orElse(null)),
                                error -> {
                                    log.error("Unable to generate nonce");
                                    // A NonceCreationException that carries an error code gets no
                                    // generic dialog here. Any other non-null error does.
                                    if(error != null && !(error instanceof NonceCreationException && ((NonceCreationException) error).getErrorCode() != null)) {
                                        DialogUtils.showMessageDialog(this, getString(R.string.gpay_regular_error));
                                    }
                                }));
            } else {
                // With no custom tip there is no nonce step, so the dialog is closed before the
                // request is sent.
                if (isDialogShowing()) {
                    rideDialog.setProgressVisible(false);
                    rideDialog.closeDialog();
                }
                sendPostRideTip(credentials, selectedPath, tipValue, null);
            }
        });
    }

    private void sendPostRideTip(@NonNull Credentials credentials, @Nullable Integer selectedPath, @Nullable Integer tipValue, @Nullable PaymentInfo paymentCredentials) {
        PostRideTipRequest request = new PostRideTipRequest(credentials, getCityId(), getClientDetails(),
                tipValue != null || selectedPath == null ? null : String.valueOf(selectedPath), tipValue, paymentCredentials, response -> {
            log.debug("POST RIDE TIPPING_DEBUG, response = " + response);
            if (isDialogShowing()) {
                rideDialog.closeDialog();
            }
        }, error -> {
            if (isDialogShowing()) {
                rideDialog.showTipError();
            }
            log.error("POST RIDE TIPPING_DEBUG, error = " + error);
            if(error != null){
                showApiErrorDialog(error, null);
            }
        });
        request.send();
    }

    /**
     * Fields are recomputed only when no dropoff is set yet. Otherwise the previous
     * destinationAddress is applied again unchanged.
     */
    protected void updateDestinationAddresses(boolean dropoffSet, AddressEntity value) {
        if (!dropoffSet) {
            log.debug("CHECK_ORIGIN_ADDRESS, destination = " + value.getAddress() + ", destinationShort = " + value.getShortAddress() + ", destinationForProposal = " + value.getProposalAddress() + ", current = " + currentAddress);

            destinationAddress = TextUtils.isEmpty(value.getAddress()) ? currentAddress : value.getAddress();
            destinationShortAddress = TextUtils.isEmpty(value.getShortAddress()) ? destinationAddress : value.getShortAddress();
            addressLine3 = TextUtils.isEmpty(value.getProposalAddress()) ? destinationAddress : value.getProposalAddress();
        }
        getPickupDropoffController().setDropoffAddress(destinationAddress);
    }

    /**
     * The map fragment is updated before ServiceAreaChangedEvent is posted.
     */
    @Override
    public void onRideUpdated(ServiceAreaResponse serviceAreaResponse) {
        if(getMapFragment() != null) {
            getMapFragment().onServiceAreaUpdated(serviceAreaResponse);
        }
        ViaRiderApplication.getInstance().getEventBus().post(new ServiceAreaChangedEvent());
    }

    /**
     * Check order decides the screen name. Shared VIA or FLEX rides come first. SHARED_TAXI
     * applies whether shared or not. A prebooked time applies only to the remaining suppliers.
     * rideSupplier must be non-null, because equals is called on it.
     */
    private void updateProposalScreenName(boolean sharedRide, RideSupplier rideSupplier) {
        if (sharedRide && (rideSupplier.equals(RideSupplier.VIA) || rideSupplier.equals(RideSupplier.FLEX))) {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.VIA_SHARED_PROPOSAL.getNameResId()));
        } else if (rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.SHARED_TAXI_PROPOSAL.getNameResId()));
        } else if (rideController.getPrebookedTime() != null) {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.PREBOOKED_PROPOSAL.getNameResId()));
        } else if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier)) {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.PUBLIC_TRANSPORT_PROPOSAL.getNameResId()));
        } else {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.VIA_PROPOSAL.getNameResId()));
        }
    }

    /** The ride's running fare as the server answered the rider's tap on it: the in-ride meter shows it. */
    void receivePersonalMeterInfo(PersonalMeter personalMeter) {
        if (personalMeter != null && inRideController != null) {
            inRideController.onFareInfo(personalMeter);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    public int getMapViewId() {
        return R.id.map;
    }

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyMoreRides(BuyMoreRidesEvent event) {
    }

    /**
     * Only one proposal dialog is shown at a time, and none while finishing. It cannot be
     * dismissed with back.
     */
    private void showEmailVerificationDialog(EmailVerificationAnnouncement errorCapability) {
        if(errorDialog != null && errorDialog.isShowing() || isFinishing()) {
            return;
        }
        errorDialog = new ProposalDialog(this, errorCapability,
                new ProposalDialogListener(this));
        errorDialog.setCancelable(false);
        if(!isFinishing()) {
            errorDialog.show();
        }
    }

    /**
     * Nothing is logged or dialed for a null or empty number. rideSupplier must be non-null,
     * because equals and name are called on it.
     */
    @SuppressLint("MissingPermission")
    private void callDriverNumber(String callDriverNumber, RideSupplier rideSupplier) {
        if (!TextUtils.isEmpty(callDriverNumber)) {
            Map<String, String> info = new HashMap<>();
            if (rideSupplier == RideSupplier.SHARED_TAXI) {
                info.put("ask_for_call", TextUtils.isEmpty(callDriverNumber) ? "no" : "yes");
                info.put("provider", "sharedtaxi");
            } else {
                info.put("make_the_call", TextUtils.isEmpty(callDriverNumber) ? "no" : "yes");
                info.put("provider", "via");
            }
            if (rideRepository != null && rideRepository.getRideId().isPresent()) {
                info.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
            }
            // The timestamp uses the device's default time zone and locale.
            info.put("masked_number_clicked_ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            info.put("call_driver_clicked_page", "wait for ride");
            // This put overwrites the earlier ask_for_call entry, so the final value is "True" for
            // SHARED_TAXI and "False" otherwise.
            info.put("ask_for_call", rideSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
            info.put("ride_supplier", rideSupplier.name());
            Analytics.logEventWithAttributes("DriverMaskedNumber", MParticle.EventType.Navigation, info);
            makeGenericCall(callDriverNumber);
        }
    }

    @Override
    public void onSearchTextChanged(Editable s) {
        getPickupDropoffController().onSearchTextChanged(s);
    }

    @Override
    public void showAddressSuggestions(ArrayList<Address> addresses) {
        getPickupDropoffController().showAddressSuggestions(addresses);
    }

    /**
     * The superclass connects first. The overlay is then enabled before the update event is
     * handled, so the event is not ignored.
     */
    @Override
    public void onConnected(GoogleApiClient googleApiClient, CityInfo cityInfo) {
        super.onConnected(googleApiClient, cityInfo);
        bookingController.setOverlayEnabled(true);
        onUpdateMapOverlay(new UpdateMapOverlayEvent(true));
    }

    @Override
    public void onRouteChanged(@NonNull Route route, @Nullable LatLng origin, @Nullable LatLng destination) {
        if(getMapController() != null) {
            getMapController().showRoute(route);
        }
    }

    /**
     * The presenter's marker type is kept in step with activeLocationType.
     */
    public void setLocationType(MarkerType type) {
        activeLocationType = type;
        passengersController.setMarkerType(activeLocationType);
    }

    /**
     * setupMap runs first so the fragment and map are ready. Focus types other than the two
     * handled are no-ops.
     */
    private void handleMapAction(CameraFocusType type, boolean flag) {
        setupMap();
        switch (type) {
            case ORIGIN_PICKUP:
                // The pickup zoom reads originLatLng, which may be null.
                getMapFragment().zoomToPickup(originLatLng, mapPadding, getMapBottomOffset(), rideController);
                break;
            case ORIGIN_DESTINATION:
                getMapFragment().zoomToOriginAndDestination(flag, mapPadding,
                        getMapBottomOffset(), rideController, getExpenseCodeMandatoryController());
                break;
            default:
                break;
        }
    }

    private void startBatteryEfficientMode(BatteryEfficientMode reason) {
        log.debug("startBatteryEfficientMode() batteryEfficientModeReason=" + reason);
        BatteryModeManager.getInstance().setEnabled(true);
    }

    @Override
    protected void prepareIntent(Intent intent, int pickupLat, int pickupLng, int fromGroupRidePosition) {
        // The extra is added before the superclass fills in the rest of the intent.
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", destinationButtonsClickable);
        super.prepareIntent(intent, pickupLat, pickupLng, fromGroupRidePosition);
    }

    /**
     * The phase follows from rideId: 42 gives "wfr", while null gives "set_pu_do". In that case
     * ride_id is the string "null", because String.valueOf is used.
     */
    private void trackPaxChange(String eventName, int origPax, int newPax,
                                Long rideId, Long proposalPrice, String from_page, String origPaxTypes, String newPaxTypes) {

        Map<String, String> params = new HashMap<>();
        params.put("orig_pax", String.valueOf(origPax));
        params.put("new_pax", String.valueOf(newPax));
        params.put("ride_id", String.valueOf(rideId));
        params.put("phase", rideId != null ? "wfr" : "set_pu_do");

        // Optional attributes are added only when non-empty, so absent keys mean no value was
        // given.
        if(!TextUtils.isEmpty(origPaxTypes)) {
            params.put("orig_pax_types", origPaxTypes);
        }

        if(!TextUtils.isEmpty(newPaxTypes)) {
            params.put("new_pax_types", newPaxTypes);
        }

        if(!TextUtils.isEmpty(from_page)) {
            params.put("user_selection", from_page);
        }
        if (proposalPrice != null) {
            params.put("new_proposal_price", String.valueOf(proposalPrice));
        }
        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Transaction, params);
    }

    private void logSetPrescheduledRide(RideSchedule ride, String proposalsProvider) {
        Analytics.logEventWithAttributes("set_prescheduled_ride", MParticle.EventType.Other, new PrescheduledRideAttributes(this, proposalsProvider, ride));
    }

    /**
     * Timeslots are loaded for the current origin and destination. Either may be null.
     */
    private void loadTimeslots(TabbedTimeslots.TimeslotCallback timeslotCallback) {
        pendingRideInfo.loadTimeslots(this, LocationUtils.toLatLngEntity(originLatLng), LocationUtils.toLatLngEntity(destinationLatLng), timeslotCallback);
    }

    /**
     * Only the first OpenChat action is used. A missing parameter path yields an empty chat key
     * instead of an exception.
     */
    private void handleSupportActions(@Nullable ActionsList actionsList) {
        if(actionsList == null || CollectionUtils.isCollectionEmpty(actionsList.getSupportActionsList())) {
            return;
        }
        for(TripSupportAction actionDetails : actionsList.getSupportActionsList()) {
            if(SupportActionId.OpenChat.equals(actionDetails.getActionId())) {
                credentialsRepository.setZopimChatAccountKey(SafeCall.getOrDefault(() -> actionDetails.getAction().getTripActionParameters().getZopimChatAccountKey(), ""));
                break;
            }
        }
    }

    void sendAnalyticsEvent(@NonNull String eventName, @Nullable HashMap<String, String> params) {
        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Other, new EventAttributesProvider(this, params));
    }
}
