package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The map screen's panel for the expense code the rider's business profile requires before booking. */
public class ExpenseCodeMandatoryView extends LinearLayout {

    public ExpenseCodeMandatoryView(Context context) {
        super(context);
    }

    public ExpenseCodeMandatoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
