/*
 * ViewPager listener for HomePagerFragment. While a page scrolls, it passes the position and pixel
 * offset to the owner's update methods in a fixed order. When a page is selected, it records the
 * 1-based page number, resets the indicator, stops any running fade or slide animation and hides
 * the bottom view. It then picks the title and description for that SplashPage and runs the extra
 * steps for page three. Changes in scroll state are ignored.
 */
package via.rider.fragments;

import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import via.rider.RiderConstants;

import viavan.rider.R;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    PageChangeListener(HomePagerFragment homePagerFragment) {
        owner = homePagerFragment;
    }

    final HomePagerFragment owner;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        owner.updateScrollPosition(position, positionOffsetPixels);
        owner.adjustPageMargins(position, positionOffsetPixels);
        owner.updateViews(position, positionOffsetPixels);
        owner.updateDots(position, positionOffsetPixels);
        owner.updateTranslation(positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignore
    }

    @Override
    public void onPageSelected(int position) {
        HomePagerFragment.logger.info("Page selected: " + (position + 1));
        // Returns before any view or resource is touched while the host activity is finishing.
        if (owner.getActivity().isFinishing()) {
            return;
        }

        // The ViewPager position is 0-based and the owner takes 1-based numbers: position 0
        // becomes page 1.
        owner.setCurrentPage(position + 1);

        owner.indicatorView.setAlpha(RiderConstants.minScale);
        if (owner.fadeAnimator != null && owner.fadeAnimator.isRunning()) {
            owner.fadeAnimator.cancel();
        }
        if (owner.slideAnimator != null && owner.slideAnimator.isRunning()) {
            owner.slideAnimator.cancel();
        }
        // The bottom view is hidden for every page, and only PAGE_THREE shows it again below.
        owner.bottomView.setVisibility(View.INVISIBLE);

        String pageTitle = null;
        String pageDescription = null;

        // A position not less than values().length is reset to 0, the first page.
        if (position >= SplashPage.values().length) {
            position = 0;
        }

        SplashPage splashPage = SplashPage.values()[position];

        // The screen view is logged for every selected page, before the switch and whether or not
        // a case matches.
        owner.logScreenView(splashPage);
        switch (splashPage) {
            case PAGE_ONE:
                pageTitle = owner.getResources().getString(R.string.home_first_page_title);
                pageDescription = owner.getResources().getString(R.string.home_first_page_description);
                break;
            case PAGE_TWO:
                pageTitle = owner.getResources().getString(R.string.home_second_page_title);
                pageDescription = owner.getResources().getString(R.string.home_second_page_description);
                break;
            case PAGE_THREE:
                pageTitle = owner.getResources().getString(R.string.home_third_page_title);
                pageDescription = owner.getResources().getString(R.string.home_third_page_description);
                owner.resetPageThree();
                owner.bottomView.setVisibility(View.VISIBLE);
                owner.showPageThreeContent();
                owner.showPageThreeFooter();
                break;
            case PAGE_FOUR:
                pageTitle = owner.getResources().getString(R.string.home_fourth_page_title);
                pageDescription = owner.getResources().getString(R.string.home_fourth_page_description);
                break;
        }

        // If no case matched, both strings stay null and the texts and navigation keep their
        // previous state.
        if ((!TextUtils.isEmpty(pageTitle)) && (!TextUtils.isEmpty(pageDescription))) {
            owner.titleView.setText(pageTitle);
            owner.descriptionView.setText(pageDescription);

            owner.updateNavigation();
        }
    }
}
