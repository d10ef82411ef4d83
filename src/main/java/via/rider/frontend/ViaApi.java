/*
 * Declares the Retrofit calls the rider app makes to its own backend: login and account, cards and
 * payments, personas, ride proposals and bookings, trips, support actions, passenger-count changes
 * and heartbeats. Every method except requestCreditGuardPayment is a POST whose single @Body
 * object is serialized by the converter on the Retrofit instance. Paths that begin with a slash
 * replace the base URL's path, and the few without one are resolved relative to it. Google Maps
 * lookups are also proxied through one shared path, with one method per response type, next to the
 * direct calls in GoogleApi.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import via.rider.frontend.request.support.ActionRequest;
import via.rider.frontend.request.support.ActionVariantRequest;
import via.rider.frontend.request.support.BasicVersionedRequest;
import via.rider.frontend.request.body.AcceptProposalRequestBody;
import via.rider.frontend.request.body.AddCreditCardRequestBody;
import via.rider.frontend.request.body.AddPersonaRequestBody;
import via.rider.frontend.request2.RideFeedbackRequest;
import via.rider.frontend.request.body.BoardRideRequest;
import via.rider.frontend.request2.BookRecurringRequest;
import via.rider.frontend.request2.CancelRecurringRequest;
import via.rider.frontend.request2.CancelRideRequest;
import via.rider.frontend.request2.CancelProposalRequest;
import via.rider.frontend.request2.ChangePasswordRequest;
import via.rider.frontend.request2.CheckAvailabilityRequest;
import via.rider.frontend.request2.PhoneValidateRequest;
import via.rider.frontend.request2.VerificationCheckRequest;
import via.rider.frontend.request2.ChoosePersonaRequest;
import via.rider.frontend.request2.PassengerCountRequest;
import via.rider.frontend.request2.CreateAccountRequest;
import via.rider.frontend.request2.CreateSessionRequest;
import via.rider.frontend.request2.DeletePersonaRequest;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.request2.EditCreditCardRequest;
import via.rider.frontend.request2.EditRecurringRequest;
import via.rider.frontend.request2.EstimatePassengerCountRequest;
import via.rider.frontend.request2.FeatureToggleRequest;
import via.rider.frontend.request.body.FeatureToggleStateRequest;
import via.rider.frontend.request2.ContactRequest;
import via.rider.frontend.request2.RideSupplierRequest;
import via.rider.frontend.request2.LocationRequest;
import via.rider.frontend.request2.RideRequest;
import via.rider.frontend.request.body.ConfigurationRequestBody;
import via.rider.frontend.request2.ExtendedSubscriptionRequest;
import via.rider.frontend.request2.NoncePaymentTokenRequest;
import via.rider.frontend.request.body.PassengersTypesRequestBody;
import via.rider.frontend.request2.PoiRequest;
import via.rider.frontend.request.body.PaymentHistoryRequest;
import via.rider.frontend.request2.PersonalMeterInfoRequestBody;
import via.rider.frontend.request2.PrescheduledRidesRequest;
import via.rider.frontend.request.body.PrescheduledTimeslotsRequestBody;
import via.rider.frontend.request.body.PrescheduledTimeslotsMethodsRequestBody;
import via.rider.frontend.request.body.PriceBreakdownRequestBody;
import via.rider.frontend.request2.ProposalsRequest;
import via.rider.frontend.request2.PublicTransitRequest;
import via.rider.frontend.request2.RideFeedbackDetailsRequest;
import via.rider.frontend.request2.RideDetailsRequest;
import via.rider.frontend.request2.SSOLoginRequest;
import via.rider.frontend.request.body.ServiceAreaRequest;
import via.rider.frontend.request2.AutoRefillRequest;
import via.rider.frontend.request2.AutoRenewRequest;
import via.rider.frontend.request2.StartVerificationRequest;
import via.rider.frontend.request2.TippingRequest;
import via.rider.frontend.request.params.TravelReasonsParams;
import via.rider.frontend.request2.TripSupportRequest;
import via.rider.frontend.request2.UpdatePersonaRequest;
import via.rider.frontend.request2.UpdateProfileRequest;
import via.rider.frontend.request2.PromoCodeRequest;
import via.rider.frontend.request2.ValidateEmailRequest;
import via.rider.frontend.request2.AppConfigRequest;
import via.rider.frontend.request2.PassengerCountUpdateRequestBody;
import via.rider.frontend.request2.TimeoutHeartBeatRequest;
import via.rider.frontend.request.body.LoginRequest;
import via.rider.frontend.request2.PurchaseRequest;
import via.rider.frontend.request2.ManualSelectionRequest;
import via.rider.frontend.request2.RemoveCreditCardRequest;
import via.rider.frontend.request2.ShareRequest;
import via.rider.frontend.request.body.RouteRequestBody;
import via.rider.frontend.request2.GoogleRequest;
import via.rider.frontend.response.AccountCheckResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.ActionsList;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.frontend.response.RiderAccountUpdateResponse;
import via.rider.frontend.response.AutocompleteResponse;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.CancelProposalResponse;
import via.rider.frontend.response.CancelRecurringResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.response.CardBinsResponse;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.CityResponse;
import via.rider.frontend.response.PaymentMethodsResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.CreditCardResponse;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.frontend.response.DirectionsResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.EmailVerificationResendResponse;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.FeedbackParamsResponse;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.response.LoginUrlResponse;
import via.rider.frontend.response.LogoutResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.PassengerCountEstimateResponse;
import via.rider.frontend.response.PassengerCountResponse;
import via.rider.frontend.response.PassengerCountChangeResponse;
import via.rider.frontend.response.PassengerCountUpdateResponse;
import via.rider.frontend.response.PaymentHistoryResponse;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PhoneValidateResponse;
import via.rider.frontend.response.PlaceDetailsResponse;
import via.rider.frontend.response.PointsOfInterestResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.PrescheduledBookResponse;
import via.rider.frontend.response.PrescheduledRidesResponse;
import via.rider.frontend.response.PrescheduledSlotsResponse;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.frontend.response.PricingProposalResponse;
import via.rider.frontend.response.ProductCardResponse;
import via.rider.frontend.response.ProposalsResponse;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.frontend.response.PurchaseResponse;
import via.rider.frontend.response.RedirectResponse;
import via.rider.frontend.response.RemoveCreditCardResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.frontend.response.RouteResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.ShareConfigurationResponse;
import via.rider.frontend.response.SimpleResponse;
import via.rider.frontend.response.SnapToRoadResponse;
import via.rider.frontend.response.SpreadTheLoveResponse;
import via.rider.frontend.response.SupportActionDetails;
import via.rider.frontend.response.SupportActionsListResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.TravelReasonsResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.frontend.response.UpdatePhoneResponse;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.frontend.response.WebViewResponse;

/**
 * Each method returns a new, unexecuted Retrofit Call. A Call can be executed or enqueued only
 * once, so a retry must clone it or call the method again.
 */
public interface ViaApi {

    @POST("/account/rider/login")
    Call<LoginResponse> login(@Body LoginRequest loginRequest);

    /**
     * Proposal actions share the /ops/rider/proposal prefix. Accepting happens here, while
     * cancelling and the prescheduled recurring book, edit, cancel and validate calls come below,
     * each with its own request and response types.
     */
    @POST("/ops/rider/proposal/accept")
    Call<AcceptProposalResponse> acceptProposal(@Body AcceptProposalRequestBody request);

    /**
     * Adding a card and editing one both return CreditCardResponse, so one handler can process
     * either result. Removing a card returns its own RemoveCreditCardResponse.
     */
    @POST("/account/rider/credit_card/add")
    Call<CreditCardResponse> addCreditCard(@Body AddCreditCardRequestBody addCreditCardRequest);

    /**
     * All persona calls (add, choose, update, delete, validate_email) live under
     * /account/rider/persona. Only this one takes its body from the request.body package; the
     * others use request2.
     */
    @POST("/account/rider/persona/add")
    Call<AddPersonaResponse> addPersonaRequest(@Body AddPersonaRequestBody request);

    @POST("/ops/rider/ride/feedback")
    Call<RideFeedbackResponse> addRideFeedback(@Body RideFeedbackRequest request);

    /**
     * Boarding posts under /rider/trip rather than /ops/rider. The passenger-count-change,
     * passenger type, travel reason, POI, timeslot method and trip support calls use the same
     * prefix.
     */
    @POST("/rider/trip/ride/board")
    Call<BoardRideResponse> boardRide(@Body BoardRideRequest request);

    /**
     * Booking and editing a recurring prescheduled ride both return PrescheduledBookResponse.
     * validateRecurringPreScheduledRide takes the same BookRecurringRequest type but returns
     * pricing instead of a booking.
     */
    @POST("/ops/rider/proposal/prescheduled/recurring/book")
    Call<PrescheduledBookResponse> bookRecurringPreScheduledRide(@Body BookRecurringRequest request);

    @POST("/ops/rider/proposal/prescheduled/recurring/cancel")
    Call<CancelRecurringResponse> cancelRecurringPreScheduledRide(@Body CancelRecurringRequest request);

    /**
     * Cancelling a ride (ride/cancel) and cancelling a proposal (proposal/cancel) use separate
     * paths and separate request types.
     */
    @POST("/ops/rider/ride/cancel")
    Call<CancelRideResponse> cancelRide(@Body CancelRideRequest request);

    @POST("/ops/rider/proposal/cancel")
    Call<CancelProposalResponse> cancelRideProposal(@Body CancelProposalRequest request);

    @POST("/account/rider/password/change")
    Call<ChangePasswordResponse> changePassword(@Body ChangePasswordRequest request);

    @POST("/account/rider/check_availability")
    Call<AccountCheckResponse> checkNewAccountValid(@Body CheckAvailabilityRequest request);

    /**
     * Validates a new phone number. This is separate from the phone verification start and check
     * calls, which use their own request types.
     */
    @POST("/account/rider/phone/validate")
    Call<PhoneValidateResponse> checkNewPhoneValid(@Body PhoneValidateRequest request);

    /**
     * Uses the same WebViewResponse as startVerification, and both post under
     * /account/rider/phone/verification.
     */
    @POST("/account/rider/phone/verification/check")
    Call<WebViewResponse> checkVerification(@Body VerificationCheckRequest request);

    @POST("/account/rider/persona/choose")
    Call<ChoosePersonaResponse> choosePersonaRequest(@Body ChoosePersonaRequest request);

    /**
     * Confirm, dismiss and rebook of a passenger-count change all send PassengerCountRequest and
     * receive PassengerCountChangeResponse. Estimate and update use their own request and response
     * types.
     */
    @POST("/rider/trip/passengercountchange/confirmed")
    Call<PassengerCountChangeResponse> confirmPassengerCountChange(@Body PassengerCountRequest request);

    @POST("/account/rider/create")
    Call<CreateAccountResponse> createAccount(@Body CreateAccountRequest request);

    @POST("/account/rider/payment_method/create_session")
    Call<PaymentSessionResponse> createPaymentSession(@Body CreateSessionRequest request);

    @POST("/account/rider/persona/delete")
    Call<DeletePersonaResponse> deletePersonaRequest(@Body DeletePersonaRequest request);

    @POST("/rider/trip/passengercountchange/dismissed")
    Call<PassengerCountChangeResponse> dismissPassengerCountChange(@Body PassengerCountRequest request);

    /**
     * Sends CityScopedRequest, the body type shared by fourteen calls in this interface. It is
     * used for endpoints that need no request data beyond what that type carries.
     */
    @POST("/ops/rider/ride/request_driver_call")
    Call<DriverCallResponse> driverCall(@Body CityScopedRequest driverCallRequest);

    @POST("/account/rider/credit_card/edit")
    Call<CreditCardResponse> editCreditCard(@Body EditCreditCardRequest request);

    @POST("/ops/rider/proposal/prescheduled/recurring/edit")
    Call<PrescheduledBookResponse> editRecurringPreScheduledRide(@Body EditRecurringRequest request);

    @POST("/rider/trip/passengercountchange/estimate")
    Call<PassengerCountEstimateResponse> estimatePassengerCountChange(@Body EstimatePassengerCountRequest request);

    /**
     * Live support calls take their bodies from request.support: listing uses
     * BasicVersionedRequest, view details use ActionVariantRequest, and execution uses
     * ActionRequest.
     */
    @POST("/account/rider/live_support/action/execute")
    Call<ExecuteSupportActionResponse> executeSupportAction(@Body ActionRequest request);

    @POST("/ops/rider/feature_toggles/get")
    Call<FeatureToggleResponse> featureToggle(@Body FeatureToggleRequest featureToggleRequest);

    /**
     * Posts under /ops/scheduler, the only path outside the rider, account, trip and
     * public_transit groups. It is typed Call<Object>, so no response class is bound and the
     * result is whatever the converter builds for Object.
     */
    @POST("/ops/scheduler/featuretoggle/state/change")
    Call<Object> featureToggleState(@Body FeatureToggleStateRequest request);

    @POST("/account/rider/password/forgot")
    Call<ForgotPasswordResponse> forgotPassword(@Body ContactRequest forgotPasswordRequest);

    /**
     * Returns GetAccountResponse. The separate AccountResponse type is what getRiderConfigurations
     * returns.
     */
    @POST("/account/rider/get")
    Call<GetAccountResponse> getAccount(@Body CityScopedRequest request);

    /**
     * One backend path proxies Google requests and is declared six times, once per response type.
     * The GoogleRequest the caller builds must therefore ask for the data that the chosen method
     * deserializes. The path has no leading slash, so it is added to the base URL's path.
     */
    @POST("rider/trip/google/api/get")
    Call<AutocompleteResponse> getAutocomplete(@Body GoogleRequest request);

    @POST("/account/rider/payment_method/available_methods")
    Call<AvailablePaymentMethodsResponse> getAvailablePaymentMethods(@Body CityScopedRequest request);

    /**
     * Reads the cancellation fee from cancel/fee, next to cancelRide's path, using a
     * RideSupplierRequest body.
     */
    @POST("/ops/rider/ride/cancel/fee")
    Call<CancellationDetailsResponse> getCancellationDetails(@Body RideSupplierRequest request);

    /**
     * Resolves the city from a LocationRequest, whereas most calls in this interface send
     * CityScopedRequest.
     */
    @POST("/ops/rider/city/get")
    Call<CityResponse> getCity(@Body LocationRequest request);

    @POST("/account/rider/credit_card/commuter_benefits")
    Call<CardBinsResponse> getCommuterBenefits(@Body CityScopedRequest request);

    @POST("/account/general/config/get")
    Call<ShareConfigurationResponse> getConfiguration(@Body ConfigurationRequestBody configurationRequest);

    /**
     * Uses the same proxy path as getAutocomplete and is deserialized as DirectionsResponse,
     * matching GoogleApi.getDirections.
     */
    @POST("rider/trip/google/api/get")
    Call<DirectionsResponse> getDirections(@Body GoogleRequest request);

    @POST("/account/rider/enjoy_ride/strings")
    Call<SpreadTheLoveResponse> getEnjoyTheRideScreenStrings(@Body CityScopedRequest request);

    @POST("/account/rider/subscription/get")
    Call<ProductCardResponse> getExtendedSubscriptionDetails(@Body ExtendedSubscriptionRequest request);

    @POST("/ops/rider/ride/feedbackparams")
    Call<FeedbackParamsResponse> getFeedbackParams(@Body RideRequest request);

    /**
     * Geocode and reverse geocode share both the proxy path and GeocodeResponse, so only the
     * contents of the GoogleRequest tell them apart.
     */
    @POST("rider/trip/google/api/get")
    Call<GeocodeResponse> getGoogleGeocode(@Body GoogleRequest request);

    @POST("rider/trip/google/api/get")
    Call<GeocodeResponse> getGoogleReverseGeocode(@Body GoogleRequest request);

    @POST("/ops/rider/polygon/whitelist")
    Call<ManualSelectionWhitelistsResponse> getManualSelectionWhitelists(@Body ManualSelectionRequest request);

    @POST("/ops/rider/maskedphone")
    Call<MaskedPhoneResponse> getMaskedPhone(@Body CityScopedRequest request);

    /**
     * The client-token endpoint is typed Call<Object>. Like getPrescheduledRides, getRidesSummary
     * and featureToggleState, it binds no response class.
     */
    @POST("/ops/rider/payment_method/client_token/get")
    Call<Object> getNoncePaymentToken(@Body NoncePaymentTokenRequest request);

    /**
     * Passenger types are requested with PassengersTypesRequestBody and returned as
     * PassengerCountResponse.
     */
    @POST("/rider/trip/plusonetypes/get")
    Call<PassengerCountResponse> getPassengersTypes(@Body PassengersTypesRequestBody request);

    @POST("/ops/rider/payment/history")
    Call<PaymentHistoryResponse> getPaymentHistory(@Body PaymentHistoryRequest paymentHistoryRequest);

    @POST("/ops/rider/ride/personal_meter/info")
    Call<PersonalMeterInfoResponse> getPersonalMeterInfo(@Body PersonalMeterInfoRequestBody perMeterInfoRequest);

    /**
     * Proxy counterpart of GoogleApi.getPlaces, read as PlaceDetailsResponse.
     */
    @POST("rider/trip/google/api/get")
    Call<PlaceDetailsResponse> getPlaces(@Body GoogleRequest request);

    @POST("/rider/trip/poi/get")
    Call<PointsOfInterestResponse> getPoiList(@Body PoiRequest poiRequest);

    @POST("/account/rider/pricing_scheme/popup")
    Call<PopupResponse> getPopup(@Body CityScopedRequest request);

    @POST("/ops/rider/ride/post_ride_data/get")
    Call<PostRideDataResponse> getPostRideData(@Body RideRequest rideRequest);

    /**
     * getPostRideTipping and getTipping send the same TippingRequest and read the same
     * TippingResponse; only the path differs.
     */
    @POST("/ops/rider/ride/tipping/post_ride")
    Call<TippingResponse> getPostRideTipping(@Body TippingRequest request);

    @POST("/ops/rider/ride/prescheduled/get")
    Call<Object> getPrescheduledRides(@Body PrescheduledRidesRequest prescheduledRidesRequest);

    /**
     * Timeslots come from the proposal path, while the available timeslot methods come from
     * /rider/trip/timeslots_methods. Each call has its own request body type.
     */
    @POST("/ops/rider/proposal/prescheduled/timeslots")
    Call<PrescheduledSlotsResponse> getPrescheduledTimeslots(@Body PrescheduledTimeslotsRequestBody request);

    @POST("/rider/trip/timeslots_methods")
    Call<PrescheduledTimeslotsMethodsResponse> getPrescheduledTimeslotsMethods(@Body PrescheduledTimeslotsMethodsRequestBody request);

    @POST("/ops/rider/payment/breakdown")
    Call<PriceBreakdownResponse> getPriceBreakdown(@Body PriceBreakdownRequestBody priceBreakdownRequest);

    @POST("/account/rider/pricing/info")
    Call<PricingInfoResponse> getPricingInfo(@Body CityScopedRequest request);

    /**
     * getRideProposals, further down, posts to this same path with a nested ProposalRequest.Body
     * and reads the same ProposalsResponse.
     */
    @POST("/ops/rider/proposal/get")
    Call<ProposalsResponse> getProposals(@Body ProposalsRequest proposalsRequest);

    /**
     * The only call under /public_transit.
     */
    @POST("/public_transit/timetable/get")
    Call<PublicTransportTimetableResponse> getPublicTransportTimetable(@Body PublicTransitRequest request);

    @POST("/ops/rider/ride/prescheduled/recurring/get")
    Call<PrescheduledRidesResponse> getRecurringPreScheduledRide(@Body CityScopedRequest request);

    @POST("/ops/rider/ride/feedbackdetails")
    Call<RideFeedbackDetailsResponse> getRideFeedbackDetails(@Body RideFeedbackDetailsRequest request);

    @POST("/ops/rider/ride/details")
    Call<RideHistoryDetailsResponse> getRideHistoryDetails(@Body RideDetailsRequest request);

    @POST("/account/rider/configuration")
    Call<AccountResponse> getRiderConfigurations(@Body CityScopedRequest request);

    @POST("/ops/rider/ride/summary")
    Call<Object> getRidesSummary(@Body CityScopedRequest request);

    @POST("/ops/rider/route/get")
    Call<RouteResponse> getRoute(@Body RouteRequestBody request);

    @POST("/account/rider/sso_login_url/get")
    Call<LoginUrlResponse> getSSOLoginUrl(@Body SSOLoginRequest request);

    /**
     * The service area polygon lives under /ops/rider/city/polygon, while manual-selection
     * whitelists use /ops/rider/polygon/whitelist.
     */
    @POST("/ops/rider/city/polygon/get")
    Call<ServiceAreaResponse> getServiceArea(@Body ServiceAreaRequest serviceAreaRequest);

    @POST("/account/rider/share/get")
    Call<PaymentMethodsResponse> getShareConfigurations(@Body ShareRequest request);

    /**
     * Proxy counterpart of GoogleApi.getSnapToRoad, read as SnapToRoadResponse.
     */
    @POST("rider/trip/google/api/get")
    Call<SnapToRoadResponse> getSnapToRoad(@Body GoogleRequest request);

    @POST("/account/rider/live_support/action_view/get")
    Call<SupportActionDetails> getSupportActionDetails(@Body ActionVariantRequest request);

    @POST("/account/rider/live_support/action_list/get")
    Call<SupportActionsListResponse> getSupportActionsList(@Body BasicVersionedRequest request);

    @POST("/ops/rider/ride/tipping")
    Call<TippingResponse> getTipping(@Body TippingRequest request);

    /**
     * The only body here taken from the request.params package.
     */
    @POST("/rider/trip/travelreasons/get")
    Call<TravelReasonsResponse> getTravelReasons(@Body TravelReasonsParams request);

    @POST("/rider/trip/support/action_list")
    Call<ActionsList> getTripSupportActionsList(@Body TripSupportRequest request);

    /**
     * Has no leading slash, so the path is resolved relative to the base URL's path instead of
     * replacing it.
     */
    @POST("account/rider/webview/details")
    Call<RedirectResponse> getWebVerificationDetails(@Body AppConfigRequest request);

    /**
     * The timeout argument is sent as a request header named timeout, with the long written as its
     * decimal string; the body carries the heartbeat data.
     */
    @POST("/ops/rider/heartbeat")
    Call<HeartBeatResponse> heartBeat(@Header("timeout")long timeout,@Body TimeoutHeartBeatRequest request);

    /**
     * Sends the same header and body as heartBeat, posted to the non_important path.
     */
    @POST("/ops/rider/heartbeat/non_important")
    Call<HeartBeatResponse> heartBeatNonImportant(@Header("timeout")long timeout,@Body TimeoutHeartBeatRequest request);

    @POST("/account/rider/logout")
    Call<LogoutResponse> logOut(@Body CityScopedRequest request);

    @POST("/account/rider/purchase/make")
    Call<PurchaseResponse> makePurchase(@Body PurchaseRequest request);

    @POST("/rider/trip/passengercountchange/rebook")
    Call<PassengerCountChangeResponse> rebookPassengerCountChange(@Body PassengerCountRequest request);

    @POST("/account/rider/credit_card/remove")
    Call<RemoveCreditCardResponse> removeCreditCard(@Body RemoveCreditCardRequest request);

    @POST("/account/rider/email/verification/resend")
    Call<EmailVerificationResendResponse> resendEmailVerification(@Body CityScopedRequest request);

    @FormUrlEncoded
    @POST
    Call<String> requestCreditGuardPayment(@Url String url, @Field("sessionId") String sessionId, @Field("int_in") String int_in);

    /**
     * Credit auto-refill and subscription auto-renew are separate switches, each with its own
     * request and response types.
     */
    @POST("/account/rider/credit/autorefill")
    Call<AutoRefillResponse> setAutoRefill(@Body AutoRefillRequest autoRefillRequest);

    @POST("/account/rider/subscription/auto_renew")
    Call<RiderAccountUpdateResponse> setAutoRenewSubscription(@Body AutoRenewRequest request);

    @POST("/account/rider/phone/verification/start")
    Call<WebViewResponse> startVerification(@Body StartVerificationRequest request);

    /**
     * Update takes PassengerCountUpdateRequestBody and returns PassengerCountUpdateResponse. By
     * contrast, the confirm, dismiss and rebook calls share PassengerCountRequest.
     */
    @POST("/rider/trip/passengercountchange/update")
    Call<PassengerCountUpdateResponse> updatePassengerCountChange(@Body PassengerCountUpdateRequestBody request);

    @POST("/account/rider/persona/update")
    Call<UpdatePersonaResponse> updatePersonaRequest(@Body UpdatePersonaRequest request);

    /**
     * Profile updates are read as UpdatePhoneResponse.
     */
    @POST("/account/rider/profile/update")
    Call<UpdatePhoneResponse> updateProfile(@Body UpdateProfileRequest request);

    @POST("/account/rider/promo_code/apply")
    Call<UsePromoCodeResponse> usePromoCode(@Body PromoCodeRequest request);

    @POST("/account/rider/persona/validate_email")
    Call<SimpleResponse> validateEmailForPersonaRequest(@Body ValidateEmailRequest emailRequest);

    /**
     * Sends the same body type as bookRecurringPreScheduledRide but returns
     * PricingProposalResponse. This lets the price of a recurring booking be fetched from the same
     * request that would book it.
     */
    @POST("/ops/rider/proposal/prescheduled/recurring/validate")
    Call<PricingProposalResponse> validateRecurringPreScheduledRide(
            @Body BookRecurringRequest request
    );

    /**
     * Posts to the same path as getEnjoyTheRideScreenStrings but deserializes into
     * EnjoyTheRideStringsResponse instead of SpreadTheLoveResponse. The class is written with its
     * full name because it is not imported.
     */
    @POST("/account/rider/enjoy_ride/strings")
    Call<via.rider.frontend.response.EnjoyTheRideStringsResponse> getEnjoyTheRideStrings(@Body CityScopedRequest request);

    /**
     * Same path and response as getProposals, but the body is the nested ProposalRequest.Body
     * type, written out in full.
     */
    @POST("/ops/rider/proposal/get")
    Call<ProposalsResponse> getRideProposals(@Body via.rider.frontend.request.ProposalRequest.Body request);

    /**
     * Same path and ActionsList response as getTripSupportActionsList, but the body is a
     * TripActionsRequest from request.support instead of a TripSupportRequest.
     */
    @POST("/rider/trip/support/action_list")
    Call<ActionsList> getTripSupportActions(@Body via.rider.frontend.request.support.TripActionsRequest request);
}
