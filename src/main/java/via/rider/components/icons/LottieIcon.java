/*
 * Proposal icon given as a Lottie animation asset name plus a fallback drawable resource.
 * lottieAssetExists lets a caller decide which of the two to use.
 */
package via.rider.components.icons;

import androidx.annotation.DrawableRes;

import java.io.IOException;
import java.util.Arrays;

import via.rider.ViaRiderApplication;

public class LottieIcon implements ProposalIcon {
    private String lottieFileName;
    private int fallbackIconRes;

    public LottieIcon(String lottieFileName, @DrawableRes int fallbackIconRes) {
        this.lottieFileName = lottieFileName;
        this.fallbackIconRes = fallbackIconRes;
    }

    public int getFallbackIconRes() {
        return fallbackIconRes;
    }

    public String getLottieFileName() {
        return lottieFileName;
    }

    /**
     * Checks only the assets root listing, so a name with a folder path is never found. A null
     * listing or an IOException yields false.
     */
    public boolean lottieAssetExists() {
        boolean assetExists = false;

        try {
            String[] files = ViaRiderApplication.getInstance().getResources().getAssets().list("");
            if (files != null && Arrays.asList(files).contains(getLottieFileName())) {
                assetExists = true;
            }
        } catch (IOException e) {
            // ignored
        }

        return assetExists;
    }
}
