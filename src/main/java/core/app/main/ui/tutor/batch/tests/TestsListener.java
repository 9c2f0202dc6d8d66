package core.app.main.ui.tutor.batch.tests;

import co.valmera.app.data.model.base.TestBaseModel;

/** A test row's clicks: the row opens the test, its attempt button starts it. */
public interface TestsListener {
    void onTestClick(TestBaseModel test);

    void onTestAttempt(TestBaseModel test);
}
