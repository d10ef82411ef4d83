/*
 * Builds the confirmation footer for the passenger-count screen. Every constructor delegates to
 * the four-argument one, which inflates the layout into this vertical LinearLayout, applies
 * horizontal padding and caches the confirm button. Callers then set its label through
 * setConfirmPassengersText.
 */
package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.components.CustomTextView;
import via.rider.util.Logger;

import viavan.rider.R;

public class ChangePassengersBottomView extends LinearLayout {
    public static final Logger LOG = Logger.create(ChangePassengersBottomView.class);

    private CustomTextView confirmButton;

    public ChangePassengersBottomView(Context context) {
        this(context, null);
    }

    public ChangePassengersBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangePassengersBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here, so init runs once per instance; passing 0 for the style
     * arguments applies no default style.
     */
    public ChangePassengersBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Init component
     *
     * @param context - context of component
     */
    private void init(@NonNull Context context) {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById call below only finds the button after this step.
        inflate(context, R.layout.change_passengers_bottom_view, this);
        setOrientation(VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.button_padding);
        setPadding(padding, 0, padding, 0);
        confirmButton = findViewById(R.id.tvConfirmPassengersBtn);
    }

    /**
     * Sets text to confirmation button
     *
     * @param text - new text for button
     */
    public void setConfirmPassengersText(@NonNull String text) {
        confirmButton.setText(text);
    }

}
