package co.valmera.app.data.model.resources;

/** A video of the study material: its title, its key (a YouTube id or a file), type and flags. */
public class ResourceItem {
    private int id;
    private String key;
    private String title;
    private String type;
    private int speedControl;
    private int isHidden;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getSpeedControl() {
        return speedControl;
    }

    public int getIsHidden() {
        return isHidden;
    }
}
