/*
 * Passes each RowItem through unchanged after recording it as the support actions controller's
 * last item.
 */
package via.rider.controllers;

import com.zopim.android.sdk.model.items.RowItem;

import io.reactivex.functions.Function;

public final class RowItemFunction implements Function<RowItem, RowItem> {
    /**
     * The single shared instance; the constructor is private.
     */
    public static final RowItemFunction INSTANCE = new RowItemFunction();

    private RowItemFunction() {
    }

    @Override
    public final RowItem apply(RowItem it) {
        ZendeskSupportActionsController.setLastItem(it);
        return it;
    }
}
