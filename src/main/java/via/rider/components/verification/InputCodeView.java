package via.rider.components.verification;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import via.rider.components.TextChangeListener;

/**
 * The field for the verification code sent to the rider: digits only, {@value #CODE_LENGTH} of
 * them. After each change the listener hears the code and whether it is complete.
 */
public class InputCodeView extends AppCompatEditText {

    public interface CodeEnteredListener {
        void onCodeValidityChanged(String code, boolean isValid);
    }

    static final int CODE_LENGTH = 4;

    private CodeEnteredListener listener;

    public InputCodeView(Context context) {
        this(context, null);
    }

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onCodeValidityChanged(getCode(), getCode().length() == CODE_LENGTH);
                }
            }
        });
    }

    public void setCodeEnteredListener(CodeEnteredListener listener) {
        this.listener = listener;
    }

    public String getCode() {
        return getText() == null ? "" : getText().toString();
    }

    public void clear() {
        setText("");
    }

    /** Empties the field and puts the cursor in it. */
    public void reset() {
        clear();
        requestFocus();
    }
}
