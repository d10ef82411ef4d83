/*
 * Builds a ViewPager of image pages with one dot per SplashPage value, wires the login and sign-up
 * buttons, and once the view exists starts a fade on the indicator and one on the splash logo.
 * Page changes go to a PageChangeListener built with this fragment; the package-private update
 * methods here take a page position and a pixel offset and turn them into scroll position, text
 * fade, logo rotation, dot selection and footer slide. Widths are captured on each layout pass, so
 * before the first one pageWidth is 0 and the offset maths falls back to raw pixels or zero.
 */
package via.rider.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mparticle.MParticle;

import java.util.Map;

import via.rider.RiderConstants;
import via.rider.activities.LoginActivity;
import via.rider.activities.SignUpActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent.LoginScreen;
import via.rider.analytics.screen.NavigationSource;
import via.rider.util.Analytics;
import via.rider.util.LayoutDirectionUtils;
import via.rider.util.Logger;

import viavan.rider.R;

/** The welcome pager shown to a rider who is not signed in: four pages, their dots, and login / sign-up. */
public class HomePagerFragment extends Fragment {

    static final Logger logger = Logger.forClass(HomePagerFragment.class);

    /**
     * Package-private, like the fields below, so same-package classes that are handed this
     * fragment, such as its listeners, can read and set them.
     */
    boolean pulseAnimating;
    boolean splashAnimating;
    Animator fadeAnimator;
    Animator slideAnimator;
    View splashView;
    View bottomView;
    View indicatorView;
    View pageContainer;
    TextView titleView;
    TextView descriptionView;
    ViewGroup dotsContainer;
    /**
     * Counted from SplashPage, so the dot row and the adapter's page count always agree.
     */
    final int pageCount = SplashPage.values().length;
    int scrollOffset;
    /**
     * Both stay 0 until the layout listener fills them in on the first layout pass.
     */
    int viewportWidth;
    int pageWidth;

    private ViewPager pager;
    /**
     * Null until the adapter builds the page-three image, since ViewPager creates pages only
     * around the current one.
     */
    private View pageThreeImage;
    /**
     * One-based: the first page is 1, which is why updateNavigation subtracts one before matching
     * dots.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_pager_fragment, container, false);
        pager = root.findViewById(R.id.vpHomePager);
        splashView = root.findViewById(R.id.ivSplashLogo);
        bottomView = root.findViewById(R.id.llPageThreeFooter);
        indicatorView = root.findViewById(R.id.vPageIndicator);
        pageContainer = root.findViewById(R.id.llPageText);
        titleView = root.findViewById(R.id.tvPageTitle);
        descriptionView = root.findViewById(R.id.tvPageDescription);
        dotsContainer = root.findViewById(R.id.llDots);
        // Each dot is inflated unattached and then added, so the dot count equals pageCount.
        for (int i = 0; i < pageCount; i++) {
            View dot = inflater.inflate(R.layout.home_pager_dot, dotsContainer, false);
            dotsContainer.addView(dot);
        }
        pager.setAdapter(new PagesAdapter());
        pager.addOnPageChangeListener(new PageChangeListener(this));
        // Both buttons go through open, so the host activity must be a ViaRiderActivity.
        root.findViewById(R.id.btnLogin).setOnClickListener(v -> open(LoginActivity.newIntent(requireContext(), LoginScreen.WelcomeScreen)));
        root.findViewById(R.id.btnSignUp).setOnClickListener(v -> open(new Intent(requireContext(), SignUpActivity.class)));
        // Re-read on every layout pass: viewportWidth is the root's width from its new bounds,
        // pageWidth the pager's own width.
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            viewportWidth = r - l;
            pageWidth = pager.getWidth();
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewPager does not report the page it starts on, so the selection callback runs once by
        // hand; it uses a new PageChangeListener, not the one registered in onCreateView.
        new PageChangeListener(this).onPageSelected(pager.getCurrentItem());
        ObjectAnimator pulse = ObjectAnimator.ofFloat(indicatorView, "alpha", RiderConstants.minScale, RiderConstants.unitScale);
        pulse.setDuration(800L);
        pulse.addListener(new PulseAnimationListener(this));
        pulse.start();
        ObjectAnimator splash = ObjectAnimator.ofFloat(splashView, "alpha", RiderConstants.unitScale, RiderConstants.halfScale);
        splash.setDuration(400L);
        splash.addListener(new SplashAnimationListener(this));
        splash.start();
    }

    /**
     * Throws ClassCastException if the host activity is not a ViaRiderActivity.
     */
    private void open(Intent intent) {
        ((ViaRiderActivity) requireActivity()).startSlideActivity(intent);
    }

    /** Back to the first page with the splash logo showing, before the splash hands over. */
    public void reset() {
        // The null checks cover a call before onCreateView has run; false makes the pager jump
        // without a smooth scroll.
        if (pager != null) {
            pager.setCurrentItem(0, false);
        }
        if (splashView != null) {
            splashView.setAlpha(RiderConstants.unitScale);
        }
    }

    /** After the splash logo's beat it fades out, repeating until it is gone. */
    void onSplashAnimationEnd() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(splashView, "alpha", RiderConstants.unitScale, RiderConstants.SPLASH_MIN_SCALE));
        set.setDuration(300L);
        // The listener receives the set it is attached to along with the fragment.
        set.addListener(new SplashEndAnimationListener(this, set));
        set.start();
    }

    void updateScrollPosition(int position, int offsetPixels) {
        // Absolute scroll in pixels: page 2 with pageWidth 1080 and offset 300 gives 2 * 1080 +
        // 300 = 2460; before layout pageWidth is 0, leaving just the offset.
        scrollOffset = position * pageWidth + offsetPixels;
    }

    void adjustPageMargins(int position, int offsetPixels) {
        pageContainer.setTranslationX(LayoutDirectionUtils.pickByLayoutDirection(requireContext(),
                new ViewOffsetProvider(this, -offsetPixels, 0)));
    }

    void updateViews(int position, int offsetPixels) {
        // Guards against division by zero before the first layout; otherwise this is the share of
        // the page already swiped.
        float fraction = pageWidth == 0 ? 0f : (float) offsetPixels / pageWidth;
        // Alpha is |1 - 2 * fraction|: 1 at rest, 0 halfway, 1 again at the next page; pageWidth
        // 1000 and offset 250 give |1 - 0.5| = 0.5.
        pageContainer.setAlpha(Math.abs(1f - 2f * fraction));
        splashView.setRotation(LayoutDirectionUtils.pickByLayoutDirection(requireContext(),
                new RotationAngleProvider(this, position)));
    }

    void updateDots(int position, int offsetPixels) {
        indicatorView.setTranslationX(LayoutDirectionUtils.pickByLayoutDirection(requireContext(),
                new ScaledOffsetProvider(this, 0, 1, 0)));
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            // Dots are matched against the zero-based position here, unlike updateNavigation's
            // one-based currentPage.
            dotsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    void updateTranslation(int offsetPixels) {
        // The footer moves a quarter of the swipe: an offset of 400 px shifts it down 100 px.
        bottomView.setTranslationY(offsetPixels / 4f);
    }

    void setCurrentPage(int page) {
        currentPage = page;
    }

    void logScreenView(SplashPage page) {
        Map<String, String> attributes = new SourceParams(this);
        // Logged one-based, so the first SplashPage reports page 1; put replaces any value
        // SourceParams already holds for the key.
        attributes.put("page", String.valueOf(page.ordinal() + 1));
        attributes.put("navigation_source", NavigationSource.fromFragment(this).getValue());
        Analytics.logEventWithAttributes("welcome_screen_view", MParticle.EventType.Navigation, attributes);
    }

    void resetPageThree() {
        if (pageThreeImage != null) {
            pageThreeImage.setAlpha(RiderConstants.minScale);
        }
        // Pushes the footer down by its own height, the start point showPageThreeFooter animates
        // back from; before layout the height is 0 and nothing moves.
        bottomView.setTranslationY(bottomView.getHeight());
    }

    void showPageThreeContent() {
        if (pageThreeImage != null) {
            fadeAnimator = ObjectAnimator.ofFloat(pageThreeImage, "alpha", RiderConstants.minScale, RiderConstants.unitScale);
            fadeAnimator.start();
        }
    }

    void showPageThreeFooter() {
        // Slides from that offset back to 0; the animator is kept in slideAnimator.
        slideAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getHeight(), 0f);
        slideAnimator.start();
    }

    /** Marks the current page's dot. */
    void updateNavigation() {
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            // currentPage is one-based, so page 1 selects dot 0.
            dotsContainer.getChildAt(i).setSelected(i == currentPage - 1);
        }
    }

    /** One picture per page. */
    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity works because instantiateItem returns the ImageView itself as the page key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setImageResource(R.drawable.ic_home_page);
            image.setContentDescription(SplashPage.values()[position].name());
            // Only the page-three view is remembered; every page shows the same drawable, told
            // apart by its content description, the SplashPage name.
            if (position == SplashPage.PAGE_THREE.ordinal()) {
                pageThreeImage = image;
            }
            container.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
