/*
 * An immutable poll answer: the poll and session it belongs to, the user answering and the chosen
 * option's index, all held as strings and fixed at construction.
 */
package co.valmera.app.data.model.openvidu;

/** A student's answer to a poll, sent to the tutor over RTM. */
public class SubmitPollData {
    private final String pollId;
    private final String sessionId;
    private final String userId;
    /**
     * The chosen option's index, a string like OptionData's index.
     */
    private final String index;

    public SubmitPollData(String pollId, String sessionId, String userId, String index) {
        this.pollId = pollId;
        this.sessionId = sessionId;
        this.userId = userId;
        this.index = index;
    }

    public String getPollId() {
        return pollId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getIndex() {
        return index;
    }
}
