/*
 * Builds a bottom sheet entirely in code through the static create factory. It holds a padded
 * title naming the zone and whether the points are for pickup or drop-off, then one tappable row
 * per location in list order, all inside a ScrollView. A tap dismisses the sheet before it reports
 * the location.
 */
package via.rider.dialog;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.ride.WhitelistLocation;
import viavan.rider.R;

/** A sheet listing the set pickup (or drop-off) points of a zone; a tapped point goes to the listener. */
public class ManualSelectionDialog extends BottomSheetDialog {

    public interface SelectionListener {
        void onLocationSelected(WhitelistLocation location);
    }

    /**
     * Private so instances come only from create, which fills in the content.
     */
    private ManualSelectionDialog(Activity activity) {
        super(activity);
    }

    public static ManualSelectionDialog create(Activity activity, List<WhitelistLocation> locations, LocationType type,
                                               ServicePolygon zone, SelectionListener listener) {
        ManualSelectionDialog dialog = new ManualSelectionDialog(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.manual_selection_padding);
        list.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        // Only PICKUP chooses the pickup title; any other type, null included, gets the drop-off
        // title, and both formats take the zone's label.
        title.setText(activity.getString(LocationType.PICKUP.equals(type) ? R.string.manual_selection_pickup_title
                : R.string.manual_selection_dropoff_title, zone.getLabel()));
        list.addView(title);
        for (WhitelistLocation location : locations) {
            TextView item = new TextView(activity);
            item.setText(location.getLabel());
            // Rows reuse the list padding only above and below.
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onLocationSelected(location);
            });
            list.addView(item);
        }
        // The scroll view keeps long lists reachable inside the sheet.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        dialog.setContentView(scroll);
        return dialog;
    }
}
