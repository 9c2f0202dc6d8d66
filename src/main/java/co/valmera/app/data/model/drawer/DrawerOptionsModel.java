package co.valmera.app.data.model.drawer;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** An option of the drawer's list: its name and the deeplink it opens. */
public class DrawerOptionsModel {
    private String displayName;
    private DeeplinkModel deeplinkModel;

    public String getDisplayName() {
        return displayName;
    }

    public DeeplinkModel getDeeplinkModel() {
        return deeplinkModel;
    }
}
