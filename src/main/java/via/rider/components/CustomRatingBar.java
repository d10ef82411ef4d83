/*
 * A rating bar with a step size of 1, so ratings move in whole stars. setOnRatingChangedListener
 * adapts the float callback to an int one.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/** A star rating bar in whole stars that reports the rating as an int. */
public class CustomRatingBar extends AppCompatRatingBar {

    public interface OnRatingChangedListener {
        void onRatingChanged(int value);
    }

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStepSize(1f);
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        // The cast truncates, but with a step of 1 the value is already whole (4.0 gives 4).
        // fromUser is ignored, so changes made in code are reported too.
        setOnRatingBarChangeListener((bar, rating, fromUser) -> listener.onRatingChanged((int) rating));
    }
}
