/*
 * Inflates its layout into itself and keeps the hint TextView so that setAnswerHint can change the
 * hint text.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import viavan.rider.R;

/** A tappable bar that links to another screen, with a hint line. */
public class CustomLinkerBar extends LinearLayout {

    private final TextView answerHint;

    public CustomLinkerBar(Context context) {
        this(context, null);
    }

    public CustomLinkerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_custom_linker_bar, this, true);
        // The inflated layout must contain tvLinkerBarAnswerHint; otherwise answerHint is null and
        // setAnswerHint throws.
        answerHint = findViewById(R.id.tvLinkerBarAnswerHint);
    }

    public void setAnswerHint(CharSequence hint) {
        answerHint.setText(hint);
    }
}
