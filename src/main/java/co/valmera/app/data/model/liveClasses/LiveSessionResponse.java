package co.valmera.app.data.model.liveClasses;

/** The server's answer to joining a live class. */
public class LiveSessionResponse {
    private LiveSession data;

    public LiveSession getData() {
        return data;
    }
}
