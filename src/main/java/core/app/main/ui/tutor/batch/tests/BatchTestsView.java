package core.app.main.ui.tutor.batch.tests;

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.base.TestBaseModel;

import java.util.List;

/** The batch's tests tab, as BasePresenter drives it. */
public interface BatchTestsView {
    void hideRefreshing();

    void showRefreshing();

    void setRefreshing(boolean refreshing);

    boolean isStudent();

    /**
     * The tests for a query (null: the batch's tests). hasMore: the list gained tests (a search's
     * result, or a further page); false when a further page brought none.
     */
    void showTests(String query, boolean hasMore, List<? extends BatchTestItem> tests);

    /** The batch's first page; assignedTestCount: the students tests go to (-1 unknown). */
    void showTestsAndScoreboard(List<? extends BatchTestItem> tests, int assignedTestCount, ScoreBoardSummary scoreboard, FooterCard footer);

    q.a.c_2[] getPermissions(String... permissions);

    OrganizationDetails getOrganizationDetails();

    void onRefresh();

    void openTestLink(TestLinkModel.TestLink testLink, TestBaseModel test);

    void showMessage(String message);
}
