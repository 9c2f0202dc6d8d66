/*
 * Runs the screen where a tutor views, marks or updates attendance for one batch on one date.
 * onCreate checks the intent extras, then injects the presenter, binds views and builds the
 * screen. It adds an AttendanceFragment before asking the presenter to fetch attendance, so the
 * fragment exists when results arrive. onAttendanceDataLoaded sets attendanceMode from the loaded
 * items, and that mode then decides the button text, which submit call runs and how a topic is
 * saved. A button tap leads through a bottom-sheet summary to submitAttendance, and the presenter
 * reports back through the onAttendance and onTopic callbacks, which record analytics. Whenever
 * there is no class event, the class id sent to the presenter is -1.
 */
package co.valmera.app.ui.tutor.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;

import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.data.model.attendance.AttendanceItemModel;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;
import co.valmera.kic.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import shared.app.core.data.analytics.EventTracker;
import co.valmera.app.ui.base.ActivityComponent;
import module.app.core.ui.common.widgets.dialog.TopicDialogFragment;
import module.app.core.ui.common.widgets.listener.TopicDialogListener;
import common.app.core.ui.tutor.attendance.AttendancePresenter;
import common.app.core.ui.tutor.attendance.AttendanceView;
import co.valmera.app.utils.AppConstants;
import app.core.main.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * The presenter calls back into this activity through AttendanceView, and the fragment reaches it
 * through AttendanceFragmentListener; several of those callbacks lead back to
 * presenter.fetchAttendance.
 */
public class AttendanceActivity extends BaseActivity implements AttendanceView, AttendanceFragment.AttendanceFragmentListener {

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_batch_name)
    public TextView tv_batch_name;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.tv_students_total)
    public TextView tv_students_total;
    @BindView(R.id.tv_students)
    public TextView tv_students;
    @BindView(R.id.tv_topic)
    public TextView tv_topic;
    @BindView(R.id.tv_topic_label)
    public TextView tv_topic_label;
    @BindView(R.id.tv_add_topic)
    public TextView tv_add_topic;
    @BindView(R.id.ll_topic)
    public LinearLayout ll_topic;
    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;
    @BindView(R.id.tv_rating)
    public TextView tv_rating;
    @BindView(R.id.iv_rating)
    public ImageView iv_rating;
    @BindView(R.id.button_attendance)
    public Button button_attendance;
    @BindView(R.id.iv_down_icon)
    public ImageView iv_down_icon;
    @BindView(R.id.ll_data)
    public LinearLayout ll_data;
    /**
     * Set by injectDependencies, so it stays null until onCreate has passed the intent checks;
     * onDestroy guards against that null.
     */
    @Inject
    public AttendancePresenter<AttendanceView> presenter;
    @BindView(R.id.frame_layout)
    public FrameLayout frameLayout;

    /**
     * Always set once onCreate passes its checks, because a missing batch extra finishes the
     * activity first.
     */
    public BatchBaseModel batch;
    /**
     * Holds the class topic shown in the header; mark mode sends it with markAttendance, while
     * update mode sends it at once through updateTopic.
     */
    public String topic;
    /**
     * Stays null when the intent asks for no-event attendance, so each use of it is guarded by
     * noEventAttendance.
     */
    public Timing classTiming;
    public BatchCoownerSettings coownerSettings;
    /**
     * Holds the first help video whose type matches mark attendance, found in setupHelpVideo; the
     * click handler opens it.
     */
    public HelpVideoData helpVideo = null;
    /**
     * Read from the intent with no null check and passed unchanged to every presenter call; other
     * methods read it with the R.string.date_format pattern.
     */
    public String date;
    /**
     * Created in addAttendanceFragment; later callbacks and the search filter read items and
     * changes from it.
     */
    public AttendanceFragment attendanceFragment;
    /**
     * Boxed flags that start as false; onCreate overwrites noEventAttendance and canTakeAttendance
     * from intent extras, and header taps toggle headerCollapsed.
     */
    public Boolean headerCollapsed = false, noEventAttendance = false, canTakeAttendance = false;
    // 90 while attendance is being marked, 93 while already marked attendance is being updated
    public int attendanceMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        // Both the batch and the co-owner settings are required, because setupViews and
        // hasAttendancePermission read them without null checks.
        if(getIntent() == null || getIntent().getParcelableExtra("param_batch_details") == null || getIntent().getParcelableExtra("param_coowner_settings") == null) {
            showToast("Error in displaying Attendance !!");
            finish();
            return;
        }

        noEventAttendance = getIntent().getBooleanExtra("PARAM_NO_EVENT_ATTENDANCE", false);
        coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
        batch = getIntent().getParcelableExtra("param_batch_details");
        date = getIntent().getStringExtra("PARAM_DATE");
        canTakeAttendance = getIntent().getBooleanExtra("PARAM_CAN_TAKE_ATTENDANCE",false);
        // An event extra is required only for event attendance, since populateBatchHeader and the
        // class-id arguments read classTiming.
        if(!noEventAttendance) {
            if (getIntent().getParcelableExtra("PARAM_EVENT") == null) {
                showToast("Error in displaying Attendance !!");
                finish();
                return;
            }
            classTiming = (Timing) getIntent().getParcelableExtra("PARAM_EVENT");
            // A class id of 0 switches to no-event mode while keeping classTiming. The presenter
            // then gets -1 instead of 0, and the header details stay hidden.
            if(classTiming.getClassId() == 0){
                noEventAttendance = true;
            }
        }
        DateUtils2.parseDate(DateUtils2.convertTimezone(batch.getCreatedDate(), getString(R.string.date_format_Z_gmt), getString(R.string.valmera_date_format)), getString(R.string.valmera_date_format));

        // Must run before setupViews, which uses the presenter and the ButterKnife-bound views.
        injectDependencies();
        setupViews();
    }

    @Override
    public ActivityComponent provideActivityComponent() {
        return null;
    }

    /**
     * Builds the dependency graph, binds views and attaches the view in that order, so the
     * presenter has a view before the first fetch in setupViews.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.attachView(this);
    }

    /**
     * Adds the fragment before fetchAttendance, so attendanceFragment is assigned before any data
     * callback can use it.
     */
    public final void setupViews() {
        setupToolbar();
        if(!noEventAttendance) {
            populateBatchHeader();
        } else {
            // No-event attendance has no class details, so the chevron that expands them is
            // hidden.
            iv_down_icon.setVisibility(View.GONE);
        }
        setupSearch();
        addAttendanceFragment();
        ViewCompat.setNestedScrollingEnabled(frameLayout, false);
        presenter.fetchAttendance(batch.getBatchId(), date, noEventAttendance?-1:classTiming.getClassId());
        // A user without permission still sees the loaded list; onMarkUpdateClicked checks
        // permission again before any submit.
        if (!hasAttendancePermission()) {
            displayMessage(R.string.faculty_access_error, true);
        }
        setupHelpVideo();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Class Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Fills the header from the event. Each time part becomes "date,time" only when that end is
     * present, so a missing start gives " - date,end" and both missing give " - ".
     */
    public final void populateBatchHeader() {
        iv_down_icon.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_subject)).setText(classTiming.getSubjectName());
        ((TextView) findViewById(R.id.tv_faculty)).setText(classTiming.getFacultyName());

        // Converts the stored date from R.string.date_format into the shorter header pattern.
        String dateStr = DateUtils2.convertDateFormat(date, getString(R.string.date_format), getString(R.string.date_format_mount_day));
        String timingStart = "", timingEnd = "";
        if (classTiming.getStart() != null) {
            timingStart = dateStr + "," + DateUtils2.formatTime(classTiming.getStart());
        }

        if (classTiming.getEnd() != null) {
            timingEnd = dateStr + "," + DateUtils2.formatTime(classTiming.getEnd());
        }

        ((TextView) findViewById(R.id.id_tv_timimgs)).setText(timingStart + " - " + timingEnd);
    }

    /**
     * If getHelpVideos returns null, the help row keeps the visibility set in the layout and gets
     * no click listener.
     */
    public final void setupHelpVideo() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData videoData : presenter.getHelpVideos()) {
                if (videoData != null && videoData.getType().equals(AppConstants.HelpVideoType.MARK_ATTENDANCE.getValue())) {
                    helpVideo = videoData;
                    break;
                }
            }

            // The row appears only when a matching video exists and the feature is enabled. The
            // click listener below is attached either way, but a hidden row cannot be tapped.
            if (helpVideo != null && presenter.isFeatureEnabled()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView textView = ll_help_videos.findViewById(R.id.tv_help_text);
                textView.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }

            ll_help_videos.setOnClickListener(view -> onHelpVideoClicked(view));
        }

    }

    /**
     * The fragment gets the permission result, the batch id and either -1 or the event's getId
     * value; note that fetch calls use getClassId instead.
     */
    public final void addAttendanceFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        attendanceFragment = AttendanceFragment.newInstance(hasAttendancePermission(), batch.getBatchId(),noEventAttendance?-1:classTiming.getId());
        // This adds a back-stack entry, but onBackPressed never calls super, so the back key
        // closes the activity instead of popping the fragment.
        transaction.replace(R.id.frame_layout, attendanceFragment, AttendanceFragment.TAG).addToBackStack(AttendanceFragment.TAG);
        transaction.commit();
    }

    /**
     * Both the back key and the toolbar up button come here, so the caller always receives
     * RESULT_OK with an empty intent, whether or not anything was saved.
     */
    public final void closeWithResult() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Any one of three grants is enough: the canTakeAttendance extra, the current user being the
     * batch owner, or the co-owner setting equal to YES.
     */
    public final boolean hasAttendancePermission() {
        return canTakeAttendance || presenter.isCurrentUser(batch.getOwnerId()) || coownerSettings.getAttendancePermission() == AppConstants.YesNo.YES.getValue() ;
    }

    private void onSearchOpened(View view) {
        tv_search.setVisibility(View.GONE);
    }

    /**
     * Returning false lets SearchView run its default close handling after the placeholder label
     * is shown again.
     */
    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    private void onHelpVideoClicked(View view) {
        DeeplinkHandler.DeeplinkNavigator.openHelpVideo(AttendanceActivity.this, helpVideo);
    }

    /**
     * The search view and the tv_search label swap visibility; opening hides the label and closing
     * restores it.
     */
    public final void setupSearch() {
        search_view.findViewById(R.id.search_plate)
                .setBackgroundColor(getResources().getColor(R.color.white));
        search_view.setOnSearchClickListener(this::onSearchOpened);
        search_view.setOnCloseListener(this::onSearchClosed);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView, because filtering already
                // happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query filters with "", which the adapter's filter receives as the way
                // to show the full list again.
                if (TextUtils.isEmpty(newText)) {
                    AttendanceActivity.this.getFragmentOf(AttendanceActivity.this).getAdapter().getFilter().filter("");
                } else {
                    AttendanceActivity.this.getFragmentOf(AttendanceActivity.this).getAdapter().getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * Reloads with the same batch, date and class id used in setupViews, which brings a fresh
     * onAttendanceDataLoaded.
     */
    @Override
    public void refreshAttendanceData() {
        presenter.fetchAttendance(batch.getBatchId(), date, noEventAttendance?-1:classTiming.getClassId());
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    /**
     * Only modes 90 and 93 do anything; before the first load sets a mode, a save sends nothing
     * and shows no error.
     */
    public final void submitAttendance(boolean smsSelected) {
        if (attendanceMode == 90) {
            // Mark mode sends the whole marked set from the fragment, together with the current
            // topic.
            com.google.gson.JsonArray attendanceItems = attendanceFragment.getMarkedAttendance();
            if (attendanceItems.size() > 0) {
                presenter.markAttendance(batch.getBatchId(), date, attendanceItems, smsSelected, noEventAttendance?-1:classTiming.getClassId(), topic);
            } else {
                showError("Error marking attendance !!");
            }
        } else if (attendanceMode == 93) {
            // Update mode sends only the changed entries, so the save is refused until at least
            // one entry has changed.
            com.google.gson.JsonArray attendanceItems = attendanceFragment.getUpdatedAttendance();
            if (attendanceItems.size() > 0) {
                presenter.updateAttendance(batch.getBatchId(), date, attendanceItems, smsSelected, noEventAttendance?-1:classTiming.getClassId());
            } else {
                showError("Update at least one attendance !!");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home arrow closes with a result, the same as the back key.
        switch (item.getItemId()) {
            case android.R.id.home: {
                closeWithResult();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.button_attendance)
    public void onMarkUpdateClicked() {
        // This repeats the permission check from setupViews, because the button stays clickable
        // for users without permission.
        if (!hasAttendancePermission()){
            showErrorMessage(R.string.faculty_access_error);
        } else {
            // Counting and submitting need loaded items; if they are not loaded yet, the user is
            // asked to refresh.
            if (attendanceFragment.isAttendanceLoaded()) {
                AppConstants.trackClickEvent(this, "Mark attendance click");
                int numPresent = 0, numAbsent = 0;
                // Any value of isPresent other than YES counts as absent; for example YES, YES, NO
                // gives 2 present and 1 absent.
                for (AttendanceItem attendanceItem : attendanceFragment.getAttendanceItems()) {
                    if (attendanceItem.getIsPresent() == AppConstants.YesNo.YES.getValue()) {
                        numPresent++;
                    } else {
                        numAbsent++;
                    }
                }
                showAttendanceOverview(DateUtils2.convertDateFormat(date, getString(R.string.date_format), "EEEE, dd MMMM yyyy"), numPresent, numAbsent, topic);

                /** analytics **/
                if (attendanceMode == 90 && presenter.isFeatureEnabled()) {
                    try {
                        // The event sent depends on the mode, and only when the feature is
                        // enabled; a failure while building or sending it is logged and the
                        // summary is still shown.
                        HashMap<String, Object> eventData = new HashMap<>();
                        eventData.put("ACTION", "Batch Class mark attendance click");
                        eventData.put("batchId", batch.getBatchId());
                        eventData.put("batchCode", batch.getBatchCode());
                        eventData.put("batchName", batch.getName());
                        eventData.put("batchCategory", batch.getCategoryName());
                        eventData.put("batchSubject", batch.getSubjects().toString());
                        eventData.put("batchCourse", batch.getCourseName());

                        EventTracker.INSTANCE.trackEvent(eventData, this);
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                } else if (attendanceMode == 93 && presenter.isFeatureEnabled()) {
                    try {
                        HashMap<String, Object> eventData = new HashMap<>();
                        eventData.put("ACTION", "Batch update attendance click");
                        eventData.put("batchId", batch.getBatchId());
                        eventData.put("batchCode", batch.getBatchCode());
                        eventData.put("batchName", batch.getName());
                        eventData.put("batchCategory", batch.getCategoryName());
                        eventData.put("batchSubject", batch.getSubjects().toString());
                        eventData.put("batchCourse", batch.getCourseName());

                        EventTracker.INSTANCE.trackEvent(eventData, this);
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                }
                /** analytics **/
            } else {
                showError("Refresh attendance first !!");
            }
        }
    }

    /**
     * Shows the date, the counts and the topic ("N/A" when null) in a bottom sheet; nothing is
     * sent until Save is tapped.
     */
    public final void showAttendanceOverview(String dateStr, int numPresent, int numAbsent, String attendaceTopic) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attendance_overview, null);

        TextView tvDate = bottomSheetLayout.findViewById(R.id.tv_bottom_sheet_date);
        CheckBox cb_send_sms = (bottomSheetLayout.findViewById(R.id.cb_send_sms));
        TextView tvNumPresent = (bottomSheetLayout.findViewById(R.id.tv_num_present));
        TextView tvNumAbsent = (bottomSheetLayout.findViewById(R.id.tv_num_absent));
        TextView tvTopic = (bottomSheetLayout.findViewById(R.id.tv_bottom_sheet_topic));
        Button btnSave = (bottomSheetLayout.findViewById(R.id.btn_bottom_sheet_save));

        bottomSheetLayout.findViewById(R.id.iv_close).setOnClickListener(view -> bottomSheetDialog.dismiss());
        tvDate.setText(dateStr);
        tvNumPresent.setText(String.valueOf(numPresent));
        tvNumAbsent.setText(String.valueOf(numAbsent));
        if (attendaceTopic == null) {
            tvTopic.setText("N/A");
        } else {
            tvTopic.setText(attendaceTopic);
        }

        btnSave.setOnClickListener(view -> onBottomSheetSaveClicked(cb_send_sms, bottomSheetDialog, view));

        bottomSheetDialog.setContentView(bottomSheetLayout);
        bottomSheetDialog.show();

        // design_bottom_sheet is the Material container that BottomSheetDialog creates, so it is
        // looked up after setContentView and show; setting it to expanded opens the whole sheet at
        // once.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The SMS choice is read when Save is tapped, not when the sheet opens, so the last state of
     * the checkbox is the one sent.
     */
    private void onBottomSheetSaveClicked(CheckBox cb_send_sms, BottomSheetDialog bottomSheetDialog, View view) {
        boolean smsChecked = cb_send_sms.isChecked();
        submitAttendance(smsChecked);
        bottomSheetDialog.dismiss();
    }

    /**
     * Fills the header counts, topic and rating, then picks mark or update mode from the items and
     * finally clears any search.
     */
    @Override
    public void onAttendanceDataLoaded(AttendanceItemModel attendanceDataResponse) {
        tv_batch_name.setText(attendanceDataResponse.getBatchName());
        tv_students_total.setText(String.valueOf(attendanceDataResponse.getTotalStudents()));
        tv_students.setText(String.valueOf(attendanceDataResponse.getPresentCount()));

        topic = attendanceDataResponse.getTopicName();
        showTopic(topic);

        if (attendanceDataResponse.getAverageRating() == null) {
            tv_rating.setText("Not Updated");
            iv_rating.setVisibility(View.GONE);
        } else {
            // The rating is shown with one decimal in English digits, so 3.46 becomes "3.5".
            tv_rating.setText(String.format(Locale.ENGLISH, "%.1f", attendanceDataResponse.getAverageRating()));
            iv_rating.setVisibility(View.VISIBLE);
        }

        boolean isAttendanceMarked = false;
        if (attendanceDataResponse.getAttendanceItems() != null && attendanceDataResponse.getAttendanceItems().size() > 0) {
            // Only the first item's isMarked flag decides the mode for the whole list.
            isAttendanceMarked = attendanceDataResponse.getAttendanceItems().get(0).getIsMarked() == AppConstants.YesNo.YES.getValue() ? true : false;

            if (isAttendanceMarked) {
                showUpdateMode(attendanceDataResponse.getAttendanceItems());
            } else {
                showMarkMode(attendanceDataResponse.getAttendanceItems());
            }
            button_attendance.setVisibility(View.VISIBLE);
        } else {
            // With no items the button is hidden and attendanceMode keeps its last value, so an
            // earlier mode stays in effect.
            attendanceFragment.setAttendanceItems(new ArrayList<>(), false);
            button_attendance.setVisibility(View.GONE);
        }
        // Clears any query left over from the list that was just replaced.
        resetSearch();
    }

    /**
     * The fragment gets true here and false in update and empty cases; mode 90 makes submit send
     * the full marked set.
     */
    public final void showMarkMode(ArrayList<AttendanceItem> attendanceItems) {
        attendanceFragment.setAttendanceItems(attendanceItems, true);
        button_attendance.setText("Mark attendance");
        attendanceMode = 90;
    }

    /**
     * Mode 93 makes submit send only changed entries and makes saveTopic call the presenter at
     * once.
     */
    public final void showUpdateMode(ArrayList<AttendanceItem> attendanceItems) {
        attendanceFragment.setAttendanceItems(attendanceItems, false);
        button_attendance.setText("Update attendance");
        attendanceMode = 93;
    }

    @Override
    public void onAttendanceMarked(boolean smsSelected) {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.recordEvent("Attendance Mark");
        if (!smsSelected) {
            AppConstants.recordEvent("Attendance mark non sms");
            AppConstants.trackEvent(this,"Attendance mark non sms");
        }

        /**Analytics**/
        if (presenter.isFeatureEnabled()) {
            try {
                HashMap<String, Object> eventData = new HashMap<>();
                eventData.put("ACTION", "Batch attendance marked");
                eventData.put("batchId", batch.getBatchId());
                eventData.put("batchCode", batch.getBatchCode());
                eventData.put("batchName", batch.getName());
                eventData.put("batchCategory", batch.getCategoryName());
                eventData.put("batchSubject", batch.getSubjects().toString());
                eventData.put("batchCourse", batch.getCourseName());

                EventTracker.INSTANCE.trackEvent(eventData, this);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
        /**Analytics**/
    }

    @Override
    public void onAttendanceUpdated(boolean smsSelected) {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.recordEvent("Attendance Update");
        if (!smsSelected) {
            AppConstants.recordEvent("Attendance update non sms");
            AppConstants.trackEvent(this,"Attendance update non sms");
        }

        // Unlike the mark callback, this event is sent without checking isFeatureEnabled.
        try {
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("ACTION", "Batch attendance updated");
            eventData.put("batchId", batch.getBatchId());
            eventData.put("batchCode", batch.getBatchCode());
            eventData.put("batchName", batch.getName());
            eventData.put("batchCategory", batch.getCategoryName());
            eventData.put("batchSubject", batch.getSubjects().toString());
            eventData.put("batchCourse", batch.getCourseName());

            EventTracker.INSTANCE.trackEvent(eventData, this);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public void onAttendanceUpdateRequested() {
        button_attendance.setText("Update attendance");
        attendanceMode = 93;
        refreshAttendanceData();
        attendanceFragment.resetChanges();
    }

    @Override
    public void onAttendanceFetched() {
        refreshAttendanceData();
        attendanceFragment.resetChanges();
    }


    @Override
    public void onAttendanceEmpty() {
        attendanceFragment.setAttendanceItems(new ArrayList<>(), false);
        resetSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetSearch();
    }

    /**
     * The empty query goes through onQueryTextChange, which clears the adapter filter; the focus
     * is then cleared and the view collapses to its icon.
     */
    public final void resetSearch() {
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @OnClick(R.id.ll_data)
    public void switchHeaderVisibilty() {
        // While headerCollapsed is true, the class details inside the header are shown and the
        // chevron is rotated 180 degrees; each tap flips both.
        if (!noEventAttendance) {
            headerCollapsed = !headerCollapsed;
            if (headerCollapsed) {
                setHeaderDetailsVisibility(View.VISIBLE);
                iv_down_icon.setRotation(180);
            } else {
                setHeaderDetailsVisibility(View.GONE);
                iv_down_icon.setRotation(0);
            }
        }
    }

    /**
     * These three views are the same ones populateBatchHeader fills.
     */
    private void setHeaderDetailsVisibility(int visibility) {
        findViewById(R.id.tv_subject).setVisibility(visibility);
        findViewById(R.id.tv_faculty).setVisibility(visibility);
        findViewById(R.id.id_tv_timimgs).setVisibility(visibility);
    }

    /**
     * In update mode the topic is sent to the server right away. In mark mode it is only stored
     * and shown, and it goes out later with markAttendance. Before any mode is set it is stored
     * but not shown.
     */
    public final void saveTopic(String topic) {
        this.topic = topic;
        if (attendanceMode == 93) {
            presenter.updateTopic(batch.getBatchId(), date, topic, noEventAttendance?-1:classTiming.getClassId());
        } else if (attendanceMode == 90) {
            onTopicRefreshed();
        }
    }

    public final void showTopic(String topic) {
        this.topic = topic;
        // Null shows the add-topic prompt. Empty text cannot reach here from the dialog, because
        // onSubmit rejects it.
        if (topic == null) {
            tv_add_topic.setVisibility(View.VISIBLE);
            ll_topic.setVisibility(View.GONE);
        } else {
            tv_add_topic.setVisibility(View.GONE);
            ll_topic.setVisibility(View.VISIBLE);
            tv_topic.setText(topic);
        }
    }

    @OnClick(R.id.tv_add_topic)
    public void onAddTopicClicked() {
        AppConstants.trackClickEvent(this, "Add topic click");
        showTopicDialog();
    }

    /**
     * The dialog is filled with the current topic; its listener below decides whether a save is
     * needed.
     */
    public final void showTopicDialog() {
        /**Analytics**/
        if (presenter.isFeatureEnabled()) {
            try {
                HashMap<String, Object> eventData = new HashMap<>();
                eventData.put("ACTION", "Batch add topic click");
                eventData.put("batchId", batch.getBatchId());
                eventData.put("batchCode", batch.getBatchCode());
                eventData.put("batchName", batch.getName());
                eventData.put("batchCategory", batch.getCategoryName());
                eventData.put("batchSubject", batch.getSubjects().toString());
                eventData.put("batchCourse", batch.getCourseName());

                EventTracker.INSTANCE.trackEvent(eventData, this);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
        /**Analytics**/
        TopicDialogFragment topicDialog = TopicDialogFragment.newInstance("Topic for today's class", "Cancel", "Done", "Enter the topic", false, topic);
        topicDialog.setListener(new TopicDialogListener() {

            @Override
            public void onSubmit(String topicName) {
                // An empty name keeps the dialog open with a toast, so saveTopic never receives
                // empty text from here.
                if (TextUtils.isEmpty(topicName)) {
                    showToast("Empty topic name !!");
                } else {
                    topicDialog.dismiss();
                    hideKeyboard();

                    /**Analytics**/
                    if (presenter.isFeatureEnabled()) {
                        try {
                            HashMap<String, Object> eventData = new HashMap<>();
                            eventData.put("ACTION", "Batch add topic saved");
                            eventData.put("batchId", batch.getBatchId());
                            eventData.put("batchCode", batch.getBatchCode());
                            eventData.put("batchName", batch.getName());
                            eventData.put("batchCategory", batch.getCategoryName());
                            eventData.put("batchSubject", batch.getSubjects().toString());
                            eventData.put("batchCourse", batch.getCourseName());

                            EventTracker.INSTANCE.trackEvent(eventData, AttendanceActivity.this);
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        }
                    }
                    /**Analytics**/

                    if (AttendanceActivity.this.getTopicOf(AttendanceActivity.this) != null && AttendanceActivity.this.getTopicOf(AttendanceActivity.this).equals(topicName)) {
                        // Reached when the name equals the current topic; only a toast is shown
                        // and no presenter call is made.
                        showToast("Topic updated");
                    } else {
                        // A null current topic always leads here, so a first topic is always
                        // saved.
                        AttendanceActivity.this.saveTopicOf(AttendanceActivity.this, topicName);
                    }
                }
            }

            @Override
            public void onCancel(String topicName) {
                topicDialog.dismiss();
            }
        });
        topicDialog.show(getSupportFragmentManager(), TopicDialogFragment.TAG);
    }

    @Override
    public void onTopicUpdated() {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.recordEvent("Attendance Topic Updated");
    }

    @Override
    public void onTopicMarked() {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.recordEvent("Attendance Topic Mark");
    }

    @Override
    public void onTopicRefreshed() {
        showTopic(topic);
    }

    /**
     * Used by the search listener to reach the fragment's adapter.
     */
    public static AttendanceFragment getFragmentOf(AttendanceActivity attendanceActivity) {
        return attendanceActivity.attendanceFragment;
    }

    public static BatchBaseModel getBatchOf(AttendanceActivity attendanceActivity) {
        return attendanceActivity.batch;
    }

    /**
     * Used by the topic dialog's listener to compare the new name with the current topic.
     */
    public static String getTopicOf(AttendanceActivity attendanceActivity) {
        return attendanceActivity.topic;
    }

    /**
     * Sends the dialog's name through saveTopic, so the current attendanceMode decides how it is
     * stored.
     */
    public static void saveTopicOf(AttendanceActivity attendanceActivity, String topicName) {
        attendanceActivity.saveTopic(topicName);
    }

}
