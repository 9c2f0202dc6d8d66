/*
 * The screen side of UnpaidPresenter: loader and progress toggles, the summary, the batches for
 * the filter, pages of unpaid transactions, and messages.
 */
package core.app.shared.ui.tutor.fees.unpaid;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel;

import java.util.ArrayList;
import java.util.List;

public interface UnpaidView {
    void showUnpaidSummary(UnpaidSummaryModel unpaidSummaryModel);

    void showLoader();

    void hideLoader();

    void onFilterReset();

    void setProgressVisible(boolean isVisible);

    /**
     * Called once for each page that loads, with only that page's rows.
     */
    void showTransactions(ArrayList<FeeTransaction> transactions);

    void showBatches(List<BatchList> batches);

    void showMessage(String message);
}
