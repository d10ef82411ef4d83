package via.rider.controllers;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.model.passengers.PlusOneType;

/** Holds the plus-ones the rider picked for the ride being booked. */
public class PassengerSelectionController {
    private final List<PlusOneType> plusOnes = new ArrayList<>();

    public void setPlusOnes(List<PlusOneType> selected) {
        plusOnes.clear();
        if (selected != null) {
            plusOnes.addAll(selected);
        }
    }
}
