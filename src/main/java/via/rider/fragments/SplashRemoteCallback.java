/*
 * Handles the refresh dispatch from SplashFragment.refreshSplash. The default and override
 * branches load the remote splash and pass refresh on as configFetched. The remote branch skips
 * loading and calls HomeActivity.update directly when the activity is attached.
 */
package via.rider.fragments;

class SplashRemoteCallback implements SplashImageLoader.SplashActionHandler {
    final SplashFragment fragment;
    final boolean refresh;

    SplashRemoteCallback(SplashFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }
    @Override
    public void onShowDefault() {
        SplashFragment.requestRemoteSplash(fragment, refresh);
    }

    @Override
    public void onShowRemote() {
        if (fragment.getHomeActivity() != null) {
            fragment.getHomeActivity().update(null,null);
        }

    }

    @Override
    public void onShowOverride() {
        SplashFragment.requestRemoteSplash(fragment, refresh);

    }
}
