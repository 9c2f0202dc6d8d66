/*
 * A page of a batch's tests with the total across pages, the batch's student count, and optional
 * scoreboard and footer cards reused from the challenge models.
 */
package co.valmera.app.data.model.tests;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;

import java.util.ArrayList;
import java.util.List;

/** A page of a batch's tests, the number of its students, and a student's scoreboard. */
public class BatchTestsModel {
    private List<TestBaseModel> data = new ArrayList<>();
    /**
     * Total tests across all pages; data holds only this page.
     */
    private int total;
    /**
     * Starts at -1, marking a count the data did not send, since 0 is a real count.
     */
    private int studentsCount = -1;
    private ScoreBoardSummary scoreboardSummary;
    private FooterCard footerCard;

    public List<TestBaseModel> getData() {
        // Gives a new empty list if the data set this field to null, so callers can iterate
        // without checking.
        return data == null ? new ArrayList<>() : data;
    }

    public int getTotal() {
        return total;
    }

    public int getStudentsCount() {
        return studentsCount;
    }

    public ScoreBoardSummary getScoreboardSummary() {
        return scoreboardSummary;
    }

    public FooterCard getFooterCard() {
        return footerCard;
    }
}
