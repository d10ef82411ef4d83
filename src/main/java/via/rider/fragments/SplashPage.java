/*
 * Four splash page constants, PAGE_ONE through PAGE_FOUR, with ordinals zero to three.
 */
package via.rider.fragments;

public enum SplashPage {
    PAGE_ONE,
    PAGE_TWO,
    PAGE_THREE,
    PAGE_FOUR
}
