package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import viavan.rider.R;

/** A bar over the map saying a ride request is on its way, with a spinner; it can be shifted up or down. */
public class RequestStatusView extends LinearLayout {

    public RequestStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.request_status_pending);
        addView(text);
    }

    /** Fades in or out. */
    public void setVisible(boolean visible) {
        animate().cancel();
        animate().alpha(visible ? 1f : 0f).setDuration(150).start();
    }

    /** Shifts the bar by the offset in px from where the layout puts it. */
    public void setOffset(int offset) {
        setTranslationY(offset);
    }
}
