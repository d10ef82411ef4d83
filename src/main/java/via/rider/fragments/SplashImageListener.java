/*
 * Receives the remote splash outcome for SplashFragment. On success it reveals bottomOptional and
 * tells HomeActivity the image is ready and then shown. In both outcomes,
 * HomeActivity.update(null, null) runs only when configFetched was true.
 */
package via.rider.fragments;

import android.view.View;

class SplashImageListener implements SplashImageLoader.SplashCallback {
    final SplashFragment fragment;
    final boolean configFetched;

    SplashImageListener(SplashFragment fragment, boolean configFetched) {
        this.fragment = fragment;
        this.configFetched = configFetched;
    }

    @Override
    public void onNoSplash() {
        SplashFragment.LOG.debug("onImageUnavailable()");

        if (configFetched) {
            SplashFragment.LOG.debug("onImageUnavailable() - config fetched");

            // getHomeActivity returns null when the fragment has no activity, so each call is
            // guarded.
            if (fragment.getHomeActivity() != null) {
                fragment.getHomeActivity().update(null, null);
            }
        }
    }

    @Override
    public void onSplashLoaded() {
        if (fragment.bottomOptional != null) {
            fragment.bottomOptional.setVisibility(View.VISIBLE);
        }

        if (fragment.getHomeActivity() != null) {
            // Ready is reported before shown, and the optional update comes last.
            fragment.getHomeActivity().onSplashImageReady();
            fragment.getHomeActivity().onSplashImageShown();
            // As above, the update waits for the city config.
            if (configFetched) {
                fragment.getHomeActivity().update(null, null);
            }
        }
    }
}
