package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import via.rider.model.LocationButtonType;

/** The map button that centres the map during a ride; its type sets its icon and description. */
public class InRideLocationButton extends AppCompatImageButton {

    public InRideLocationButton(Context context) {
        super(context);
    }

    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonType(LocationButtonType type) {
        setImageResource(type.icon);
        setContentDescription(getContext().getString(type.description));
    }
}
