package co.valmera.app.data.model.openvidu;

import java.util.ArrayList;

/** A poll the tutor created, as RTM delivers it (JSON). The duration is in seconds. */
public class CreatedPollData {
    private String pollId;
    private String sessionId;
    private String question;
    private Integer duration;
    private ArrayList<OptionData> optionList;

    public String getPollId() {
        return pollId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getQuestion() {
        return question;
    }

    public Integer getDuration() {
        return duration;
    }

    public ArrayList<OptionData> getOptionList() {
        return optionList;
    }
}
