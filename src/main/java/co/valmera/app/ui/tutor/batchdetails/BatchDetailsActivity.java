/*
 * Fetches a batch by the code in PARAM_BATCH_CODE, in the tutor or student view by the user's
 * type, and only then builds its tabs, because every tab fragment is built from the loaded batch.
 * Selecting a tab replaces the single container's fragment with a new one. The overview fragment
 * calls back through the listener methods here, which open other screens for a result;
 * onActivityResult then asks the overview, found by its tag, to reload. The timings the overview
 * reports feed openAttendance and openTimings, and a new announcement passes through a batch
 * picker before it is posted to each picked batch.
 */
package co.valmera.app.ui.tutor.batchdetails;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AlertDialog;

import app.core.main.data.DataManager;
import app.core.main.utils.rx.ThreadSchedulers;
import co.valmera.app.data.model.UserBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.days.Day;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment;
import co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity;
import co.valmera.app.ui.tutor.createclass.CreateClassActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.kic.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import module.app.core.ui.common.widgets.dialog.TopicDialogFragment;
import module.app.core.ui.common.widgets.listener.TopicDialogListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

/**
 * A batch, opened by its code (PARAM_BATCH_CODE): loads it as the user's role sees it and holds
 * its tabs (overview, resources, tests), answering the overview's requests (attendance, students,
 * timings, ...).
 */
public class BatchDetailsActivity extends BaseActivity implements OverviewFragment.FragmentListener, ResourcesFragment.ResourcesListener,
        BatchDetailsTestsFragment.FragmentInteractionListener {
    /**
     * Both fields are injected by the inject call in onCreate and are null before it.
     */
    @Inject
    DataManager dataManager;
    @Inject
    ThreadSchedulers schedulers;

    /**
     * Null until the fetch succeeds. The tabs exist only after that, and the callbacks they
     * trigger read this field.
     */
    private BatchList batch;
    private Boolean archived = false;
    /**
     * Empty until the overview calls setBatchTimings. While it is empty, openAttendance opens
     * attendance with no class and students see an empty timings list.
     */
    private ArrayList<Day> days = new ArrayList<>();
    /**
     * Holds the latest request: the batch fetch, the owner's batch list or the announcement
     * posting, each replacing the one before. onDestroy disposes whichever is held.
     */
    private Disposable load;
    private TabLayout tabs;
    /**
     * Set once from the user type. It picks the fetch's view, the homework tab, the overview
     * variant, the timings action, the New announcement button and canCreateTest.
     */
    private boolean tutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: the batch is loaded again below and its tabs are shown from it,
        // as a restored tab would call back before the batch is there.
        super.onCreate(null);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new TabLayout(this);
        tabs.setId(R.id.tl_batch_tabs);
        root.addView(tabs);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_batch_container);
        // Height 0 with weight 1 makes the container fill the space below the tabs; -1 is
        // MATCH_PARENT for the width.
        root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        getActivityComponent().inject(this);
        String code = getIntent().getStringExtra("PARAM_BATCH_CODE");
        tutor = dataManager.getUserType() == AppConstants.UserType.TUTOR.getValue();
        // On failure the message shows and the screen closes, because no tab can be built without
        // the batch.
        load = dataManager.getApi().fetchBatchOverview(code, tutor ? "tutor" : "student")
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(this::show, e -> {
                    showMessage(common.app.core.ui.tutor.attendance.AttendancePresenter.message(e));
                    finish();
                });
    }

    private void show(BatchList batch) {
        this.batch = batch;
        setTitle(batch.getName());
        // Positions are fixed: 0 overview, 1 resources, 2 tests and, for tutors, 3 homework.
        // showTab relies on resources being at 1.
        tabs.addTab(tabs.newTab().setText("Overview"));
        tabs.addTab(tabs.newTab().setText("Resources").setTag(ResourcesFragment.TAG));
        tabs.addTab(tabs.newTab().setText("Tests").setTag(BatchDetailsTestsFragment.TAG));
        if (tutor) {
            tabs.addTab(tabs.newTab().setText("Homework").setTag(HomeworkFragment.TAG));
        }
        // TabLayout selects the first tab as it is added, before this listener exists, so that
        // selection shows nothing. showTab(0) below, or the selection of a named tab, fills the
        // container. Reselecting a tab does nothing.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a new fragment, so returning to a tab loads it afresh.
                if (HomeworkFragment.TAG.equals(tab.getTag())) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_batch_container,
                            HomeworkFragment.newInstance(batch.getBatchId()), HomeworkFragment.TAG).commit();
                    return;
                }
                if (BatchDetailsTestsFragment.TAG.equals(tab.getTag())) {
                    showTests();
                    return;
                }
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The tab a push or a link names (PARAM_BATCH_TAB_NAME: a tab's tag or title); the overview else.
        String name = getIntent().getStringExtra("PARAM_BATCH_TAB_NAME");
        // The loop starts at 1 because the overview is the default anyway. A name matches a tab's
        // tag, or its title ignoring case: "tests" selects the Tests tab, whose listener shows it,
        // and the return skips the overview. For a student, "Homework" matches nothing, so the
        // overview shows.
        for (int i = 1; i < tabs.getTabCount(); i++) {
            if (name != null && (name.equals(tabs.getTabAt(i).getTag()) || name.equalsIgnoreCase(String.valueOf(tabs.getTabAt(i).getText())))) {
                tabs.getTabAt(i).select();
                return;
            }
        }
        showTab(0);
    }

    /** The tests tab; its first page loads once it is shown. */
    private void showTests() {
        BatchDetailsTestsFragment tests = BatchDetailsTestsFragment.newInstance(batch, batch.getCoownerSettings());
        // commitNow adds the fragment at once, so onRefresh runs on an added fragment; with a
        // plain commit the transaction would still be pending.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_batch_container, tests, BatchDetailsTestsFragment.TAG).commitNow();
        tests.onRefresh();
    }

    /**
     * Position 1 gives resources and any other position gives the overview for the user's role.
     * Each fragment is tagged so that onFragmentReady and the overview lookups can find it.
     */
    private void showTab(int position) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_batch_container, position == 1
                        ? ResourcesFragment.newInstance(batch, batch.getCoownerSettings(), false, batch.getBatchId())
                        : tutor ? OverviewFragment.newTutorInstance(batch, batch.getCoownerSettings())
                        : OverviewFragment.newStudentInstance(batch, batch.getTimings()), position == 1 ? ResourcesFragment.TAG : OverviewFragment.LOG_TAG)
                .commit();
    }

    /** The resources tab is ready: its first page loads. */
    @Override
    public void onFragmentReady() {
        ((ResourcesFragment) getSupportFragmentManager().findFragmentByTag(ResourcesFragment.TAG)).loadResources();
    }

    /** The tests tab's "no students" dialog: add them. */
    @Override
    public void onAddStudents() {
        openAddStudents();
    }

    /** Tutors assign tests. */
    @Override
    public boolean canCreateTest() {
        return tutor;
    }

    @Override
    protected void onDestroy() {
        if (load != null) {
            load.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentReady2() {
    }

    @Override
    public void setArchived(Boolean isArchive) {
        // Compares the reported state with the loaded batch's flag, where 1 pairs with true. A
        // batch loaded with 1 and reported false sets 12322; reported true again, the result
        // returns to RESULT_CANCELED.
        archived = isArchive;
        // The batch list that opened it (AllBatchesActivity, request 1011) reloads once it is archived or unarchived.
        setResult(isArchive == (batch.getIsArchive() == 1) ? RESULT_CANCELED : 12322);
    }

    @Override
    public Boolean isArchived() {
        return archived;
    }

    @Override
    public void setBatchTimings(ArrayList<Day> days, boolean showButtons) {
        // Only the days are kept; openAttendance and openTimings read them later.
        this.days = days;
    }

    @Override
    public boolean isUserAllowed() {
        return dataManager.isLoggedIn();
    }

    /** Today's class of the batch if it has one, else attendance with no class. */
    @Override
    public void openAttendance() {
        Calendar now = Calendar.getInstance();
        // Maps Calendar's Sunday-first 1..7 to a Monday-first 1..7: Sunday (1) gives (1 + 5) % 7 +
        // 1 = 7, Monday (2) gives 1 and Saturday (7) gives 6. DAYS uses the same numbering.
        int weekday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        Intent intent = new Intent(this, AttendanceActivity.class)
                .putExtra("param_batch_details", batch)
                .putExtra("param_coowner_settings", batch.getCoownerSettings())
                .putExtra("PARAM_DATE", DateUtils2.formatDate(now.getTime(), getString(R.string.date_format)))
                .putExtra("PARAM_NO_EVENT_ATTENDANCE", true);
        // When today has a timing, the intent switches to class attendance for that day's first
        // timing. The loop does not stop at a match, so a later matching day with timings
        // overrides an earlier one.
        for (Day day : days) {
            if (day.getDay() == weekday && !day.getTimings().isEmpty()) {
                intent.putExtra("PARAM_NO_EVENT_ATTENDANCE", false).putExtra("PARAM_EVENT", day.getTimings().get(0));
            }
        }
        // Any return from attendance reloads the overview, whatever the result code.
        startActivityForResult(intent, ATTENDANCE);
    }

    /** The contacts screen; the overview loads again once students are added. */
    @Override
    public void openAddStudents() {
        startActivityForResult(new Intent(this, AddStudentFromContactsActivity.class)
                .putExtra("PARAM_BATCH_CODE", batch.getBatchCode()).putExtra("PARAM_BATCH_ID", batch.getBatchId()), ADD_STUDENTS);
    }

    /** A tutor adds a class (CreateClassActivity); the overview loads again with its timings. Others see the timings. */
    @Override
    public void openTimings() {
        if (tutor) {
            Intent intent = new Intent(this, CreateClassActivity.class).putExtra("PARAM_BATCH_CODE", batch.getBatchCode())
                    .putExtra("PARAM_BATCH_ID", batch.getBatchId()).putExtra("PARAM_COURSE_ID", batch.getCourseId())
                    .putExtra("PARAM_BATCH_OWNER_ID", batch.getOwnerId()).putExtra("PARAM_BATCH_OWNER_UID", batch.getOwnerId())
                    .putExtra("PARAM_BATCH_OWNER_NAME", "");
            // A null faculty list counts as empty. The owner's name comes from the faculty whose
            // id equals the owner id as text, and the last such match wins.
            for (UserBaseModel faculty : batch.getFaculties() == null ? new ArrayList<UserBaseModel>() : batch.getFaculties()) {
                if (String.valueOf(batch.getOwnerId()).equals(faculty.getId())) {
                    intent.putExtra("PARAM_BATCH_OWNER_NAME", faculty.getName());
                }
            }
            startActivityForResult(intent, CREATE_CLASS);
            return;
        }
        // Students get one line per timing, such as "Wednesday  <subject>  <start> - <end>" for
        // day 3, in the order the days and timings arrive.
        List<String> lines = new ArrayList<>();
        for (Day day : days) {
            for (Timing t : day.getTimings()) {
                lines.add(DAYS[day.getDay()] + "  " + t.getSubjectName() + "  " + DateUtils2.formatTime(t.getStart()) + " - " + DateUtils2.formatTime(t.getEnd()));
            }
        }
        showList("Timings", lines);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OverviewFragment overview = (OverviewFragment) getSupportFragmentManager().findFragmentByTag(OverviewFragment.LOG_TAG);
        // && binds before ||, so the overview reloads after a class is created or students are
        // added with RESULT_OK, after any return from attendance, or on result code 12311 from any
        // request. When another tab is shown there is no overview, and nothing reloads.
        if (overview != null && ((requestCode == CREATE_CLASS || requestCode == ADD_STUDENTS) && resultCode == RESULT_OK || requestCode == ATTENDANCE || resultCode == 12311)) {
            overview.refreshBatchData();
        }
        if (requestCode == ANNOUNCE && resultCode == RESULT_OK) {
            announce(data.getParcelableArrayListExtra("extra_selected_items"));
        } else if (requestCode == EDIT_THEN_CLASS && resultCode == 12311) {
            // After an edit opened with EDIT_THEN_CLASS, result 12311 first reloads the overview
            // above and then runs openTimings.
            openTimings();
        }
    }

    /**
     * Distinct request codes let onActivityResult tell the screens apart. EDIT has no branch of
     * its own and reloads the overview only through result 12311.
     */
    private static final int CREATE_CLASS = 1101, ANNOUNCE = 1102, ATTENDANCE = 1103, EDIT = 1104, EDIT_THEN_CLASS = 1105, ADD_STUDENTS = 1106;
    /**
     * The text typed in newAnnouncement, kept while the batch picker is open and read by announce
     * when its result returns.
     */
    private String announcement;
    /**
     * Index 0 is blank so that Monday to Sunday sit at 1 to 7, the numbering openAttendance
     * computes.
     */
    private static final String[] DAYS = {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /** The batch's details (UpdateBatchActivity: the subjects taught in it); the overview loads again, and after flow 1231190 a class is added. */
    @Override
    public void openBatchDetailsEdit(int batchEditFlow, boolean isScrollSubjects) {
        startActivityForResult(new Intent(this, UpdateBatchActivity.class).putExtra("param_batch_details", batch), batchEditFlow == 1231190 ? EDIT_THEN_CLASS : EDIT);
    }

    /** The batch's announcements; a tutor makes a new one. */
    @Override
    public void openAnnouncements() {
        List<String> lines = new ArrayList<>();
        if (batch.getAnnouncements() != null) {
            for (NoticeHistory notice : batch.getAnnouncements()) {
                lines.add(notice.getDescription());
            }
        }
        AlertDialog.Builder announcements = new AlertDialog.Builder(this).setTitle("Announcements")
                .setItems(lines.toArray(new String[0]), null).setPositiveButton(android.R.string.ok, null);
        if (tutor) {
            announcements.setNeutralButton("New", (dialog, which) -> newAnnouncement());
        }
        announcements.show();
    }

    /** A new announcement's text, then its batches among the tutor's (pickBatches). */
    private void newAnnouncement() {
        TopicDialogFragment dialog = TopicDialogFragment.newInstance("New announcement", "Cancel", "Select Batches", "Announcement", true, "");
        dialog.setListener(new TopicDialogListener() {
            @Override
            public void onCancel(String cancelText) {
                dialog.dismiss();
            }

            @Override
            public void onSubmit(String text) {
                // An empty text returns before dismiss, so the dialog stays open.
                if (text.isEmpty()) return;
                dialog.dismiss();
                // Lists up to 100 batches owned by the current user and passes the page to
                // pickBatches.
                load = dataManager.getApi().listItems("batches", ServerList.query("ownerId", dataManager.getUserId(), "limit", "100"))
                        .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                        .subscribe(page -> pickBatches(text, page), e -> showMessage(BasePresenter.errorMessage(e)));
            }
        });
        dialog.show(getSupportFragmentManager(), TopicDialogFragment.TAG);
    }

    /** The batches to announce to (MultipleSelectionActivity, this batch ticked); the text goes to each one's notices. */
    private void pickBatches(String text, JsonObject page) {
        ArrayList<MyBottomSheetDTO> batches = new ArrayList<>();
        ArrayList<MyBottomSheetDTO> selected = new ArrayList<>();
        // Entries without batchId are skipped. This batch is ticked when its id is in the page,
        // using the same object as in the list: with batches 4 and 7 listed and this batch being
        // 7, both show and 7 is ticked.
        for (JsonElement e : page.getAsJsonArray("data")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("batchId")) {
                batches.add(new MyBottomSheetDTO(item.get("name").getAsString(), null, item.get("batchId").getAsInt()));
                if (item.get("batchId").getAsInt() == batch.getBatchId()) selected.add(batches.get(batches.size() - 1));
            }
        }
        // Stored before the picker opens, because the picked batches come back later through
        // onActivityResult.
        announcement = text;
        startActivityForResult(new Intent(this, MultipleSelectionActivity.class).putExtra("extra_type", "TYPE_MULTI_ANNOUNCEMENT")
                .putParcelableArrayListExtra("extra_selectable_items", batches).putParcelableArrayListExtra("extra_selected_items", selected), ANNOUNCE);
    }

    /** The announcement goes to each picked batch's notices; the batch (its announcements) loads again. */
    private void announce(ArrayList<MyBottomSheetDTO> picked) {
        // Makes one createItem call per picked batch, run in parallel and collected by toList.
        // Only when all of them succeed is the overview fetched again, so a single failure shows
        // its error and skips the reload. An empty pick posts nothing but still reloads.
        load = Observable.fromIterable(picked).flatMapSingle(b -> {
            JsonObject notice = new JsonObject();
            notice.addProperty("batchId", b.getId());
            notice.addProperty("description", announcement);
            return dataManager.getApi().createItem("notices", notice);
        }).toList().flatMap(sent -> dataManager.getApi().fetchBatchOverview(batch.getBatchCode(), "tutor")).subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reloaded -> {
                    // Replaces this.batch, so openAnnouncements lists the new notice.
                    batch = reloaded;
                    showMessage("Announcement sent");
                }, e -> showMessage(BasePresenter.errorMessage(e)));
    }

    @Override
    public void openAnnouncement(NoticeHistoryItem announcement) {
        new AlertDialog.Builder(this).setTitle("Announcement").setMessage(announcement.getDescription())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The batch's students as the overview last loaded them; the join requests are counted only (their screen lists them). */
    @Override
    public void showStudentList(boolean showRequested) {
        // Reads the batch held by the overview fragment rather than this.batch. With 3 join
        // requests and showRequested true, the title reads "3 join requests".
        BatchList shown = ((OverviewFragment) getSupportFragmentManager().findFragmentByTag(OverviewFragment.LOG_TAG)).batch;
        showList(showRequested ? shown.getRequestedStudentsCount() + " join requests" : "Students", names(shown.getStudents()));
    }

    /** The faculties as the overview last loaded them; the owner opens a co-owner's rights (CownerDetailsActivity, type 79). */
    @Override
    public void openFaculties() {
        OverviewFragment overview = (OverviewFragment) getSupportFragmentManager().findFragmentByTag(OverviewFragment.LOG_TAG);
        List<BatchOwner> faculties = overview.batch.getFaculties();
        new AlertDialog.Builder(this).setTitle("Faculties").setItems(names(faculties).toArray(new String[0]), (dialog, which) -> {
            String user = dataManager.getUserId();
            // A tap opens co-owner details only when the current user owns the batch and taps
            // someone other than themselves. The owner id and the faculty id are compared as text.
            if (String.valueOf(batch.getOwnerId()).equals(user) && !user.equals(faculties.get(which).getId())) {
                overview.openCownerDetails(faculties.get(which), false);
            }
        }).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * A null list gives an empty list of names.
     */
    private static List<String> names(List<? extends UserBaseModel> people) {
        List<String> names = new ArrayList<>();
        if (people != null) {
            for (UserBaseModel person : people) {
                names.add(person.getName());
            }
        }
        return names;
    }

    private void showList(String title, List<String> lines) {
        new AlertDialog.Builder(this).setTitle(title).setItems(lines.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
