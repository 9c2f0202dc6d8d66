package co.valmera.app.data.model.chatV2.events;

/** An app-wide socket event: its context ("chat", ...) and type ("message", ...). */
public class GlobalSocketEvent {
    private final String context;
    private final String type;

    public GlobalSocketEvent(String context, String type) {
        this.context = context;
        this.type = type;
    }

    public String getContext() {
        return context;
    }

    public String getType() {
        return type;
    }
}
