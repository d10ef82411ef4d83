/*
 * Screen opened through createIntent, which packs the promo code and the free-rides flag as
 * extras. onCreate reads them back and shows the code only when free rides are on. It also wires
 * the share button to a system chooser that carries a plain-text invitation.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import viavan.rider.R;

/** Invite friends: shows the rider's promo code (when free rides are on) and shares an invitation. */
public class SpreadTheLoveActivity extends AppCompatActivity {

    /**
     * The full class-name prefix keeps these keys apart from any other extras in the same intent.
     */
    private static final String EXTRA_PROMO_CODE = "via.rider.activities.SpreadTheLoveActivity.EXTRA_PROMO_CODE";
    private static final String EXTRA_FREE_RIDES = "via.rider.activities.SpreadTheLoveActivity.EXTRA_FREE_RIDES";

    public static Intent createIntent(Context context, String promoCode, boolean freeRidesEnabled) {
        return new Intent(context, SpreadTheLoveActivity.class)
                .putExtra(EXTRA_PROMO_CODE, promoCode)
                .putExtra(EXTRA_FREE_RIDES, freeRidesEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_the_love);
        String promoCode = getIntent().getStringExtra(EXTRA_PROMO_CODE);
        // A missing flag counts as off, which hides the code view and picks the invitation text
        // that has no code.
        boolean freeRides = getIntent().getBooleanExtra(EXTRA_FREE_RIDES, false);
        TextView code = findViewById(R.id.tvPromoCode);
        code.setText(promoCode);
        code.setVisibility(freeRides ? View.VISIBLE : View.GONE);
        // The text is fixed here at creation, so every tap on the share button sends the same
        // invitation, with the code only when free rides are on.
        String text = freeRides ? getString(R.string.spread_the_love_share_code, promoCode) : getString(R.string.spread_the_love_share);
        findViewById(R.id.btnShare).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)));
    }
}
