/*
 * Builds the splash screen. onCreateView inflates either the layout named by the SplashConfig or
 * the default template, and creates a PulseAnimator over the service logo and separator. It then
 * lets SplashImageLoader.dispatchAction pick a SplashLayoutCallback branch, which either binds
 * three views or applies the full config styling. The config read once in onCreateView is shared
 * by applyConfig, startPulse and dismiss; when it is null there is no styling, no pulsing and no
 * wait for a pulse to finish. refreshSplash goes through the same dispatcher with a
 * SplashRemoteCallback, which may load a remote image into bottomOptional and report back through
 * SplashImageListener.
 */
package via.rider.fragments;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.components.ResizableImageView;
import via.rider.data.SplashConfig;
import via.rider.repository.CityRepository;
import via.rider.config.FeatureFlags;
import via.rider.util.Logger;
import via.rider.util.PulseAnimator;

import viavan.rider.R;

/**
 * Via splash screen fragment
 */
public class SplashFragment extends Fragment {
    /**
     * Also used by SplashImageListener, which logs through this fragment's logger.
     */
    protected static final Logger LOG = Logger.create(SplashFragment.class);
    protected CityRepository cityRepository;
    /**
     * changeView and logoToRotate are assigned only by bindViews and stay null when dispatch takes
     * the applyConfig path.
     */
    protected View changeView;
    protected ImageView logoToRotate;
    /**
     * Created in onCreateView over the logo and separator; startPulse and dismiss check it for
     * null before use.
     */
    protected PulseAnimator pulseAnimator;

    private final float FULL_ROTATION = 360.0f;
    /**
     * These views are assigned only in applyConfig, so they stay null after the bindViews path and
     * addSharedElements then registers nothing.
     */
    private Guideline backgroundGuideline;
    private View topBackground;
    private View bottomBackground;
    private ImageView customBackground;
    private ResizableImageView optionalTopImage;
    private ImageView logoOfService;
    private ImageView separator;
    private ImageView additionalLogos;
    /**
     * Package-private so SplashImageListener can reveal it; set by both bindViews and applyConfig,
     * and used as the target of the remote splash image.
     */
    ImageView bottomOptional;
    /**
     * Read once in onCreateView; null means the default template and no config-driven styling,
     * pulsing or pulse wait.
     */
    private SplashConfig splashConfig;

    // lets the splash callbacks reach the private remote splash loader
    static void requestRemoteSplash(SplashFragment fragment, boolean configFetched) {
        // configFetched passes through unchanged to SplashImageListener, which uses it to decide
        // whether HomeActivity.update runs.
        fragment.loadRemoteSplash(configFetched);
    }

    /**
     * Returns the list of views that should be animated in during the pulse animation.
     */
    private List<View> getSplashViews(final ViewGroup rootView) {
        // Order is logo then separator; findViewById returns null for an id missing from the
        // inflated layout, so the list can hold nulls.
        return Arrays.asList(
                rootView.findViewById(R.id.ivLogoOfService),
                rootView.findViewById(R.id.ivSeparator)
        );
    }

    /**
     * Initializes member variables based on given Root ViewGroup after layout is inflated.
     *
     * @param rootView       Root view
     */
    public void bindViews(final ViewGroup rootView) {
        // Only three fields are set here; the views applyConfig looks up stay null on this path.
        changeView = rootView.findViewById(R.id.llToChange);
        logoToRotate = rootView.findViewById(R.id.ivLogoToRotate);
        bottomOptional = rootView.findViewById(R.id.ivBottomOptional);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Cached here, so applyConfig, startPulse and dismiss see a null config if they run before
        // onCreateView.
        splashConfig = FeatureFlags.getSplashConfig();

        final ViewGroup rootView;

        // With a config the layout comes from its splash settings; otherwise the default template
        // is used, and applyConfig then skips all styling.
        int layoutId = splashConfig != null ?
                splashConfig.getSplashConfigs().getLayoutId() : R.layout.splash_template_layout;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(layoutId, container, false);

        cityRepository = new CityRepository(getActivity());

        // Built before dispatch so the pulse targets come from this root even if a dispatch branch
        // fails to look them up.
        pulseAnimator = new PulseAnimator(getSplashViews(rootView));

        // dispatchAction calls the handler directly, so views are bound or styled before this
        // method returns the root.
        SplashImageLoader.dispatchAction(new SplashLayoutCallback(this, rootView));

        return rootView;
    }

    /**
     * After the layout of the splash template has been fully inflated, we set some views based on
     * the Splash config for the current tenant.
     *
     * @param rootView Root view
     */
    public void applyConfig(final ViewGroup rootView) {

        // The lookups run even when splashConfig is null, so addSharedElements can still register
        // these views on that path.
        topBackground = rootView.findViewById(R.id.bgTop);
        backgroundGuideline = rootView.findViewById(R.id.guidelineBG);
        bottomBackground = rootView.findViewById(R.id.bgBottom);
        customBackground = rootView.findViewById(R.id.ivCustomBackground);
        optionalTopImage = rootView.findViewById(R.id.ivTopOptional);
        logoOfService = rootView.findViewById(R.id.ivLogoOfService);
        separator = rootView.findViewById(R.id.ivSeparator);
        additionalLogos = rootView.findViewById(R.id.ivAdditionalLogos);
        bottomOptional = rootView.findViewById(R.id.ivBottomOptional);

        if (splashConfig != null) {
            // this indicates the position of the guideline between top and bottom backgrounds
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backgroundGuideline.getLayoutParams();
            // guidePercent is a fraction of the parent's height; for example 0.6 puts the boundary
            // between the two backgrounds 60% of the way down.
            params.guidePercent = splashConfig.getCommonConfigs().getBackgroundGuidelinePercent();
            backgroundGuideline.setLayoutParams(params);

            String topBackgroundColor = splashConfig.getCommonConfigs().getBackgroundStartColor();
            String bottomBackgroundColor = splashConfig.getCommonConfigs().getBackgroundEndColor();

            // Baseline layout for every background type: packed chains, with the separator chained
            // between the service logo and the additional logos; TWO_SOLID_COLORS overrides this
            // below.
            ConstraintLayout.LayoutParams logoOfServiceParams = (ConstraintLayout.LayoutParams) logoOfService.getLayoutParams();
            logoOfServiceParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;

            ConstraintLayout.LayoutParams separatorParams = (ConstraintLayout.LayoutParams) separator.getLayoutParams();
            separatorParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            separatorParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            separatorParams.topToBottom = R.id.ivLogoOfService;
            separatorParams.bottomToTop = R.id.ivAdditionalLogos;

            ConstraintLayout.LayoutParams additionalLogosParams = (ConstraintLayout.LayoutParams) additionalLogos.getLayoutParams();
            additionalLogosParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;

            // Hidden first so that only the IMAGE case shows the custom background.
            customBackground.setVisibility(View.GONE);

            switch (splashConfig.getCommonConfigs().getBackgroundType()) {
                case TWO_SOLID_COLORS:
                    // The emptiness check guards only null or empty strings; Color.parseColor
                    // throws IllegalArgumentException for any other unparseable value.
                    if (!TextUtils.isEmpty(topBackgroundColor)) {
                        topBackground.setBackgroundColor(Color.parseColor(topBackgroundColor));
                    }

                    if (!TextUtils.isEmpty(bottomBackgroundColor)) {
                        bottomBackground.setBackgroundColor(Color.parseColor(bottomBackgroundColor));
                    }

                    // Spread chains, with the separator's top and bottom both tied to the
                    // guideline, which centres it on the boundary between the two colours.
                    logoOfServiceParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;

                    separatorParams.topToTop = R.id.guidelineBG;
                    separatorParams.bottomToBottom = R.id.guidelineBG;
                    separatorParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                    separatorParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;

                    additionalLogosParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
                    break;

                case SOLID_COLOR:
                    if (!TextUtils.isEmpty(topBackgroundColor)) {
                        topBackground.setBackgroundColor(Color.parseColor(topBackgroundColor));
                    }

                    if (!TextUtils.isEmpty(bottomBackgroundColor)) {
                        bottomBackground.setBackgroundColor(Color.parseColor(bottomBackgroundColor));
                    }
                    break;

                case GRADIENT:

                    // Both colours are required. The top view gets a top-to-bottom gradient and
                    // the bottom view the end colour; if either colour is empty, both views keep
                    // their layout backgrounds.
                    if (!TextUtils.isEmpty(topBackgroundColor) && !TextUtils.isEmpty(bottomBackgroundColor)) {
                        int[] colors = {Color.parseColor(topBackgroundColor), Color.parseColor(bottomBackgroundColor)};
                        GradientDrawable gd = new GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        topBackground.setBackground(gd);
                        bottomBackground.setBackgroundColor(Color.parseColor(bottomBackgroundColor));
                    }
                    break;
                case IMAGE:
                    // getIdentifier returns 0 when the package has no drawable of that name; the
                    // view is still shown, with whatever image the layout gave it.
                    int id = this.getResources()
                            .getIdentifier("ic_splash_background", "drawable", ViaRiderApplication.getInstance().getPackageName());

                    if (id > 0) {
                        customBackground.setImageResource(id);
                    }

                    customBackground.setVisibility(View.VISIBLE);
                    break;
            }

            // Height as a fraction of the parent, applied together with the chain style chosen
            // above.
            logoOfServiceParams.matchConstraintPercentHeight = splashConfig.getCommonConfigs().getLogoOfServiceHeightPercent();
            logoOfService.setLayoutParams(logoOfServiceParams);

            // The separator's LayoutParams are not replaced between the two reads, so params2 is
            // the same object as separatorParams, and this branch overwrites the bottom constraint
            // the switch chose. For example, TWO_SOLID_COLORS without moving the logos ends with
            // bottomToTop back on ivAdditionalLogos and bottomToBottom UNSET.
            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) separator.getLayoutParams();

            // move additional bottom logos?
            if (splashConfig.getCommonConfigs().moveAdditionalBottomLogos()) {
                params2.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                // 0 is ConstraintLayout's PARENT_ID: the separator is pinned to the parent's
                // bottom, and the additional logos hang below R.id.barrier at the configured bias.
                params2.bottomToBottom = 0;
                additionalLogosParams.topToBottom = R.id.barrier;
                additionalLogosParams.verticalBias = splashConfig.getCommonConfigs().getAdditionalBottomLogosBias();
            } else {
                // Restores the chain from the separator to the additional logos, with no bias.
                params2.bottomToTop = R.id.ivAdditionalLogos;
                params2.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                additionalLogosParams.verticalBias = 0f;
                additionalLogosParams.topToBottom = R.id.ivSeparator;
            }

            // The additional logos' params are applied here, but the separator's percent height is
            // applied later, through the same shared params object.
            additionalLogosParams.matchConstraintPercentHeight = splashConfig.getCommonConfigs().getAdditionalLogosHeightPercent();
            additionalLogos.setLayoutParams(additionalLogosParams);
            separator.setLayoutParams(params2);


            optionalTopImage.setVisibility(splashConfig.getCommonConfigs().showOptionalTopImage() ? View.VISIBLE : View.GONE);


            // Looks up the drawable by name in the app package; when the id is 0 the layout's own
            // image stays.
            int id = this.getResources()
                    .getIdentifier("ic_optional_top_image", "drawable", ViaRiderApplication.getInstance().getPackageName());

            if (id > 0) {
                optionalTopImage.setImageResource(id);
            }


            int separatorId = this.getResources()
                    .getIdentifier("ic_splash_separator", "drawable", ViaRiderApplication.getInstance().getPackageName());

            // Visibility comes from the splash-level configs, while the other toggles read the
            // common configs.
            separator.setVisibility(splashConfig.getSplashConfigs().showOptionalSeparator() ? View.VISIBLE : View.GONE);

            if (separatorId > 0) {
                separator.setImageResource(separatorId);
            }

            // Reapplying the params commits the percent height together with every constraint
            // edited through params2.
            separatorParams.matchConstraintPercentHeight = splashConfig.getCommonConfigs().getSeparatorHeightPercent();
            separator.setLayoutParams(separatorParams);

            // The view is made visible even when no drawable named ic_splash_logos_bottom exists,
            // keeping the layout's image.
            if (splashConfig.getCommonConfigs().showAdditionalLogos()) {
                additionalLogos.setVisibility(View.VISIBLE);

                int logosId = this.getResources()
                        .getIdentifier("ic_splash_logos_bottom", "drawable", ViaRiderApplication.getInstance().getPackageName());

                if (logosId > 0) {
                    additionalLogos.setImageResource(logosId);
                }

            } else {
                additionalLogos.setVisibility(View.GONE);
            }






        }
    }

    /**
     * Loads a remote splash image if the splash metadata provides one.
     *
     * @param configFetched Check that states whether our city config has been fetched
     */
    private void loadRemoteSplash(boolean configFetched) {
         // When getHomeActivity returns null, showRemoteSplash logs a warning and returns, and the
         // listener receives no callback at all.
         SplashImageLoader.showRemoteSplash(getHomeActivity(), bottomOptional,
                 new SplashImageListener(this, configFetched));
    }

    /**
     * Starts pulsing animation that makes logo and separator pulse
     */
    public void startPulse() {
        // No-op without a config, without pulsing enabled, or without an animator.
        if (splashConfig != null && splashConfig.getSplashConfigs().hasPulsingAnimation()) {
            if (pulseAnimator != null) {
                pulseAnimator.start();
            }
        }
    }

    public void refreshSplash(final boolean configFetched) {
        // Dispatch is synchronous; depending on the branch it either loads the remote splash or
        // calls HomeActivity.update at once.
        SplashImageLoader.dispatchAction(new SplashRemoteCallback(this, configFetched));
    }

    /**
     * Add Custom transitions
     *
     * @param ft Fragment Transaction
     * @return Fragment Transaction
     */
    public FragmentTransaction addSharedElements(final FragmentTransaction ft) {

        // All six views must exist, which holds only after applyConfig; otherwise ft comes back
        // unchanged. Transition names come from string resources shared with the destination.
        if (logoOfService != null && additionalLogos != null && separator != null &&
                topBackground != null && bottomBackground != null && customBackground != null) {
            ft.addSharedElement(logoOfService , getResources().getString(R.string.shared_element_logo_of_service ));
            ft.addSharedElement(additionalLogos, getResources().getString(R.string.shared_element_additional_logos));
            ft.addSharedElement(separator, getResources().getString(R.string.shared_element_line));
            ft.addSharedElement(topBackground, getResources().getString(R.string.shared_element_background_top));
            ft.addSharedElement(bottomBackground, getResources().getString(R.string.shared_element_background_bottom));
            ft.addSharedElement(customBackground, getResources().getString(R.string.shared_element_background_custom));
        }
        return ft;
    }

    /**
     * dismiss splash page
     *
     * @param animatorListener listener that will be called when pulsating animation finishes
     */
    public void dismiss(@NonNull final Animator.AnimatorListener animatorListener) {
        // When pulsing applies, the listener goes to PulseAnimator.finish and this method returns
        // without calling it here.
        if (splashConfig != null && splashConfig.getSplashConfigs().hasPulsingAnimation()) {
            if (pulseAnimator != null) {
                pulseAnimator.finish(animatorListener);
                return;
            }
        }
        if (animatorListener != null) {
            // Called synchronously with a null animator, so the listener's onAnimationEnd must
            // accept null.
            animatorListener.onAnimationEnd(null);
        }
    }

    /**
     * helper method for getting HomeActivity in splash fragment
     *
     * @return HomeActivity
     */
    HomeActivity getHomeActivity() {
        // getActivity is null once the fragment is detached, so callers check for null; the cast
        // fails if the host is not a HomeActivity.
        return ((HomeActivity) getActivity());
    }
}
