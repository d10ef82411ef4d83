/*
 * Answers the history list's request for more payment events. It fetches the next 30 after the
 * given timestamp when more pages exist, and otherwise only clears the adapter's loading state.
 */
package via.rider.activities;

import via.rider.adapters.PaymentEventsAdapter;

class HistoryLoadMoreListener implements PaymentEventsAdapter.LoadMoreListener {
    final HistoryActivity activity;

    HistoryLoadMoreListener(HistoryActivity historyActivity) {
        this.activity = historyActivity;
    }

    @Override
    public void onLoadMore(double lastEventTs) {
        HistoryActivity.LOG.debug("load more");
        if (this.activity.hasMorePages) {
            HistoryActivity.loadEventsPage(this.activity, lastEventTs, 30);
        } else {
            this.activity.adapter.setLoading(false);
        }
    }
}
