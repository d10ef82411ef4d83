/*
 * Builds Retrofit services lazily and caches each one against the base URL it reads from
 * AppSettings. Each get call reads the setting again, so a changed setting takes effect on the
 * next get. Every client built here attaches a listener that stores the call's latest network
 * phase in a shared weak map, which getLastStateForCall reads back. All services parse with one
 * lenient Jackson mapper.
 */
package via.rider.frontend;

import android.app.ActivityThread;
import android.content.Context;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import via.rider.settings.AppSettings;

/**
 * Holds the Retrofit services: ViaApi on the server URL of the settings and GoogleApi, whose
 * absolute Google URLs go to the Google API URL of the settings when that is not a Google host.
 * Both are rebuilt when a setting changes. It also remembers the last OkHttp phase each call reached.
 */
public class ApiProvider {

    private static final String GOOGLE_HOSTS = ".googleapis.com";
    private static ApiProvider sInstance;

    /**
     * Weak keys drop an entry once its request can no longer be reached. The map is synchronized
     * because events arrive on the threads running the calls while other threads read it.
     */
    private final Map<Request, CallState> mCallStates = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Ignores JSON fields that the entity classes lack instead of failing the parse.
     */
    private final ObjectMapper mMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private String mServerUrl;
    private String mGoogleApiUrl;
    private ViaApi mViaApi;
    private GoogleApi mGoogleApi;

    private ApiProvider() {
    }

    /**
     * Synchronized so that callers arriving at the same time on first use share one instance, one
     * cache and one state map.
     */
    public static synchronized ApiProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ApiProvider();
        }
        return sInstance;
    }

    public synchronized ViaApi getViaAPI() {
        String serverUrl = settings().getServerUrl();
        // Example: the setting moves from A to B. The next call sees the mismatch and builds a new
        // client and service, and later calls reuse that service until the setting changes again.
        if (mViaApi == null || !serverUrl.equals(mServerUrl)) {
            mServerUrl = serverUrl;
            // Retrofit rejects a base URL that does not end in a slash, which is why one is
            // appended here.
            mViaApi = retrofit(serverUrl + "/", client().build()).create(ViaApi.class);
        }
        return mViaApi;
    }

    public synchronized GoogleApi getGoogleApi() {
        String googleApiUrl = settings().getGoogleApiUrl();
        if (mGoogleApi == null || !googleApiUrl.equals(mGoogleApiUrl)) {
            mGoogleApiUrl = googleApiUrl;
            HttpUrl target = HttpUrl.get(googleApiUrl);
            OkHttpClient.Builder client = client();
            // Google's own hosts (maps, roads) are kept; any other setting takes all Google calls.
            if (!target.host().endsWith(GOOGLE_HOSTS)) {
                // Swaps only the scheme, host and port. Path, query, headers and body stay as they
                // are, so a request for /maps/api/geocode/json?x reaches that same path and query
                // on the configured host.
                client.addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                });
            }
            mGoogleApi = retrofit(googleApiUrl, client.build()).create(GoogleApi.class);
        }
        return mGoogleApi;
    }

    /**
     * @return the last phase OkHttp reported for the call, or null if it never started.
     */
    public CallState getLastStateForCall(Call<?> call) {
        // Looks up by the call's request, which is the same request the listener factory received,
        // so the result is null until OkHttp reports the call's first event.
        return mCallStates.get(call.request());
    }

    private static AppSettings settings() {
        // Reaches the application through ActivityThread, so callers do not need to pass a
        // Context.
        Context context = ActivityThread.currentApplication();
        return AppSettings.getInstance(context);
    }

    private Retrofit retrofit(String baseUrl, OkHttpClient client) {
        // Converter factories are tried in order: scalars handle String and primitive bodies, and
        // Jackson handles everything else.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(mMapper))
                .build();
    }

    private OkHttpClient.Builder client() {
        // Creating one listener per call, bound to that call's request, keeps calls running at the
        // same time under separate keys.
        return new OkHttpClient.Builder().eventListenerFactory(call -> new StateListener(call.request()));
    }

    private class StateListener extends EventListener {
        private final Request mRequest;

        StateListener(Request request) {
            mRequest = request;
        }

        /**
         * Each event overwrites the last one, so a failed call ends at CALL_FAILED and earlier
         * phases such as CONNECT_FAILED are lost.
         */
        private void set(CallState state) {
            mCallStates.put(mRequest, state);
        }

        @Override public void callStart(@NonNull okhttp3.Call call) { set(CallState.CALL_START); }
        @Override public void dnsStart(@NonNull okhttp3.Call call, @NonNull String domainName) { set(CallState.DNS_START); }
        @Override public void connectStart(@NonNull okhttp3.Call call, @NonNull InetSocketAddress address, @NonNull Proxy proxy) { set(CallState.CONNECT_START); }
        @Override public void secureConnectStart(@NonNull okhttp3.Call call) { set(CallState.SECURE_CONNECT_START); }
        @Override public void connectFailed(@NonNull okhttp3.Call call, @NonNull InetSocketAddress address, @NonNull Proxy proxy, Protocol protocol, @NonNull IOException e) { set(CallState.CONNECT_FAILED); }
        @Override public void connectionAcquired(@NonNull okhttp3.Call call, @NonNull okhttp3.Connection connection) { set(CallState.CONNECTION_ACQUIRED); }
        @Override public void requestHeadersStart(@NonNull okhttp3.Call call) { set(CallState.REQUEST_HEADERS_START); }
        @Override public void requestBodyStart(@NonNull okhttp3.Call call) { set(CallState.REQUEST_BODY_START); }
        @Override public void responseHeadersStart(@NonNull okhttp3.Call call) { set(CallState.RESPONSE_HEADERS_START); }
        @Override public void responseBodyStart(@NonNull okhttp3.Call call) { set(CallState.RESPONSE_BODY_START); }
        @Override public void callEnd(@NonNull okhttp3.Call call) { set(CallState.CALL_END); }
        @Override public void callFailed(@NonNull okhttp3.Call call, @NonNull IOException ioe) { set(CallState.CALL_FAILED); }
    }
}
