package via.rider.activities;

import java.util.Comparator;

import via.rider.frontend.entities.payments.RideItem;

class RideIdComparator implements Comparator<RideItem> {

    final BaseEditCardActivity owner;

    RideIdComparator(BaseEditCardActivity owner){
        this.owner = owner;
    }

    @Override
    public int compare(RideItem first, RideItem second) {
        // Compares ride items by the difference of their ids, cut to an int.
        return Long.valueOf(first.getId() - second.getId()).intValue();
    }
}
