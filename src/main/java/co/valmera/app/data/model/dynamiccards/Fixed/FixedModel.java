package co.valmera.app.data.model.dynamiccards.Fixed;

import java.io.Serializable;

/** The fixed card at the top of the home tab. */
public class FixedModel implements Serializable {
    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
