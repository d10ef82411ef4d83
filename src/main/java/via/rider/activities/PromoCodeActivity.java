/*
 * Screen where a promo code is typed and returned to the caller. Pressing Done puts the text in
 * the result intent and finishes with RESULT_OK. The field can be prefilled from a non-empty
 * "promo_code" extra, which also enables Done. The toolbar title can be replaced by a title from
 * the account settings.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.config.AccountManager;
import via.rider.config.FeatureFlags;
import via.rider.util.KeyboardUtils;

import viavan.rider.R;

public class PromoCodeActivity extends BaseToolbarActivity implements View.OnClickListener {

    private CustomEditText promoCodeEditText;
    private CustomTextView titleView;
    CustomTextView doneButton;

    /**
     * True only when the intent exists and its "promo_code" extra is neither null nor empty, since
     * TextUtils.isEmpty covers both.
     */
    final boolean hasPromoCodeExtra() {
        return getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("promo_code"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbarDone) {
            Intent intent = new Intent();
            // The code is returned as typed, with no trimming or validation.
            intent.putExtra("PromoCodeActivity.PROMOCODE.EXTRA", promoCodeEditText.getText().toString());
            setResult(RESULT_OK, intent);
            KeyboardUtils.hideKeyboard(this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.promoCodeEditText = findViewById(R.id.promo_code_et);
        this.doneButton = findViewById(R.id.toolbarDone);
        this.doneButton.setOnClickListener(this);
        // On API 16 and below, the field gets an explicit talkback description.
        if (Build.VERSION.SDK_INT <= 16) {
            this.promoCodeEditText.setContentDescription(getResources().getString(R.string.talkback_promo_code));
        }
        this.promoCodeEditText.addTextChangedListener(new PromoCodeTextWatcher(this));
        if (this.toolbar != null) {
            this.titleView = this.toolbar.findViewById(R.id.tvScreenTitle);
            AccountManager accountManager = ViaRiderApplication.getInstance().getSettingsManager();
            // The custom title is used only if it is non-empty; otherwise the layout's title
            // stays.
            if (!TextUtils.isEmpty(accountManager.getPromoCodeScreenTitle())) {
                this.titleView.setText(accountManager.getPromoCodeScreenTitle());
            }
        }
        if (hasPromoCodeExtra()) {
            String promoCode = getIntent().getStringExtra("promo_code");
            this.promoCodeEditText.setText(promoCode);
            // Puts the cursor after the prefilled text, for example at index 5 for a
            // five-character code.
            this.promoCodeEditText.setSelection(promoCode.length());
            this.doneButton.setEnabled(true);
        }
        findViewById(R.id.ivBottom).setVisibility(FeatureFlags.showFooterImage.isEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.promo_code_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }
}
