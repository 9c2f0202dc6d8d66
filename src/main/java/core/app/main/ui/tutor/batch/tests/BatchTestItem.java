package core.app.main.ui.tutor.batch.tests;

import co.valmera.app.data.model.base.TestBaseModel;

/** A row of the batch's tests list: one test. */
public class BatchTestItem {
    private final TestBaseModel test;

    public BatchTestItem(TestBaseModel test) {
        this.test = test;
    }

    public TestBaseModel getTest() {
        return test;
    }

    @Override
    public String toString() {
        return test.getTestName();
    }
}
