package via.rider.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.APIError;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;

/**
 * A screen part's presenter over its view. It is active from onResume to onDestroy; while active
 * it receives the events its @Subscribe methods take. It posts events to the app's bus.
 */
public abstract class BasePresenter<V extends View> implements ScreenController {
    private final V view;
    private boolean active;
    protected FeatureToggleRepository featureToggleRepository;
    protected FeatureToggleRepository featureToggles;
    protected FavoritesAddressRepository favoritesRepository;

    public BasePresenter(V view) {
        this.view = view;
        featureToggles = new FeatureToggleRepository(view.getContext());
    }

    public V getView() {
        return view;
    }

    public Context getContext() {
        return view.getContext();
    }

    public Resources getResources() {
        return view.getResources();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /** The view is on screen (it and all its parents are visible). */
    public boolean isShown() {
        return view.isShown();
    }

    public void onResume() {
        if (!active && hasSubscribers()) {
            ViaRiderApplication.getInstance().getEventBus().register(this);
        }
        active = true;
    }

    public void onDestroy() {
        if (active && hasSubscribers()) {
            ViaRiderApplication.getInstance().getEventBus().unregister(this);
        }
        active = false;
    }

    /** The view went back to its first state; presenters drop what they showed. */
    public void onViewReset() {
    }

    public void onError(APIError error) {
    }

    /** Whether map marker updates must wait (e.g. while a marker animates). */
    public boolean isMarkerUpdateBlocked() {
        return false;
    }

    protected boolean isBottomSheetEnabled() {
        return false;
    }

    protected void postEvent(Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    protected CredentialsRepository getCredentialsRepository() {
        return new CredentialsRepository(getContext());
    }

    private boolean hasSubscribers() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
