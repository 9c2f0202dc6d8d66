package co.valmera.app.ui.liveclass.stats;

/** The call statistics of one uid. */
public abstract class StatsData {
    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
