package via.rider.components.passengers;

import android.content.Context;

import java.util.List;

import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.frontend.response.PassengerCountResponse;
import via.rider.listeners.ResultCallback;

/** The map's passengers sheet: the passenger types offered, a close arrow and a confirm button. */
public class PassengersDrawer extends ChangePassengersView {

    public PassengersDrawer(Context context) {
        super(context);
    }

    /** Lists the types the response offers, with current preselected. */
    public PassengersDrawer showPassengers(PassengerCountResponse response, List<PlusOneType> current) {
        setPassengersTypes(response, current);
        return this;
    }

    public PassengersDrawer setCloseListener(OnClickListener listener) {
        setArrowClickListener(listener);
        return this;
    }

    /** Gets the picked types when the rider confirms. */
    public PassengersDrawer setSelectionCallback(ResultCallback<List<PlusOneType>> callback) {
        setConfirmListener(callback);
        return this;
    }
}
