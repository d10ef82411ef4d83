/*
 * Supplies toolbar gravity by layout direction. Left-to-right layouts get vertical centring only,
 * while right-to-left layouts combine vertical centring with the end edge.
 */
package via.rider.activities;

import android.view.Gravity;

import via.rider.util.LayoutDirectionUtils;

class EditAccountToolbarStyle implements LayoutDirectionUtils.DirectionalValue<Integer> {
    final EditAccountInfoActivity activity;

    EditAccountToolbarStyle(EditAccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public Integer getLtrValue() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    public Integer getRtlValue() {
        return Gravity.END|Gravity.CENTER_VERTICAL;
    }
}
