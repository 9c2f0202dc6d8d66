/*
 * Holds one snapshot of the local user's call figures, filled field by field through setters.
 * StatsManager.addUserStats creates an instance only for a uid flagged as local and sets its uid
 * once, while every field here starts at zero or null until its setter runs. The setters check no
 * ranges, so whatever the caller passes is kept as is.
 */
package co.valmera.app.ui.liveclass.stats;

/** The local user's call statistics: size, frame rate, bit rates, CPU, loss and link quality. */
public class LocalStatsData extends StatsData {
    /**
     * Width and height stay zero until set, so a reader sees 0 by 0 before the first update.
     */
    private int width;
    private int height;
    private int framerate;
    private int lastMileDelay;
    private int videoSendBitrate;
    private int videoRecvBitrate;
    private int audioSendBitrate;
    private int audioRecvBitrate;
    /**
     * The CPU shares are kept as doubles, unlike the integer figures around them, so fractional
     * values survive.
     */
    private double cpuApp;
    private double cpuTotal;
    private int sendLoss;
    private int recvLoss;
    /**
     * Link quality is held as text, not as a level number, so any conversion from a numeric level
     * has to happen before the setter is called.
     */
    private String sendQuality;
    private String recvQuality;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public void setLastMileDelay(int lastMileDelay) {
        this.lastMileDelay = lastMileDelay;
    }

    public void setVideoSendBitrate(int videoSendBitrate) {
        this.videoSendBitrate = videoSendBitrate;
    }

    public void setVideoRecvBitrate(int videoRecvBitrate) {
        this.videoRecvBitrate = videoRecvBitrate;
    }

    public void setAudioSendBitrate(int audioSendBitrate) {
        this.audioSendBitrate = audioSendBitrate;
    }

    public void setAudioRecvBitrate(int audioRecvBitrate) {
        this.audioRecvBitrate = audioRecvBitrate;
    }

    public void setCpuApp(double cpuApp) {
        this.cpuApp = cpuApp;
    }

    public void setCpuTotal(double cpuTotal) {
        this.cpuTotal = cpuTotal;
    }

    public void setSendLoss(int sendLoss) {
        this.sendLoss = sendLoss;
    }

    public void setRecvLoss(int recvLoss) {
        this.recvLoss = recvLoss;
    }

    public String getSendQuality() {
        return sendQuality;
    }

    public void setSendQuality(String sendQuality) {
        this.sendQuality = sendQuality;
    }

    public String getRecvQuality() {
        return recvQuality;
    }

    public void setRecvQuality(String recvQuality) {
        this.recvQuality = recvQuality;
    }
}
