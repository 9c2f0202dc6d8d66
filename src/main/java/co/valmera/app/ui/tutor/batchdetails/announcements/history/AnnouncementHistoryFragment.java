package co.valmera.app.ui.tutor.batchdetails.announcements.history;

/** The announcements tab of a batch's details: the screen name a push opens it by. */
public class AnnouncementHistoryFragment {
    public static final String TAG = AnnouncementHistoryFragment.class.getSimpleName();
}
