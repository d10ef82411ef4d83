package via.rider.listeners;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.TippingObject;

/** The rider's choices in the tipping view. */
public interface TippingCallback {
    void onTippingOptionSelected(@Nullable Integer index, @Nullable Integer secondaryIndex, @Nullable TippingObject option);

    void onTippingExpandChanged(boolean isExpanded);
}
