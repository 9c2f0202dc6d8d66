/*
 * Declares what the test-result presenter calls on its screen: for a stats load, hideLoading then
 * showStats, or onEmptyState with a toast; for a test link, onTestLinkReceived with the test it
 * was asked for, or a toast.
 */
package common.app.lib.ui.student.testdetails.performance;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;

/** The student's test result screen, as its presenter drives it. */
public interface StudentTestPerformanceView {
    ActivityComponent provideActivityComponent();

    BaseActivity getBaseActivity();

    void onTestLinkReceived(TestLinkModel.TestLink testLink, TestBaseModel test);

    void showStats(StudentTestStatsv2 stats);

    void hideLoading();

    void onEmptyState();

    void onBackNavigation();

    void onBatchStatsLoaded(BatchStats batchStats, boolean fullList);

    void showToast(String message);
}
