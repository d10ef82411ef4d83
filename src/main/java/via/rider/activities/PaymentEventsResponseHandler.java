/*
 * Applies one page of payment history to the history screen. It sets the empty state, then creates
 * the list adapter on the first page or passes the events to the existing adapter. It decides from
 * the page size whether more pages exist, and finally ends the refresh and loading indicators.
 */
package via.rider.activities;

import via.rider.adapters.PaymentEventsAdapter;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.PaymentHistoryResponse;

class PaymentEventsResponseHandler implements ResponseListener<PaymentHistoryResponse> {
    final HistoryActivity historyActivity;

    PaymentEventsResponseHandler(HistoryActivity historyActivity) {
        this.historyActivity = historyActivity;
    }

    @Override
    public void onResponse(PaymentHistoryResponse paymentHistoryResponse) {
        // Checked before the adapter gets this page, so the empty state shows only when the reply
        // is empty and nothing is listed yet.
        HistoryActivity.updateEmptyState(this.historyActivity, (paymentHistoryResponse.getPaymentEvents() == null || paymentHistoryResponse.getPaymentEvents().isEmpty()) && (this.historyActivity.eventsList.getAdapter() == null || this.historyActivity.eventsList.getAdapter().getItemCount() == 0));
        if (this.historyActivity.eventsList.getAdapter() == null) {
            this.historyActivity.adapter = new PaymentEventsAdapter(paymentHistoryResponse.getPaymentEvents(), this.historyActivity);
            this.historyActivity.eventsList.setAdapter(this.historyActivity.adapter);
        } else {
            this.historyActivity.adapter.setEvents(paymentHistoryResponse.getPaymentEvents());
        }
        // 30 is the page size. A full page means more may follow: 30 events turn on load-more from
        // getLastEventTs, while 12 events mark the last page.
        if (paymentHistoryResponse.getPaymentEvents() == null || paymentHistoryResponse.getPaymentEvents().isEmpty() || paymentHistoryResponse.getPaymentEvents().size() < 30) {
            this.historyActivity.hasMorePages = false;
        } else {
            this.historyActivity.hasMorePages = true;
            this.historyActivity.prepareLoadMore();
            this.historyActivity.adapter.setLastEventTs(paymentHistoryResponse.getLastEventTs());
        }
        HistoryActivity.setRefreshing(this.historyActivity, false);
        this.historyActivity.adapter.setLoading(false);
    }
}
