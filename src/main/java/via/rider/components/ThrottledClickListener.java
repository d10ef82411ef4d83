package via.rider.components;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.core.content.ContextCompat;

/**
 * A clickable link span drawn in a link colour, a pressed colour while touched and a background
 * colour (colour resources, resolved by {@link ClickableLinkMovement} for the text view it serves).
 */
public abstract class ThrottledClickListener extends ClickableSpan {

    private final int linkColorRes;
    private final int pressedColorRes;
    private final int backgroundColorRes;
    private int linkColor;
    private int pressedColor;
    private int backgroundColor;
    private boolean resolved;
    private boolean pressed;

    protected ThrottledClickListener(int linkColorRes, int pressedColorRes, int backgroundColorRes) {
        this.linkColorRes = linkColorRes;
        this.pressedColorRes = pressedColorRes;
        this.backgroundColorRes = backgroundColorRes;
    }

    void resolveColors(Context context) {
        linkColor = ContextCompat.getColor(context, linkColorRes);
        pressedColor = ContextCompat.getColor(context, pressedColorRes);
        backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
        resolved = true;
    }

    void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        if (resolved) {
            ds.setColor(pressed ? pressedColor : linkColor);
            ds.bgColor = backgroundColor;
        } else {
            ds.setColor(ds.linkColor);
        }
    }
}
