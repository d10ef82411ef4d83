/*
 * Runs ApiProvider's clients against two local servers, one for the backend and one for the Google
 * web APIs. Their addresses go into the app settings before each test, and both servers are
 * stopped afterwards. The tests cover a typed city response, a server error parsed into
 * ServiceInactiveError, and a rejected login parsed into AuthError with its request path. They
 * also cover a login whose credentials fetch the account, and an autocomplete call routed to the
 * Google URL setting.
 */
package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Response;
import standin.BackendStandIn;
import standin.GoogleStandIn;
import via.rider.TestRiders;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.geocode.GeocodeStatus;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.ApiErrorParser;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.request.body.LoginRequest;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.request2.LocationRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.AutocompleteResponse;
import via.rider.frontend.response.CityResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiProviderTest {

    /**
     * New servers for each test instance; stop() shuts both down after the test.
     */
    private final BackendStandIn backend = new BackendStandIn();
    private final GoogleStandIn google = new GoogleStandIn();

    @Before
    public void pointSettingsAtStandIns() throws Exception {
        // Both addresses are stored with commit, so they are written before any call in the test
        // uses them.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0))
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0))
                .commit();
    }

    @After
    public void stop() {
        backend.stop();
        google.stop();
    }

    /**
     * Only the coordinates vary; the other request fields are null.
     */
    private static Call<CityResponse> cityCall(double lat, double lng) {
        return ApiProvider.getInstance().getViaAPI()
                .getCity(new LocationRequest(new CoordinatePair(lat, lng), null, null, null));
    }

    @Test
    public void cityRequestComesBackAsTypedResponse() throws Exception {
        // execute() runs the call synchronously on the test thread.
        Response<CityResponse> response = cityCall(51.52, -0.12).execute();

        assertTrue(response.isSuccessful());
        // Coordinates in London come back as city 2, "London", with a UUID that is not empty.
        assertEquals(Long.valueOf(2), response.body().getCityInfo().getCityId());
        assertEquals("London", response.body().getCityInfo().getCityName());
        assertFalse(response.body().getUUID().isEmpty());
    }

    @Test
    public void serverErrorComesBackAsTypedApiError() throws Exception {
        // (0, 0) gets an error answer, which the parser below turns into ServiceInactiveError.
        Call<CityResponse> call = cityCall(0, 0);
        Response<CityResponse> response = call.execute();

        // The parser needs both the call and its response to build the typed error.
        APIError error = ApiErrorParser.parseNetworkError(call, response);

        assertTrue(error instanceof ServiceInactiveError);
        assertEquals("There is no service at this location yet.", error.getMessage());
        // After execute, ApiProvider records CALL_END as the state for this call.
        assertEquals(CallState.CALL_END, ApiProvider.getInstance().getLastStateForCall(call));
    }

    @Test
    public void unauthorizedAnswerIsAuthErrorOfThePath() throws Exception {
        // An account that was never created, so the login is refused.
        Call<LoginResponse> call = ApiProvider.getInstance().getViaAPI()
                .login(new LoginRequest("nobody@example.com", "secret", 1L, null, null));

        APIError error = ApiErrorParser.parseNetworkError(call, call.execute());

        assertTrue(error instanceof AuthError);
        assertEquals("/account/rider/login", ((AuthError) error).getApiPath());
    }

    @Test
    public void loginCredentialsFetchTheAccount() throws Exception {
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        // The rider must exist before logging in with that email and password.
        TestRiders.createAda(api, "+4420");
        // getWhoAmI returns the credentials that the next request carries.
        Credentials me = api.login(new LoginRequest("ada@example.com", "pw", 2L, null, null)).execute().body().getWhoAmI();

        GetAccountResponse account = api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body();

        assertEquals("ada@example.com", account.getRiderAccount().getRiderProfile().getContact().getEmail());
    }

    @Test
    public void googleCallsGoToTheGoogleApiUrlSetting() throws Exception {
        // The argument "test-key" is passed to the call as it stands; the Google URL comes from
        // the KEY_GOOGLE_API_URL setting.
        AutocompleteResponse response = ApiProvider.getInstance().getGoogleApi()
                .getAutocomplete("bridge", "test-key", "51.5,-0.12", null, "session").execute().body();

        assertEquals(GeocodeStatus.OK, response.getStatus());
        // The place id of the first result shows the answer came from the Google server.
        assertEquals("ldn-tower-bridge", response.getGeocodedAddressList().get(0).getPlaceId());
    }
}
