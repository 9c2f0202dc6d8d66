package co.valmera.app.data.model.common.deeplink;

/** Where a deeplink leads: a screen name and its parameter. */
public class DeeplinkModel {
    private String screen;
    private String paramOne;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }
}
