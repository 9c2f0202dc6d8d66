/*
 * A titled section wrapping one ScoreBoardCard; either field is null if the data omits it.
 */
package co.valmera.app.data.model.peerchallenge;

/** A batch's scoreboard section. */
public class ScoreBoardSummary {
    private String title;
    private ScoreBoardCard scoreboardCard;

    public String getTitle() {
        return title;
    }

    public ScoreBoardCard getScoreboardCard() {
        return scoreboardCard;
    }


}
