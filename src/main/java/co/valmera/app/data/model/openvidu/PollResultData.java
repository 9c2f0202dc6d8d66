package co.valmera.app.data.model.openvidu;

/** The share of answers (percent) one option of a poll got. */
public class PollResultData {
    private final String index;
    private final Float percent;

    public PollResultData(String index, Float percent) {
        this.index = index;
        this.percent = percent;
    }

    public String getIndex() {
        return index;
    }

    public Float getPercent() {
        return percent;
    }
}
