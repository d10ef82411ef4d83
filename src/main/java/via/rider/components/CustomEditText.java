package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's edit text: it can keep itself in view above the keyboard and override its autofill type. */
public class CustomEditText extends AppCompatEditText {

    private Integer autoFillType;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Resizes the window for the keyboard and scrolls scrollView to this field when it gets focus. */
    public void setupScrolling(Window window, View scrollView) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && scrollView != null) {
                scrollView.postDelayed(() -> scrollView.scrollTo(0, Math.max(0, getBottom() - scrollView.getHeight())), 200);
            }
        });
    }

    /** One of View.AUTOFILL_TYPE_*; replaces the type the framework would report. */
    public void setAutoFillType(int type) {
        autoFillType = type;
    }

    @Override
    public int getAutofillType() {
        return autoFillType != null ? autoFillType : super.getAutofillType();
    }
}
