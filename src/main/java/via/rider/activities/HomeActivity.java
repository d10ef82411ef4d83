package via.rider.activities;

import via.rider.repository.RiderConfigurationRepository;

/** The launcher: the splash, then the welcome pager or the map (see AbstractHomeActivity). */
public class HomeActivity extends AbstractHomeActivity {

    /** Where the splash finds the remote splash images of the rider configuration. */
    public RiderConfigurationRepository getSplashDataSource() {
        return riderConfigurationRepository;
    }

    /** A remote splash image is shown: it stays up for the longer minimum splash time. */
    public void onSplashImageReady() {
        setShortDelay();
    }

    /** The minimum splash time counts from when the image is shown. */
    public void onSplashImageShown() {
        resetStartTimestamp();
    }
}
