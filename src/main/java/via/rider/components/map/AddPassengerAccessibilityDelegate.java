/*
 * Builds the add-passenger button's accessibility node. The spoken label is formatted from a
 * string resource with the bubble's passenger count, and the click action carries the same label.
 */
package via.rider.components.map;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import viavan.rider.R;

/** Reads the add-passenger button as an action on the passenger count, with the count spoken. */
class AddPassengerAccessibilityDelegate extends AccessibilityDelegateCompat {
    final PassengersBubble bubble;

    AddPassengerAccessibilityDelegate(PassengersBubble bubble) {
        this.bubble = bubble;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Read on every node build, so the spoken count follows the bubble's current count rather
        // than the count when the delegate was made.
        String label = host.getContext().getString(R.string.talkback_add_passenger, bubble.getPassengersCount());
        info.setContentDescription(label);
        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, label));
    }
}
