/*
 * Switches one image button between two looks, the car's location and the rider's own location,
 * setting the icon and the spoken description together so they always match.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import via.rider.model.LocationButtonType;
import viavan.rider.R;

/** The map button that centres the map during a ride; its type sets its icon and description. */
public class InRideLocationButton extends AppCompatImageButton {

    public InRideLocationButton(Context context) {
        super(context);
    }

    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonType(LocationButtonType type) {
        // Only CURRENT_CAR_LOCATION picks the car look; every other type, null included, gets the
        // my-location icon and description.
        if (type == LocationButtonType.CURRENT_CAR_LOCATION) {
            setImageResource(R.drawable.ic_in_ride_car_location);
            setContentDescription(getContext().getString(R.string.talkback_in_ride_car_location));
        } else {
            setImageResource(R.drawable.ic_in_ride_my_location);
            setContentDescription(getContext().getString(R.string.talkback_in_ride_my_location));
        }
    }
}
