package co.valmera.app.data.model.openvidu;

/** One option of a live poll: its index (as the server sends it), text, label, result share and selection. */
public class OptionData {
    private String index;
    private String text;
    private String name;
    private Float percent;
    private boolean selected;

    public OptionData(String index, String text) {
        this.index = index;
        this.text = text;
    }

    public String getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getPercent() {
        return percent;
    }

    public void setPercent(Float percent) {
        this.percent = percent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
