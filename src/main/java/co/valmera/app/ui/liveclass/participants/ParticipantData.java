package co.valmera.app.ui.liveclass.participants;

/** A user in the tutor's live class (an RTC uid) and whether the user's hand is raised. */
public class ParticipantData {
    private final String uid;
    private boolean handRaised;

    public ParticipantData(String uid, Boolean handRaised) {
        this.uid = uid;
        this.handRaised = Boolean.TRUE.equals(handRaised);
    }

    public String getUid() {
        return uid;
    }

    public boolean isHandRaised() {
        return handRaised;
    }

    public void setHandRaised(boolean handRaised) {
        this.handRaised = handRaised;
    }
}
