package co.valmera.app.data.model.common.deeplink;

import java.io.Serializable;

/** A link into the app: the screen's name and up to three parameters (DeeplinkHandler opens it). */
public class DeeplinkModel implements Serializable {
    private String screen;
    private String paramOne;
    private String paramTwo;
    private String paramThree;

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

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String paramTwo) {
        this.paramTwo = paramTwo;
    }

    public String getParamThree() {
        return paramThree;
    }

    public void setParamThree(String paramThree) {
        this.paramThree = paramThree;
    }
}
