package via.rider.controllers;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.listeners.PaymentListener;
import via.rider.listeners.StateListener;

/**
 * The map screen's controllers, in the order they were registered. The presenters among them
 * become active when the screen is created and end with it, and hear the errors the screen gets.
 */
public class ControllersHub {

    private final List<Object> controllers = new ArrayList<>();

    /** A controller is kept once; null is ignored. */
    public void register(Object controller) {
        if (controller != null && !controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void onActivityCreated() {
        for (BasePresenter<?> presenter : presenters()) {
            presenter.onResume();
        }
    }

    /** Every presenter ends and the hub lets go of all controllers. */
    public void onActivityDestroyed() {
        for (BasePresenter<?> presenter : presenters()) {
            presenter.onDestroy();
        }
        controllers.clear();
    }

    public void onError(APIError error) {
        for (BasePresenter<?> presenter : presenters()) {
            presenter.onError(error);
        }
    }

    /** A failed wheelchair-van toggle is an error like any other for the presenters. */
    public void onWavError(APIError error) {
        onError(error);
    }

    public void onEnjoyTheRideStrings(EnjoyTheRideStringsResponse response) {
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof PaymentListener) { // the in-ride controller shows them in its spread-the-love box
                ((PaymentListener) controller).onResult(response);
            }
        }
    }

    /** Each state listener among the controllers hears the heartbeat, the in-ride controller among them. */
    public void onHeartBeat(HeartBeatResponse response, boolean rideChanged) {
        for (Object controller : new ArrayList<>(controllers)) {
            if (controller instanceof StateListener) {
                ((StateListener) controller).onStateChanged(response, rideChanged);
            }
        }
    }

    private List<BasePresenter<?>> presenters() {
        List<BasePresenter<?>> presenters = new ArrayList<>();
        for (Object controller : controllers) {
            if (controller instanceof BasePresenter) {
                presenters.add((BasePresenter<?>) controller);
            }
        }
        return presenters;
    }
}
