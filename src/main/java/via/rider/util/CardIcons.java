/*
 * Builds StateListDrawable selectors for payment-method icons. CardType pairs each payment type
 * with a dark and a light drawable id. loadCardIcon loads both ids with the context's theme and
 * passes them to createSelectedSelector, so the dark icon shows when the view is selected and the
 * light one otherwise. The primary and secondary selectors switch on the enabled state instead,
 * with icon ids from FeatureFlags.PaymentSelectorIcons. Each loader returns null for a null
 * context.
 */
package via.rider.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.Serializable;

import via.rider.config.FeatureFlags;

import viavan.rider.R;

/**
 * This class contains the drawable resources of each card type.
 */

public class CardIcons {

    /**
     * Vector loading is tried first; if it throws Resources.NotFoundException, both ids are loaded
     * again through ResourcesCompat, which handles drawables of any type. cardType must be
     * non-null.
     */
    public static StateListDrawable loadCardIcon(Context context, CardType cardType) {
        if (context != null) {
            try {
                Drawable defaultIconDrawable = VectorDrawableCompat.create(context.getResources(), cardType.getDarkIconRes(), context.getTheme());
                Drawable secondIconDrawable = VectorDrawableCompat.create(context.getResources(), cardType.getLightIconRes(), context.getTheme());
                return createSelectedSelector(defaultIconDrawable, secondIconDrawable);
            } catch (Resources.NotFoundException exception) {
                Drawable defaultIconDrawable = ResourcesCompat.getDrawable(context.getResources(), cardType.getDarkIconRes(), context.getTheme());
                Drawable secondIconDrawable = ResourcesCompat.getDrawable(context.getResources(), cardType.getLightIconRes(), context.getTheme());
                return createSelectedSelector(defaultIconDrawable, secondIconDrawable);
            }
        }
        return null;
    }

    /**
     * StateListDrawable uses the first state set that matches, so the order matters: selected,
     * then not selected, then the empty set. The empty set matches every state, so it acts as the
     * fallback and shows the selected icon. If it were moved to the front, it would win in every
     * state.
     */
    public static StateListDrawable createSelectedSelector(Drawable selectedStateIcon, Drawable notSelectedStateIcon) {
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_selected}, selectedStateIcon);
        res.addState(new int[]{-android.R.attr.state_selected}, notSelectedStateIcon);
        res.addState(new int[]{}, selectedStateIcon);
        return res;
    }

    /**
     * This method will load the generic primary selector.
     * @param context to load the drawables.
     * @return a StateListDrawable for those two states: enabled, disabled, or null without a context.
     */
    public static StateListDrawable loadPrimarySelector(Context context) {
        StateListDrawable generalStateList = null;
        if (context != null) {
            Drawable defaultIconDrawable = VectorDrawableCompat.create(context.getResources(), FeatureFlags.PaymentSelectorIcons.getPrimaryEnabledIcon(), context.getTheme());
            Drawable secondIconDrawable = VectorDrawableCompat.create(context.getResources(), FeatureFlags.PaymentSelectorIcons.getDisabledIcon(), context.getTheme());
            generalStateList = new StateListDrawable();
            generalStateList.addState(new int[]{android.R.attr.state_enabled}, defaultIconDrawable);
            generalStateList.addState(new int[]{-android.R.attr.state_enabled}, secondIconDrawable);
        }
        return generalStateList;
    }

    /**
     * Same ordering rule as createSelectedSelector, keyed on state_enabled; the trailing empty set
     * falls back to the first icon.
     */
    public static StateListDrawable createEnabledSelector(Drawable selectedStateIcon, Drawable notSelectedStateIcon) {
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_enabled}, selectedStateIcon);
        res.addState(new int[]{-android.R.attr.state_enabled}, notSelectedStateIcon);
        res.addState(new int[]{}, selectedStateIcon);
        return res;
    }

    /**
     * This method will load the generic secondary selector.
     * @param context to load the drawables.
     * @return a StateListDrawable for those two states: enabled, disabled, or null without a context.
     */
    public static StateListDrawable loadSecondarySelector(Context context) {
        StateListDrawable generalStateList = null;
        if (context != null) {
            Drawable defaultIconDrawable = VectorDrawableCompat.create(context.getResources(), FeatureFlags.PaymentSelectorIcons.getSecondaryEnabledIcon(), context.getTheme());
            Drawable secondIconDrawable = VectorDrawableCompat.create(context.getResources(), FeatureFlags.PaymentSelectorIcons.getDisabledIcon(), context.getTheme());
            generalStateList = new StateListDrawable();
            generalStateList.addState(new int[]{android.R.attr.state_enabled}, defaultIconDrawable);
            generalStateList.addState(new int[]{-android.R.attr.state_enabled}, secondIconDrawable);
        }
        return generalStateList;
    }

    /**
     * GPAY, OPAL_CONNECT and APPLE_PAY use one drawable id for both slots, so their icon looks the
     * same whether selected or not.
     */
    public enum CardType implements Serializable {
        CORPORATE(R.drawable.ic_card_buisness_payment_method_dark, R.drawable.ic_card_buisness_payment_method_light),
        CB(R.drawable.ic_card_cb_dark, R.drawable.ic_card_cb_light),
        AMEX(R.drawable.ic_card_amex_dark, R.drawable.ic_card_amex_light),
        DISCOVER(R.drawable.ic_card_discover_dark, R.drawable.ic_card_discover_light),
        MASTER_CARD(R.drawable.ic_card_master_dark, R.drawable.ic_card_master_light),
        VISA(R.drawable.ic_card_visa_dark, R.drawable.ic_card_visa_light),
        JCB(R.drawable.ic_card_jcb_dark, R.drawable.ic_card_jcb_light),
        VENMO(R.drawable.ic_card_venmo_dark, R.drawable.ic_card_venmo_light),
        GPAY(R.drawable.ic_card_google_pay_light, R.drawable.ic_card_google_pay_light),
        PAYPAL(R.drawable.ic_card_pay_pal_dark, R.drawable.ic_card_pay_pal_light),
        OPAL_PAY(R.drawable.ic_card_opal_pay_dark, R.drawable.ic_card_opal_pay_light),
        OPAL_CONNECT(R.drawable.ic_opal_connect_large, R.drawable.ic_opal_connect_large),
        CASH(R.drawable.ic_card_cash_dark, R.drawable.ic_card_cash_light),
        VOUCHER(R.drawable.ic_card_voucher_dark, R.drawable.ic_card_voucher_light),
        APPLE_PAY(R.drawable.ic_card_apple_pay_dark, R.drawable.ic_card_apple_pay_dark),
        DEFAULT(R.drawable.ic_card_default_dark, R.drawable.ic_card_default_light),
        GENERIC(R.drawable.ic_general_payment_icon_dark, R.drawable.ic_general_payment_icon);

        /**
         * Shown by loadCardIcon when the view is selected, and also as the fallback for any other
         * state.
         */
        @DrawableRes
        private int darkIconRes;
        /**
         * Shown by loadCardIcon when the view is not selected.
         */
        @DrawableRes
        private int lightIconRes;

        CardType(@DrawableRes int darkIcon, @DrawableRes int lightIcon) {
            darkIconRes = darkIcon;
            lightIconRes = lightIcon;
        }

        @DrawableRes
        public int getDarkIconRes() {
            return darkIconRes;
        }

        @DrawableRes
        public int getLightIconRes() {
            return lightIconRes;
        }
    }
}
