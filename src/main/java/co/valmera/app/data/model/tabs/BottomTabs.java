package co.valmera.app.data.model.tabs;

/** A home tab as the server defines it: the screen it shows, its name, icons and flags. */
public class BottomTabs {
    private String screen;
    private String name;
    private String query;
    private String imageUrl;
    private String selectedImageUrl;
    private int highlighted;
    private int isNew;

    public String getScreen() {
        return screen;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public int isHighlighted() {
        return highlighted;
    }

    public int isNew() {
        return isNew;
    }
}
