package co.valmera.app.data.model.liveClasses;

/**
 * What joining a live class needs, as the server hands it to the tutor or a student: the Agora app
 * id, the user's uid, the channel, the RTC token (agoraId) and the RTM token (chatId), and the
 * class's settings. expectedDuration is the time left, in seconds.
 */
public class LiveSession {
    private String appId;
    private Integer uid;
    private String channelName;
    private String agoraId;
    private String chatId;
    private String title;
    private String tutorName;
    private Long expectedDuration;
    private Integer hostedOnWeb;
    private Integer showVideo;
    private Integer showAspectRatio;
    private Integer showFaceDetection;
    private String cameraProfileMobile;
    private Integer lowQuality;
    private Integer orientationMode;
    private Integer entityId;
    private Integer entityType;
    private String batchCode;
    private Integer tutorUserId;

    public String getAppId() {
        return appId;
    }

    public Integer getUid() {
        return uid;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getAgoraId() {
        return agoraId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getTitle() {
        return title;
    }

    public String getTutorName() {
        return tutorName;
    }

    public Long getExpectedDuration() {
        return expectedDuration;
    }

    public Integer isHostedOnWeb() {
        return hostedOnWeb;
    }

    public Integer getShowVideo() {
        return showVideo;
    }

    public Integer getShowAspectRatio() {
        return showAspectRatio;
    }

    public Integer getShowFaceDetection() {
        return showFaceDetection;
    }

    public String getCameraProfileMobile() {
        return cameraProfileMobile;
    }

    public Integer getLowQuality() {
        return lowQuality;
    }

    public Integer getOrientationMode() {
        return orientationMode;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public Integer getEntityType() {
        return entityType;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public Integer getTutorUserId() {
        return tutorUserId;
    }
}
