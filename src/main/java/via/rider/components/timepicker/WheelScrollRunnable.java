package via.rider.components.timepicker;

/**
 * Runnable used to check whether current item is changed while wheel view scrolls. Detail in {@link #run()}.
 */

class WheelScrollRunnable implements Runnable {

    final WheelView owner;

    WheelScrollRunnable(WheelView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // An empty adapter returns early, which also keeps the modulo below from dividing by zero.
        if (owner.adapter == null || owner.adapter.getItemCount() == 0) {
            return;
        }
        int itemCount = owner.adapter.getItemCount();
        if (owner.scroller.isFinished() && !owner.isScrollFinishNotified) { // the scroller is finish and the finish event hasn't be notified.
            // Avoids division by zero before the item height is known.
            if (owner.itemHeight == 0) {
                return;
            }
            // The offset in whole items, wrapped into range. Offset -120, height 40, selected 2
            // gives 5, and with 4 items 5 % 4 = 1. A negative result such as -1 becomes 3.
            int itemPos = -owner.scrollOffsetY / owner.itemHeight + owner.selectedItemPosition;
            itemPos = itemPos % itemCount;
            itemPos = itemPos < 0 ? itemPos + itemCount : itemPos;
            owner.currentItemPosition = itemPos;
            owner.logger.debug("CHECK_NOW, currentItemPosition = " + owner.currentItemPosition);
            owner.onItemSelected();
        }

        if (owner.scroller.computeScrollOffset()) {
            owner.scrollOffsetY = owner.scroller.getCurrY();
            int newItemIndex = -owner.scrollOffsetY / owner.itemHeight + owner.selectedItemPosition;
            // An offset of more than 60% of an item, but less than a full one, snaps a whole item:
            // with height 50, an offset of 35 moves one item, up for positive offsets and down for
            // negative ones.
            if (Math.abs(owner.scrollOffsetY) < owner.itemHeight && Math.abs(owner.scrollOffsetY) > owner.itemHeight * 0.6f) {
                int offset = owner.scrollOffsetY >= 0 ? owner.itemHeight : -owner.itemHeight;
                newItemIndex = -offset / owner.itemHeight + owner.selectedItemPosition;
            }
            owner.onWheelSelected(newItemIndex, owner.adapter.getItem(newItemIndex));
            owner.postInvalidate();
            // Keep running while the index is away from the list edges
            if(newItemIndex > 9 && newItemIndex < (owner.adapter.getItemCount() - 10)) {
                // Re-posted every 25 ms only while the index stays inside that range; outside it,
                // this runnable does not post itself again.
                owner.handler.postDelayed(this, 25);
            }
        }
    }
}
