/*
 * Once the main layout has a real height, gives the map, info and progress containers that same
 * height. It then removes the listener held in activity.layoutListener.
 */
package via.rider.activities;

import android.view.ViewTreeObserver;

class PanelHeightSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AddressSearchActivity activity;

    PanelHeightSyncListener(AddressSearchActivity addressSearchActivity) {
        this.activity = addressSearchActivity;
    }

    @Override
    public void onGlobalLayout() {
        int panelHeight = this.activity.mainLayout.getHeight();
        // Global layout can fire before measuring finishes, so a zero height is skipped and the
        // listener waits for the next pass.
        if (panelHeight != 0) {
            if (this.activity.mapContainer != null) {
                this.activity.mapContainer.getLayoutParams().height = panelHeight;
            }
            if (this.activity.infoViewsContainer != null) {
                this.activity.infoViewsContainer.getLayoutParams().height = panelHeight;
            }
            if (this.activity.progressLayout != null) {
                this.activity.progressLayout.getLayoutParams().height = panelHeight;
            }
            this.activity.mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this.activity.layoutListener);
        }
    }
}
