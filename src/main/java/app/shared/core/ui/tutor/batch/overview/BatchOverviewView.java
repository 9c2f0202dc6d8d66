/*
 * These are the presenter's calls to the batch overview screen: progress, the batch to render or
 * whose live cards to update, the results of archive and cancel actions, and error messages.
 */
package app.shared.core.ui.tutor.batch.overview;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.base.BaseActivity;

/** What the batch overview's presenter tells its screen. */
public interface BatchOverviewView {
    void showProgress();

    void hideProgress();

    void onStoragePermissionResult(int requestCode, boolean isResult);

    void reloadData();

    BaseActivity getBaseActivity();

    /**
     * isArchived is the value that was sent to the server for this change.
     */
    void onBatchArchiveChanged(int isArchived);

    void refreshBatchData();

    void renderBatch(BatchList batch);

    void updateLiveCards(BatchList batchList);

    void showMessage(String message);
}
