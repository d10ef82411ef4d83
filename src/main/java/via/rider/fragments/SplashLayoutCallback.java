/*
 * Handles the first layout dispatch from SplashFragment.onCreateView. The default branch only
 * binds three views, while the remote and override branches both style the inflated root through
 * applyConfig.
 */
package via.rider.fragments;

import android.view.ViewGroup;

class SplashLayoutCallback implements SplashImageLoader.SplashActionHandler {
    final SplashFragment fragment;
    final ViewGroup rootView;

    SplashLayoutCallback(SplashFragment fragment, ViewGroup rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public void onShowDefault() {
        fragment.bindViews(rootView);

    }

    @Override
    public void onShowRemote() {
        fragment.applyConfig(rootView);
    }

    @Override
    public void onShowOverride() {
        fragment.applyConfig(rootView);
    }
}
