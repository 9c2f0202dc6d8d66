/*
 * Holds one remote uid's audio figures; StatsManager.addUserStats creates it for any uid not
 * flagged local. Delay, jitter and loss have setters only, while the quality text can also be read
 * back.
 */
package co.valmera.app.ui.liveclass.stats;

/** A remote user's audio statistics. */
public class RemoteStatsData extends StatsData {
    private int audioNetDelay;
    private int audioNetJitter;
    private int audioLoss;
    private String audioQuality;

    public void setAudioNetDelay(int audioNetDelay) {
        this.audioNetDelay = audioNetDelay;
    }

    public void setAudioNetJitter(int audioNetJitter) {
        this.audioNetJitter = audioNetJitter;
    }

    public void setAudioLoss(int audioLoss) {
        this.audioLoss = audioLoss;
    }

    public String getAudioQuality() {
        return audioQuality;
    }

    public void setAudioQuality(String audioQuality) {
        this.audioQuality = audioQuality;
    }
}
