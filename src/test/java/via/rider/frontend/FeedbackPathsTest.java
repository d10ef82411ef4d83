/*
 * Drives the post-ride feedback requests end to end against a BackendStandIn that the test itself
 * starts: it reads the rating data, posts a low rating with one answer, and sends back one of the
 * follow-up options that the response offers. It then checks the backend's stored feedback JSON
 * field by field. JUnit builds a new instance of the test class for each test, so the field gives
 * every run a new backend, and tearDown stops it.
 */
package via.rider.frontend;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.FeedbackAnswer;
import via.rider.frontend.entity.ride.RideContext;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.rider.frontend.request.RideFeedbackDetailsRequest;
import via.rider.frontend.request2.RideRequest;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.settings.AppSettings;

/**
 * Job 28 through the app's requests: the rating dialog's data, a low rating with a label and a
 * text (the server then asks what it was about), and the option picked; the stand-in keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPathsTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void ratingDataFeedbackAndFollowUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // start returns the base URL that is saved as the server URL. commit writes synchronously,
        // so the preference is in place before getViaAPI is called on the next line.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        Credentials rider = TestRiders.createAda(api, "+4420");
        // The ride id is derived from the rider id as id times 100 plus 1, so a rider with id 7
        // gives 701. SupportPathsTest derives it the same way, and the stored feedback is looked
        // up under this id below.
        long rideId = rider.getId() * 100 + 1;

        PostRideDataResponse data = api.getPostRideData(new RideRequest(rider, rideId, 2L, null)).execute().body();
        assertEquals(5, data.getRatingOptions().size());
        // The expected tip is the entry at chosenIndex, so this checks the preselected tip rather
        // than the first one in the list.
        assertEquals("£1", data.getTippingParams().getTippingObjects().get(data.getTippingParams().getChosenIndex()).getTitle());

        // Rating 2 is sent with one answer labelled Late pickup. The response must offer follow-up
        // options, and the second of them, The van, is sent back on the next request.
        RideFeedbackResponse feedback = new AddRideFeedbackRequest(rider, rider.getId(), new RideContext(rideId, RideStatus.FINISHED), 2, "Late",
                Collections.singletonList(new FeedbackAnswer("Late pickup", 2)), null, null, null).executeSynchronously().body();
        assertEquals("The van", feedback.getRiderFeedbackDetailsOptions().getOptions().get(1).getTitle());
        String followUp = new RideFeedbackDetailsRequest(rider, 2L, null, rideId, "The van", null, null).executeSynchronously().body().getFeedbackText();
        assertEquals("Thanks, we will look into The van.", followUp);
        // Each feedbackOf call reads what the backend kept for this ride. The rating, the first
        // answer's label and the selected option must all match what was sent.
        assertEquals(2, backend.feedbackOf(rideId).path("rating").asInt());
        assertEquals("Late pickup", backend.feedbackOf(rideId).path("answers").get(0).path("label").asText());
        assertEquals("The van", backend.feedbackOf(rideId).path("selected_option").asText());
    }
}
