/*
 * Extends the batch basics with what the batch overview uses, and parcels like its base, written
 * and read as Gson JSON with the nested types included. The nested LiveCard and Emblem are plain
 * holders with no parcel code of their own; they cross screens only inside the JSON of the
 * enclosing batch.
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.dynamiccards.CTAModel;
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;

import java.util.ArrayList;

/** A batch with what its overview shows: timings, people, attendance, announcements, cards. */
public class BatchList extends BatchBaseModel {
    /**
     * creator(BatchList.class) makes Gson read the parcelled JSON back into a BatchList, so the
     * fields added here survive the trip.
     */
    public static final Creator<BatchList> CREATOR = creator(BatchList.class);

    /**
     * timings, students, faculties and announcements are null, not empty, when absent, since none
     * of their getters substitutes an empty list.
     */
    private ArrayList<Timing> timings;
    private int presentStudents;
    private int absentStudents;
    /**
     * Inside this object's JSON, Gson writes the students field by field, so StudentBaseModel's
     * own parcel code is not used for them.
     */
    private ArrayList<StudentBaseModel> students;
    private ArrayList<BatchOwner> faculties;
    /**
     * These counts are separate fields, not sizes of the lists above, and may differ from them.
     */
    private int currentStudentsCount;
    private int currentFacultiesCount;
    private int requestedStudentsCount;
    private String shareMessage;
    private ArrayList<NoticeHistory> announcements;
    private LiveCard liveCard;
    private LiveCard zoomLiveCard;
    private ScoreBoardSummary scoreboardSummary;
    private int limitedAccess;
    /**
     * Null unless set. BatchCoownerSettings is a GsonParcelable itself, but here it is written as
     * part of this object's JSON.
     */
    private BatchCoownerSettings coownerSettings;

    public ArrayList<Timing> getTimings() {
        return timings;
    }

    public int getPresentStudents() {
        return presentStudents;
    }

    public int getAbsentStudents() {
        return absentStudents;
    }

    public ArrayList<StudentBaseModel> getStudents() {
        return students;
    }

    public ArrayList<BatchOwner> getFaculties() {
        return faculties;
    }

    public int getCurrentStudentsCount() {
        return currentStudentsCount;
    }

    public int getCurrentFacultiesCount() {
        return currentFacultiesCount;
    }

    public int getRequestedStudentsCount() {
        return requestedStudentsCount;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public ArrayList<NoticeHistory> getAnnouncements() {
        return announcements;
    }

    public LiveCard getLiveCard() {
        return liveCard;
    }

    public LiveCard getZoomLiveCard() {
        return zoomLiveCard;
    }

    public ScoreBoardSummary getScoreboardSummary() {
        return scoreboardSummary;
    }

    /** 1 when the user is a faculty member who may not edit the batch. */
    public int getLimitedAccess() {
        return limitedAccess;
    }

    /** What the user may do in the batch, when a tutor. */
    public BatchCoownerSettings getCoownerSettings() {
        return coownerSettings;
    }

    /** A live-class card: its texts, emblems, action and what the user may do with it. */
    public static class LiveCard {
        private String imageUrl;
        private String text;
        private String text2;
        /**
         * canEdit, canDelete and canStartnew are int flags, not booleans, so callers compare them
         * with a number.
         */
        private int canEdit;
        private int canDelete;
        private int canStartnew;
        private CTAModel cta;
        private Emblem emblem;
        private Emblem emblem2;
        private CreditsExhaustedMessage creditsExhaustedMessage;
        private int isLiveClassEligible;
        private int isAgora;
        private int liveSessionId;
        private String eligibilityText;
        private int showRechargeButton;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getText() {
            return text;
        }

        public String getText2() {
            return text2;
        }

        public int getCanEdit() {
            return canEdit;
        }

        public int getCanDelete() {
            return canDelete;
        }

        public int getCanStartnew() {
            return canStartnew;
        }

        public CTAModel getCta() {
            return cta;
        }

        public Emblem getEmblem() {
            return emblem;
        }

        public Emblem getEmblem2() {
            return emblem2;
        }

        public CreditsExhaustedMessage getCreditsExhaustedMessage() {
            return creditsExhaustedMessage;
        }

        public int getIsLiveClassEligible() {
            return isLiveClassEligible;
        }

        public int getIsAgora() {
            return isAgora;
        }

        public int getLiveSessionId() {
            return liveSessionId;
        }

        public String getEligibilityText() {
            return eligibilityText;
        }

        public int getShowRechargeButton() {
            return showRechargeButton;
        }
    }

    /** A small label on a card: text, icon and colours ("#rrggbb"). */
    public static class Emblem {
        private String text;
        private String iconUrl;
        /**
         * The colours stay strings here; turning them into colour values is left to the code that
         * reads them.
         */
        private String color;
        private String bgColor;

        public String getText() {
            return text;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getColor() {
            return color;
        }

        public String getBgColor() {
            return bgColor;
        }
    }
}
