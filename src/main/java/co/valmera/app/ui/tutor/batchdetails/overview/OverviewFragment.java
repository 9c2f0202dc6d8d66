/*
 * Renders the overview screen of one batch for either a tutor or a student, and routes its taps to
 * the host activity or to other screens. A factory method stores the batch, the role and either
 * co-owner settings or timings in the arguments. onCreateView binds the views, injects the
 * presenter and attaches it; onViewCreated then reads the arguments, draws the batch and
 * subscribes to the application event bus. The presenter fetches fresh data and calls back
 * renderBatch for a full redraw or updateLiveCards for the live, announcement and scoreboard
 * cards. Click handlers read the shared fields batch, studentCount, coownerSettings and
 * refreshOnResume, and the host, cast to FragmentListener in onAttach, supplies archive state,
 * user permission and navigation.
 */
package co.valmera.app.ui.tutor.batchdetails.overview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.UserBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.days.Day;
import co.valmera.app.data.model.dynamiccards.CTAModel;
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage;
import co.valmera.app.data.model.liveClasses.CreditsExhaustedPrompt;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity;
import co.valmera.app.ui.custom.CommonTextWithIconButton;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.kic.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.data.analytics.AnalyticsHelper;
import shared.app.core.data.analytics.EventTracker;
import app.shared.core.data.analytics.tracking.AnalyticsTracker;
import co.valmera.app.ui.base.BaseFragment;
import app.shared.core.ui.common.widgets.decoration.SpaceItemDecoration;
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog;
import app.shared.core.ui.tutor.batch.overview.BatchOverviewView;
import app.shared.core.ui.tutor.batch.overview.BatchTimingAdapter;
import app.shared.core.ui.tutor.batch.overview.MvpPresenter;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import app.shared.core.utils.ShareHelper2;
import app.shared.core.utils.events.BatchCodeEvent;
import app.shared.core.utils.events.BatchEvent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Implements the presenter's view contract, so the presenter drives progress, rendering and
 * archive callbacks through the overridden methods, while permission checks and click routing stay
 * in the fragment.
 */
public class OverviewFragment extends BaseFragment implements BatchOverviewView {
    public static final String LOG_TAG = OverviewFragment.class.getSimpleName();

    /**
     * Injected in initViews and attached there; every fetch, role check and summary string goes
     * through it, so it must not be used before initViews runs.
     */
    @Inject
    public MvpPresenter<BatchOverviewView> presenter;


    /**
     * Used only by trackGoLiveEvent; the other analytics calls go through static trackers instead.
     */
    @Inject
    public AnalyticsTracker eventTracker;
    @BindView(R.id.ctwib_edit_batch_details)
    public CommonTextWithIconButton ctwib_edit_batch_details;
    @BindView(R.id.ctwib_add_batch_timings)
    public CommonTextWithIconButton ctwib_add_batch_timings;
    @BindView(R.id.tv_add_student)
    public CommonTextWithIconButton tv_add_student;
    @BindView(R.id.tv_add_faculty)
    public CommonTextWithIconButton tv_add_faculty;
    @BindView(R.id.tv_class)
    public TextView tv_class;
    @BindView(R.id.ll_students)
    public LinearLayout ll_students;
    @BindView(R.id.ll_btn_done)
    public LinearLayout ll_btn_done;
    @BindView(R.id.iv_share_whatsapp)
    public ImageView iv_share_whatsapp;
    @BindView(R.id.tv_batch_name)
    public TextView tv_batch_name;
    @BindView(R.id.ll_batch_timings)
    public LinearLayout ll_batch_timings;
    @BindView(R.id.ll_batch_no_timings)
    public LinearLayout ll_batch_no_timings;
    @BindView(R.id.tv_subject)
    public TextView tv_subject;
    @BindView(R.id.tv_batch_code)
    public TextView tv_batch_code;
    @BindView(R.id.tv_timings)
    public TextView tv_timings;
    @BindView(R.id.rv_batches)
    public RecyclerView rv_batches;
    @BindView(R.id.tv_archive_status)
    public TextView tv_archive_status;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_attendance)
    public LinearLayout ll_attendance;
    @BindView(R.id.ll_subjects)
    public LinearLayout ll_subjects;
    @BindView(R.id.tv_mark_review_attendance)
    public TextView tv_mark_review_attendance;
    @BindView(R.id.b_done)
    public Button b_done;
    @BindView(R.id.tv_attendance)
    public TextView tv_attendance;
    @BindView(R.id.tv_view_all)
    public TextView tv_view_all;
    @BindView(R.id.tv_view_all_batch)
    public TextView tv_view_all_batch;
    @BindView(R.id.ll_course)
    public LinearLayout ll_course;
    @BindView(R.id.ll_attachment_status)
    public LinearLayout ll_attachment_status;
    @BindView(R.id.layout_recent_announcement)
    public LinearLayout layout_recent_announcement;
    @BindView(R.id.tv_recent_announcements)
    public TextView tv_recent_announcements;
    @BindView(R.id.tv_announcement_text)
    public TextView tv_announcement_text;
    @BindView(R.id.tv_announcement_details)
    public TextView tv_announcement_details;
    @BindView(R.id.tv_faculties)
    public TextView tv_faculties;
    @BindView(R.id.tv_faculties_header)
    public TextView tv_faculties_header;
    @BindView(R.id.tv_announcement_empty)
    public TextView tv_announcement_empty;
    @BindView(R.id.ll_announcements)
    public LinearLayout ll_announcements;
    @BindView(R.id.ll_announcements_body)
    public LinearLayout ll_announcements_body;
    @BindView(R.id.tv_challenges)
    public TextView tv_challenges;
    @BindView(R.id.tv_students)
    public TextView tv_students;
    @BindView(R.id.tv_total_students)
    public TextView tv_total_students;
    @BindView(R.id.layout_students)
    public View layout_students;
    @BindView(R.id.iv_student_1)
    public CircularImageView iv_student_1;
    @BindView(R.id.iv_student_2)
    public CircularImageView iv_student_2;
    @BindView(R.id.iv_student_3)
    public CircularImageView iv_student_3;
    @BindView(R.id.layout_faculties)
    public View layout_faculties;
    @BindView(R.id.iv_faculty_1)
    public CircularImageView iv_faculty_1;
    @BindView(R.id.iv_faculty_2)
    public CircularImageView iv_faculty_2;
    @BindView(R.id.iv_faculty_3)
    public CircularImageView iv_faculty_3;
    @BindView(R.id.llJoinRequests)
    public View llJoinRequests;
    @BindView(R.id.ll_faculties)
    public LinearLayout ll_faculties;
    @BindView(R.id.tv_join_requests)
    public TextView tv_join_requests;
    @BindView(R.id.ll_live_stream)
    public LinearLayout ll_live_stream;
    @BindView(R.id.ll_zoom_live)
    public LinearLayout ll_zoom_live;
    @BindView(R.id.ll_challenges)
    public LinearLayout ll_challenges;
    @BindView(R.id.ivRank)
    public ImageView ivRank;
    @BindView(R.id.tvRank)
    public TextView tvRank;
    @BindView(R.id.textRank)
    public TextView textRank;
    @BindView(R.id.ivPoints)
    public ImageView ivPoints;
    @BindView(R.id.tvPoints)
    public TextView tvPoints;
    @BindView(R.id.textPoints)
    public TextView textPoints;
    @BindView(R.id.tvScoreboard)
    public TextView tvScoreboard;
    @BindView(R.id.rlBackgroundImage)
    public RelativeLayout rlBackgroundImage;
    @BindView(R.id.rlWinPoints)
    public RelativeLayout rlWinPoints;
    @BindView(R.id.ivBottomPoints)
    public ImageView ivBottomPoints;
    @BindView(R.id.ivNext)
    public ImageView ivNext;
    @BindView(R.id.tvWinPoints)
    public TextView tvWinPoints;

    /**
     * Event-bus subscription opened in subscribeToEvents; disposed in onDestroyView and again
     * checked in onDestroy so callbacks stop once views are gone.
     */
    public Disposable batchSubscription;
    /**
     * Current batch model, first read from the arguments in onViewCreated and replaced by setBatch
     * on each renderBatch; most handlers read its id, code, owner and subjects.
     */
    public BatchList batch;
    /**
     * TUTOR or STUDENT, taken from the arguments; chooses between the tutor and student fetch
     * calls and whether argument timings are shown.
     */
    public AppConstants.UserType userType;
    /**
     * Timings handed in only by the student factory; bindBatchDetails shows these for students
     * instead of the batch's own timings.
     */
    public ArrayList<Timing> timings;
    /**
     * Only set for tutors; the permission checks read it when the user is not the owner.
     */
    public BatchCoownerSettings coownerSettings;
    /**
     * The host activity, assigned in onAttach and cleared in onDestroy; handlers call it for
     * archive state, user permission and navigation.
     */
    public FragmentListener listener;
    /**
     * Latest announcement for students, set by showAnnouncements when the list is non-empty and
     * opened by onOpenAnnouncement.
     */
    public NoticeHistoryItem announcement;
    /**
     * Copied from the batch's current student count in renderBatch; decides the done button text
     * and whether live and attendance taps proceed or prompt to add students first.
     */
    public int studentCount = 0;
    /**
     * Set just before leaving for a live class or deeplink; onResume then refreshes the batch once
     * and clears it.
     */
    public boolean refreshOnResume = false;
    /**
     * Holds the pending label switch for a scheduled live class; cleared before each live card
     * redraw and in onDestroyView so no callback outlives the views.
     */
    private final Handler liveLabelHandler = new Handler();

    /**
     * Builds a tutor instance; the three argument keys written here are the ones onViewCreated
     * reads back, so renaming one side breaks the other.
     */
    public static OverviewFragment newTutorInstance(BatchList batchList, BatchCoownerSettings batchCoownerSettings) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_batch_details", batchList);
        bundle.putParcelable("param_coowner_settings", batchCoownerSettings);
        bundle.putSerializable("param_user_type", AppConstants.UserType.TUTOR);

        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a student instance carrying timings instead of co-owner settings; onViewCreated reads
     * them back and hides the tutor-only sections.
     */
    public static OverviewFragment newStudentInstance(BatchList batchList, ArrayList<Timing> timings) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_batch_details", batchList);
        bundle.putParcelableArrayList("param_timings", timings);
        bundle.putSerializable("param_user_type", AppConstants.UserType.STUDENT);

        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binding comes first so the views exist, injection next so the presenter field is set, and
     * only then is the presenter attached to this view.
     */
    public final void initViews(View view) {
        bindViews(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);

        presenter.attachView(this);
        setupRootView((ViewGroup) view);
    }

    /**
     * Opening an announcement needs storage permission; if it is missing, a request with code 1 is
     * made and the tap is not replayed, so the user must tap again after granting.
     */
    private void onOpenAnnouncement() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (announcement != null) {
                listener.openAnnouncement(announcement);
            }
        } else {
            // The presenter turns the single permission into the array form the request method
            // expects.
            requestPermissionsSafely(1, presenter.toPermissionArray(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * Listens on the application's chat event bus; the handler below reacts only to batch events,
     * so other event types pass through untouched.
     */
    public final void subscribeToEvents() {
        batchSubscription = ((ValmeraApplication) requireActivity()
                .getApplicationContext())
                .getChatEventBus()
                .getEvents()
                .subscribe(this::onBatchEvent);
    }

    /**
     * A BatchCodeEvent carries a new code, which is written into the batch before refetching so
     * the fetch uses the new code; a plain BatchEvent just refetches with the current one.
     */
    private void onBatchEvent(Object event) throws Exception {
        if (event instanceof BatchCodeEvent) {
            batch.setBatchCode(((BatchCodeEvent) event).getBatchCode());
            refreshBatchData();
        }

        if (event instanceof BatchEvent) {
            refreshBatchData();
        }
    }

    /**
     * Mirrors the host's archive flag in the view: when archived, the edit and add buttons are
     * dimmed to half opacity and the done button offers unarchiving. Otherwise they are at full
     * opacity and the button text depends on studentCount, so that field must be set before this
     * runs.
     */
    public final void updateArchiveState() {
        if (listener.isArchived()) {
            tv_archive_status.setVisibility(View.VISIBLE);
            b_done.setText("Unarchive Batch");
            ctwib_edit_batch_details.setAlpha(0.5f);
            ctwib_add_batch_timings.setAlpha(0.5f);
            tv_add_faculty.setAlpha(0.5f);
            tv_add_student.setAlpha(0.5f);
        } else {
            tv_archive_status.setVisibility(View.GONE);
            ctwib_edit_batch_details.setAlpha(1.0f);
            ctwib_add_batch_timings.setAlpha(1.0f);
            tv_add_faculty.setAlpha(1.0f);
            tv_add_student.setAlpha(1.0f);
            // With students the button leads to attendance, without students to adding students;
            // onOpenAttendanceClicked makes the same choice from the same count.
            if (studentCount > 0) {
                b_done.setText("Mark Attendance");
            } else {
                b_done.setText("Add Students");
            }
        }
    }

    /**
     * Stops both the shared loader and the pull-to-refresh spinner; the spinner state also feeds
     * isRefreshing.
     */
    @Override
    public void hideProgress() {
        hideLoader();
        swipe_refresh_layout.setRefreshing(false);
    }

    /**
     * Shows the loader and turns the swipe spinner on, which makes isRefreshing return false until
     * hideProgress runs.
     */
    @Override
    public void showProgress() {
        showLoader();
        swipe_refresh_layout.setRefreshing(true);
    }

    public void setBatch(BatchList batchList) {
        batch = batchList;
    }

    public void setCoownerSettings(BatchCoownerSettings settings) {
        coownerSettings = settings;
    }

    /**
     * Bound as the swipe listener. During a swipe the layout is already refreshing, so
     * isRefreshing returns false and the fetch for the current role runs.
     */
    private void refreshBatch() {
        if (!isRefreshing()) {
            if (userType == AppConstants.UserType.TUTOR) {
                presenter.fetchBatchAsTutor(batch.getBatchCode());
            } else {
                presenter.fetchBatchAsStudent(batch.getBatchCode());
            }
        }
    }

    /**
     * Only a denial is handled, with a message; a grant does nothing further, so the announcement
     * opens on the next tap.
     */
    @Override
    public void onStoragePermissionResult(int requestCode, boolean isResult) {
        if (!isResult) {
            showMessage("Storage permission required for viewing Announcements !!");
        }
    }

    /**
     * The owner always has attendance permission; for anyone else the co-owner flag must equal
     * YES. The short-circuit means coownerSettings is read only when the user is not the owner.
     */
    public final boolean hasAttendancePermission() {
        return presenter.isOwner(batch.getOwnerId()) ||
                coownerSettings.getAttendancePermission() == AppConstants.YesNo.YES.getValue();
    }

    /**
     * Same rule as attendance permission but on the student-management flag; it gates adding
     * students and the no-students dialogs on the live cards.
     */
    public final boolean hasStudentManagementPermission() {
        return presenter.isOwner(batch.getOwnerId()) ||
                coownerSettings.getStudentManagementPermission() == AppConstants.YesNo.YES.getValue();
    }

    /**
     * Tapping the latest announcement opens it only when the host allows the user.
     */
    @OnClick(R.id.layout_recent_announcement)
    public void onViewAnnouncementClicked() {
        if (listener.isUserAllowed()) {
            onOpenAnnouncement();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of -1 is Activity.RESULT_OK; 435 is the request code used by both the contacts
        // picker and the co-owner screen, so a successful add or edit refetches the tutor view of
        // the batch.
        if (requestCode == 435 && resultCode == -1) {
            presenter.fetchBatchAsTutor(batch.getBatchCode());
        }
    }

    /**
     * Gated first on archive state, then on ownership or the co-owner edit flag. Because && binds
     * tighter than ||, the check reads as owner, or settings present and edit flag YES.
     */
    @OnClick(R.id.ctwib_edit_batch_details)
    public void onEditBatchDetailsClicked() {
        if (!listener.isArchived()) {
            if (presenter.isOwner(batch.getOwnerId()) || (coownerSettings != null)
                    && coownerSettings.getBatchEditPermission() == AppConstants.YesNo.YES.getValue()) {
                // Tracking is wrapped so an exception is only logged; the finally block opens the
                // edit screen whether or not tracking threw.
                try {
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("batchId", batch.getBatchId());
                    payload.put("batchCode", batch.getBatchCode());
                    AnalyticsHelper.Tracker.trackEditDetails(getContext(), payload);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                } finally {
                    listener.openBatchDetailsEdit(12311, false);
                }
            } else {
                showMessageRes(R.string.faculty_access_error);
            }
        } else {
            showMessageRes(R.string.archive_batch);
        }

    }

    /**
     * Tutors with subjects go straight to timings; tutors without subjects who may edit are asked
     * to fill in batch details first, and the rest get an access error. Non-tutors open timings
     * directly.
     */
    @OnClick(R.id.ctwib_add_batch_timings)
    public void onEditBatchTimingsClicked() {
        if (!listener.isArchived()) {
            if (presenter.isTutor()) {

                // If subjects is null, its toString throws here and is only logged, so the subject
                // check below still runs.
                try {
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("ACTION", "Batch edit timing icon click");
                    payload.put("batchId", batch.getBatchId());
                    payload.put("batchCode", batch.getBatchCode());
                    payload.put("batchName", batch.getName());
                    payload.put("batchCategory", batch.getSubjects().toString());
                    payload.put("batchCourse", batch.getCourseName());
                    EventTracker.INSTANCE.trackEvent(payload, requireContext());
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }

                // Classes need subjects, so an empty or null subject list diverts the user to the
                // details editor instead of the timings screen.
                if (batch.getSubjects() != null && batch.getSubjects().size() > 0) {
                    listener.openTimings();
                } else {
                    if (presenter.isOwner(batch.getOwnerId()) || (coownerSettings != null)
                            && coownerSettings.getBatchEditPermission() == AppConstants.YesNo.YES.getValue()) {
                        ConfirmationDialog confirmationDialog = new ConfirmationDialog(requireContext(), 4, R.drawable.ic_delete_dialog, "Missing Information"
                                , "We require few details regarding what subjects you teach to help you create classes.", "ADD BATCH DETAILS", new ConfirmationDialog.ConfirmDialogListener() {
                            @Override
                            public void onPositiveClick(int source) {
                                listener.openBatchDetailsEdit(1231190, false);
                            }

                            @Override
                            public void onNegativeClick(int source) {

                            }
                        }, true, "CANCEL", true);
                        confirmationDialog.show();
                    } else {
                        showMessageRes(R.string.faculty_access_error);
                    }
                }
            } else {
                listener.openTimings();
            }
        } else {
            showMessageRes(R.string.archive_batch);
        }
    }

    /**
     * Only the owner may add faculty. For an archived batch it returns silently, unlike the edit
     * handlers, which show a message.
     */
    @OnClick(R.id.tv_add_faculty)
    public void addFaculty() {
        if (listener.isUserAllowed()) {
            if (listener.isArchived())
                return;
            if (presenter.isOwner(batch.getOwnerId())) {

                try {
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("batchId", batch.getBatchId());
                    payload.put("batchCode", batch.getBatchCode());
                    AnalyticsHelper.Tracker.trackAddFaculty(getContext(), payload);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }

                // A two-option bottom sheet: the first option opens the in-app form and the second
                // the contacts picker. Each option dismisses the sheet before routing through
                // onAddFacultyClick.
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
                TextView tv_option1 = (TextView) view.findViewById(R.id.tv_option_1);
                TextView tv_option2 = (TextView) view.findViewById(R.id.tv_option_2);
                TextView textView = view.findViewById(R.id.tv_cancel);
                TextView tv_option_header = view.findViewById(R.id.tv_option_header);
                tv_option_header.setText("Add New Faculty");
                tv_option1.setText("Add Manually");
                tv_option2.setText("Add from contacts");
                tv_option1.setVisibility(View.VISIBLE);
                tv_option2.setVisibility(View.VISIBLE);
                tv_option_header.setVisibility(View.VISIBLE);

                tv_option1.setOnClickListener(view1 -> {
                    bottomSheetDialog.dismiss();
                    onAddFacultyClick(true);
                });
                tv_option2.setOnClickListener(view12 -> {
                    bottomSheetDialog.dismiss();
                    onAddFacultyClick(false);
                });

                textView.setOnClickListener(view13 -> bottomSheetDialog.dismiss());

                bottomSheetDialog.setContentView(view);
                bottomSheetDialog.show();
            } else {
                showMessage("This activity can be performed by the owner of the batch only");
            }
        }

    }


    /**
     * Tracking failures are logged and ignored. The share happens only when the batch has a
     * non-empty share message, otherwise the tap does nothing.
     */
    @OnClick(R.id.iv_share_whatsapp)
    public void onWhatsAppShare() {
        try {
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("ACTION", "Batch share WhatsApp");
            payload.put("batchId", batch.getBatchId());
            payload.put("batchCode", batch.getBatchCode());
            payload.put("batchName", batch.getName());
            payload.put("batchCategory", batch.getSubjects().toString());
            payload.put("batchCourse", batch.getCourseName());
            EventTracker.INSTANCE.trackEvent(payload, requireContext());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        if (!TextUtils.isEmpty(batch.getShareMessage())) {
            ShareHelper2.getInstance().shareText(batch.getShareMessage(), requireContext());

        }
    }

    /**
     * Both view-all links open the same timings screen; showTimings decides which of the two is
     * visible for the role.
     */
    @OnClick({R.id.tv_view_all, R.id.tv_view_all_batch})
    public void onViewAllTimingClick() {
        listener.openTimings();
    }

    /**
     * Serves both the done button and the mark or update link. On an archived batch it becomes the
     * owner's unarchive action; otherwise it opens attendance when there are students and adding
     * students when there are none, each behind its own permission.
     */
    @OnClick({R.id.b_done, R.id.tv_mark_review_attendance})
    public void onOpenAttendanceClicked() {
        if (listener.isArchived()) {
            if (presenter.isOwner(batch.getOwnerId())) {
                //Owner.
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(requireContext(), 4, R.drawable.ic_unarchive_dialog, "Unarchive Confirmation",
                        "You are about to unarchive this batch. It will be accessible through batch list for all users. Are you sure you want to proceed?", "YES, UNARCHIVE", new ConfirmationDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(int source) {
                        // trackBatchAction is used because this runs inside an anonymous listener;
                        // the presenter then asks the server to change the archive status, and
                        // onBatchArchiveChanged reports the result.
                        trackBatchAction(OverviewFragment.this, "Unarchive batch click", batch, false);
                        presenter.updateArchiveStatus(batch.getBatchCode(), AppConstants.YesNo.NO.getValue(), AppConstants.YesNo.YES.getValue());
                    }

                    @Override
                    public void onNegativeClick(int source) {

                    }
                }, true, "CANCEL", true);
                confirmationDialog.show();
            } else {
                showMessage("Ask batch owner to Unarchive Batch !!");
            }
        } else {
            if (listener.isUserAllowed()) {
                try {
                    HashMap<String, Object> payload = new HashMap<>();
                    payload.put("batchId", batch.getBatchId());
                    payload.put("batchCode", batch.getBatchCode());
                    payload.put("batchName", batch.getName());
                    AnalyticsHelper.Tracker.trackAttendance(requireContext(), payload);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
                // Uses the same studentCount split as updateArchiveState, so the action matches
                // the button label the user sees.
                if (studentCount > 0) {
                    if (hasAttendancePermission()) {
                        listener.openAttendance();
                    } else {
                        showMessageRes(R.string.faculty_access_error);
                    }
                } else {
                    if (hasStudentManagementPermission()) {
                        listener.openAddStudents();
                    } else {
                        showMessageRes(R.string.faculty_access_error);
                    }
                }
            }
        }
    }

    /**
     * Tutors need host permission to see all announcements; students always get through.
     */
    @OnClick(R.id.tv_recent_announcements)
    public void onViewAllAnnouncementsClicked() {
        if (presenter.isTutor()) {
            if (listener.isUserAllowed()) {
                listener.openAnnouncements();
            }
        } else {
            listener.openAnnouncements();
        }
    }

    /**
     * Archived batches return silently. Otherwise the tap is tracked with the source set to the
     * overview screen and then gated on student-management permission.
     */
    @OnClick(R.id.tv_add_student)
    public void onAddStudentsClicked() {
        if (listener.isUserAllowed()) {
            if (listener.isArchived())
                return;

            try {
                HashMap<String, Object> payload = new HashMap<>();
                payload.put("batchId", batch.getBatchId());
                payload.put("batchCode", batch.getBatchCode());
                payload.put("batchName", batch.getName());
                payload.put("from", "OVERVIEW");
                AnalyticsHelper.Tracker.trackAddStudents(requireContext(), payload);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
            if (hasStudentManagementPermission()) {
                listener.openAddStudents();
            } else {
                showMessageRes(R.string.faculty_access_error);
            }
        }
    }

    /**
     * Returns true only when the swipe layout exists and its spinner is off; refreshBatch and
     * refreshBatchData fetch only when this is false.
     */
    public boolean isRefreshing() {
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    /**
     * Tutors always refetch by code. Students refetch only when the batch and its code are
     * non-empty. The loading state is switched on in either case whenever the presenter exists.
     */
    @Override
    public void reloadData() {
        if (presenter != null) {
            if (userType == AppConstants.UserType.TUTOR) {
                presenter.fetchBatchAsTutor(batch.getBatchCode());
            } else {
                if (batch != null && batch.getBatchCode() != null && !batch.getBatchCode().isEmpty())
                    presenter.fetchBatchAsStudent(batch.getBatchCode());
            }

            setLoadingState(true);
        }
    }

    /**
     * Sends a named event with the batch id, code and name through the injected tracker;
     * onLiveStreamCtaClicked uses it for tutor go-live taps.
     */
    public final void trackGoLiveEvent(String eventName, BatchList batch) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("batchId", batch.getBatchId());
        map.put("batchCode", batch.getBatchCode());
        map.put("batchName", batch.getName());
        eventTracker.sendEvent(eventName, map);
    }

    /**
     * Opens the contacts picker with a flag so it adds faculty rather than students; result code
     * 435 brings control back to onActivityResult for a refetch.
     */
    public final void openAddStudentsFromContacts() {
        Intent intent = new Intent(getContext(), AddStudentFromContactsActivity.class);
        intent.putExtra("PARAM_BATCH_CODE", batch.getBatchCode());
        intent.putExtra("PARAM_ADD_FACULTY", true);
        intent.putExtra("PARAM_BATCH_ID", batch.getBatchId());
        startActivityForResult(intent, 435);
    }

    /**
     * Opens the co-owner screen for this batch. For an add it passes one type value with no owner;
     * for an existing owner it passes the other type value plus that owner's data. Both return
     * through request code 435.
     */
    public final void openCownerDetails(BatchOwner owner, boolean isAdd) {
        Intent intent = new Intent(getContext(), CownerDetailsActivity.class);
        intent.putExtra("param_batch_details", batch);

        if (isAdd) {
            intent.putExtra("param_cowner_type", 78);
        } else {
            intent.putExtra("param_cowner_type", 79);
            intent.putExtra("param_cowner_details", owner);
        }
        startActivityForResult(intent, 435);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return requireBaseActivity();
    }

    /**
     * A value of 1 is tracked as archived and any other value as unarchived, always without the
     * screen name field.
     */
    @Override
    public void onBatchArchiveChanged(int isArchived) {
        if (isArchived == 1) {
            trackBatchEvent("Batch archived", batch, false);
        } else {
            trackBatchEvent("Batch unarchived", batch, false);
        }
    }

    /**
     * Re-checks ownership because it runs from the bottom sheet; true opens the in-app co-owner
     * form with no existing owner and false opens the contacts picker.
     */
    public void onAddFacultyClick(boolean isFlowToBeHandledInApp) {
        if (presenter.isOwner(batch.getOwnerId())) {
            AppConstants.logEvent(getContext(), "Add faculty click ");
            if (isFlowToBeHandledInApp) {
                openCownerDetails(null, true);
            } else {
                openAddStudentsFromContacts();
            }
        } else {
            showMessage("This activity can be performed by the owner of the batch only");
        }
    }

    /**
     * Order matters here: the arguments are read before bindBatchDetails, which needs batch and
     * userType, and the swipe listener is set before the host is told the fragment is ready.
     * renderBatch then draws the full state, and only after that are bus events subscribed.
     */
    @Override
    public void onViewCreated(View view) {
        // Students and limited-access users cannot edit details or timings, so both buttons are
        // removed.
        if (presenter.isStudent() || presenter.isLimitedAccess()) {
            ctwib_edit_batch_details.setVisibility(View.GONE);
            ctwib_add_batch_timings.setVisibility(View.GONE);
        }
        // Timings scroll horizontally with a 16dp gap after each item from the decoration.
        rv_batches.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int space = (int) getContext().getResources().getDimension(R.dimen.ayp_16dp);
        rv_batches.addItemDecoration(new SpaceItemDecoration(space, 0));
        batch = getArguments().getParcelable("param_batch_details");
        userType = (AppConstants.UserType) getArguments().getSerializable("param_user_type");

        // Tutors get co-owner settings; students get the passed-in timings and have the students,
        // attendance, faculty and share sections hidden.
        if (userType == AppConstants.UserType.TUTOR) {
            coownerSettings = getArguments().getParcelable("param_coowner_settings");
        } else {
            timings = getArguments().getParcelableArrayList("param_timings");
            hideStudentViews();
        }

        bindBatchDetails();
        swipe_refresh_layout.setOnRefreshListener(this::refreshBatch);

        // The host is notified before renderBatch, which calls back into it with the archive state
        // and batch days.
        listener.onFragmentReady2();
        renderBatch(batch);

        subscribeToEvents();
    }

    /**
     * Inflates the overview layout and runs initViews at once, so bindings and presenter exist
     * before onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);
        initViews(view);
        return view;

    }

    /**
     * The subscription and pending label callbacks are cleared before super so nothing updates
     * views after they are torn down.
     */
    @Override
    public void onDestroyView() {
        if (batchSubscription != null && !batchSubscription.isDisposed()) {
            batchSubscription.dispose();
        }
        liveLabelHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * The presenter is detached so later responses do not reach this fragment, and listener is
     * cleared since the host may go away.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        if (!batchSubscription.isDisposed()) {
            batchSubscription.dispose();
        }

        listener = null;
        super.onDestroy();
    }

    /**
     * Shows up to three avatars and a presenter-built summary that uses the total count. With two
     * students, for example, the first two avatars are shown and the third is hidden; with an
     * empty or null list the whole block is hidden.
     */
    public final void showStudents(ArrayList<StudentBaseModel> students, int currentStudentsCount) {
        if (students != null && students.size() > 0) {
            layout_students.setVisibility(View.VISIBLE);

            tv_students.setText(presenter.getStudentsSummary(students, currentStudentsCount));

            UserBaseModel student = students.get(0);
            ImageLoader.loadUserImage(iv_student_1, student.getImageUrl(), student.getName());

            iv_student_1.setVisibility(View.VISIBLE);

            // A null entry at the second or third position hides that avatar and any after it.
            if (students.size() >= 2 && students.get(1) != null) {
                student = students.get(1);
                ImageLoader.loadUserImage(iv_student_2, student.getImageUrl(), student.getName());

                iv_student_2.setVisibility(View.VISIBLE);

                if (students.size() >= 3 && students.get(2) != null) {

                    student = students.get(2);
                    ImageLoader.loadUserImage(iv_student_3, student.getImageUrl(), student.getName());

                    iv_student_3.setVisibility(View.VISIBLE);
                } else
                    iv_student_3.setVisibility(View.GONE);
            } else {
                iv_student_2.setVisibility(View.GONE);
                iv_student_3.setVisibility(View.GONE);
            }
        } else {
            layout_students.setVisibility(View.GONE);
        }
    }

    /**
     * Same three-avatar pattern as students. Here the summary and the header both use the list
     * size, so four faculties give the header "Faculties (4)".
     */
    public final void showFaculties(ArrayList<BatchOwner> faculties, int currentFacultiesCount) {
        if (faculties != null && faculties.size() > 0) {
            layout_faculties.setVisibility(View.VISIBLE);
            tv_faculties.setText(presenter.getFacultiesSummary(faculties, faculties.size()));
            tv_faculties_header.setText("Faculties (" + faculties.size() + ")");
            UserBaseModel faculty = faculties.get(0);

            ImageLoader.loadUserImage(iv_faculty_1, faculty.getImageUrl(), faculty.getName());

            iv_faculty_1.setVisibility(View.VISIBLE);
            if (faculties.size() >= 2 && faculties.get(1) != null) {

                faculty = faculties.get(1);
                ImageLoader.loadUserImage(iv_faculty_2, faculty.getImageUrl(), faculty.getName());

                iv_faculty_2.setVisibility(View.VISIBLE);
                if (faculties.size() >= 3 && faculties.get(2) != null) {
                    faculty = faculties.get(2);
                    ImageLoader.loadUserImage(iv_faculty_3, faculty.getImageUrl(), faculty.getName());

                    iv_faculty_3.setVisibility(View.VISIBLE);
                } else
                    iv_faculty_3.setVisibility(View.GONE);
            } else {
                iv_faculty_2.setVisibility(View.GONE);
                iv_faculty_3.setVisibility(View.GONE);
            }
        } else {
            layout_faculties.setVisibility(View.GONE);
        }
        // The click listener is attached even when the block is hidden, and it opens the host's
        // faculty list.
        layout_faculties.setOnClickListener(this::onFacultiesClicked);
    }

    /**
     * Tutors never see this section. Students see the first item of the list as the latest
     * announcement, with its description limited to two lines, the presenter's date text, and an
     * attachment marker when it has attachments. An empty list shows the empty message instead.
     */
    public final void showAnnouncements(ArrayList<NoticeHistory> data) {
        if (presenter.isTutor()) {
            ll_announcements.setVisibility(View.GONE);
        } else {
            ll_announcements.setVisibility(View.VISIBLE);
            if (data != null && data.size() > 0) {
                // Stored in the field so onOpenAnnouncement can pass the same item to the host; an
                // empty list leaves the previously stored item in place.
                announcement = new NoticeHistoryItem(data.get(0));
                tv_announcement_text.setMaxLines(2);
                tv_announcement_text.setText(announcement.getDescription());
                tv_announcement_details.setText(presenter.getAnnouncementDate(announcement));
                if (announcement.getAttachments().size() > 0) {
                    ll_attachment_status.setVisibility(View.VISIBLE);
                } else {
                    ll_attachment_status.setVisibility(View.GONE);
                }
                ll_announcements_body.setVisibility(View.VISIBLE);
                tv_announcement_empty.setVisibility(View.GONE);
            } else {
                ll_announcements_body.setVisibility(View.GONE);
                tv_announcement_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The host activity must implement FragmentListener; any other context makes attach fail with
     * a runtime exception.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener)
            listener = (FragmentListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Turns the spinner on first, which makes isRefreshing false, so the role-specific fetch then
     * runs; this is the path used by bus events and onResume.
     */
    @Override
    public void refreshBatchData() {
        swipe_refresh_layout.setRefreshing(true);
        if (!isRefreshing()) {
            if (userType == AppConstants.UserType.TUTOR) {
                presenter.fetchBatchAsTutor(batch.getBatchCode());
            } else {
                presenter.fetchBatchAsStudent(batch.getBatchCode());
            }
        }
    }

    /**
     * Full redraw after a fetch. The presenter and field get the batch first because
     * bindBatchDetails and the click handlers read the field. The student count is set before
     * updateArchiveState, which chooses the button text from it.
     */
    @Override
    public void renderBatch(BatchList batch) {
        presenter.storeBatch(batch);
        setBatch(batch);
        showTimings(batch.getTimings());
        // Archive state lives in the host; updateArchiveState and the click handlers read it back
        // from there.
        listener.setArchived(batch.getIsArchive() == 1);
        // No present and no absent students means attendance was not marked today, so the link
        // offers to mark; otherwise it shows the presenter's summary and offers to update.
        if (batch.getPresentStudents() <= 0 && batch.getAbsentStudents() <= 0) {
            tv_attendance.setText("No attendance marked");
            tv_mark_review_attendance.setText("Mark");
        } else {
            tv_attendance.setText(presenter.getAttendanceSummary(batch.getPresentStudents(), batch.getAbsentStudents()));
            tv_mark_review_attendance.setText("Update");
        }
        if (presenter.isAddFacultyHidden()) {
            tv_add_faculty.setVisibility(View.GONE);
        }
        bindBatchDetails();
        showLiveStreamCard(batch.getLiveCard());
        showZoomLiveCard(batch.getZoomLiveCard());
        showAnnouncements(batch.getAnnouncements());
        showStudents(batch.getStudents(), batch.getCurrentStudentsCount());
        showFaculties(batch.getFaculties(), batch.getCurrentFacultiesCount());
        studentCount = batch.getCurrentStudentsCount();
        updateArchiveState();
        // Locale.ENGLISH keeps the digits Western regardless of device locale, e.g. "Students
        // (12)".
        tv_total_students.setText(String.format(Locale.ENGLISH, "Students (%d)", batch.getCurrentStudentsCount()));
        // Join requests get their own row only when the requested count is above zero; tapping it
        // opens the student list in requested mode.
        if (batch.getRequestedStudentsCount() > 0) {
            llJoinRequests.setVisibility(View.VISIBLE);
            tv_join_requests.setText(String.format(Locale.ENGLISH, "%d new join requests", batch.getRequestedStudentsCount()));
            tv_join_requests.setOnClickListener(this::onJoinRequestsClicked);
        } else {
            llJoinRequests.setVisibility(View.GONE);
        }
        layout_students.setOnClickListener(this::onStudentsClicked);


        // Sharing is offered only to tutors of an unarchived batch with a non-empty share message;
        // every other case hides the icon.
        if (batch.getIsArchive() == AppConstants.YesNo.YES.getValue()) {
            iv_share_whatsapp.setVisibility(View.GONE);

        }else if (presenter.isTutor() && !TextUtils.isEmpty(batch.getShareMessage())){
            iv_share_whatsapp.setVisibility(View.VISIBLE);
        }else {
            iv_share_whatsapp.setVisibility(View.GONE);
        }

    }

    /**
     * Used for students: removes the students, done button, attendance, faculty and share
     * sections.
     */
    public final void hideStudentViews() {
        ll_students.setVisibility(View.GONE);
        ll_btn_done.setVisibility(View.GONE);
        ll_attendance.setVisibility(View.GONE);
        ll_faculties.setVisibility(View.GONE);
        iv_share_whatsapp.setVisibility(View.GONE);
    }

    /**
     * A non-empty list gets a fresh adapter, and the host receives the days derived by the
     * presenter, with buttons off. Students then see one view-all link and tutors the other.
     */
    public void showTimings(ArrayList<Timing> timings) {
        if (timings != null && timings.size() > 0) {
            ll_batch_timings.setVisibility(View.VISIBLE);
            ll_batch_no_timings.setVisibility(View.GONE);
            BatchTimingAdapter batchTimingAdapter = new BatchTimingAdapter(getContext(), timings, 0, false);
            rv_batches.setAdapter(batchTimingAdapter);
            listener.setBatchTimings(presenter.getBatchDays(timings), false);
            if (!presenter.isTutor()) {
                tv_view_all_batch.setVisibility(View.VISIBLE);
                tv_view_all.setVisibility(View.GONE);
            } else {
                tv_view_all_batch.setVisibility(View.GONE);
                tv_view_all.setVisibility(View.VISIBLE);
            }
        } else {
            tv_view_all.setVisibility(View.GONE);
            if (presenter.isStudent() || presenter.isLimitedAccess()) {
                ll_batch_timings.setVisibility(View.GONE);
                ll_batch_no_timings.setVisibility(View.VISIBLE);
            }
            tv_view_all_batch.setVisibility(View.GONE);
            BatchTimingAdapter batchTimingAdapter = new BatchTimingAdapter(getContext(), new ArrayList<>(), 0, false);
            rv_batches.setAdapter(batchTimingAdapter);
        }
    }

    /**
     * Runs the deferred refresh once after returning from a live class or deeplink, then clears
     * the flag so later resumes do not refetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshBatchData();
            refreshOnResume = false;
        }
    }

    /**
     * This method is to bind batch details
     */
    public void bindBatchDetails() {
        ll_subjects.setVisibility(View.VISIBLE);
        ll_course.setVisibility(View.VISIBLE);

        // The name is trimmed, so leading or trailing spaces from the server do not show.
        tv_batch_name.setText(batch.getName().trim());

        // Subjects are shown as text in black. Tutors without subjects get an "Add Subjects"
        // prompt in the accent color that opens the editor when tapped, and students without
        // subjects lose the row.
        if (batch.getSubjects() != null && batch.getSubjects().size() > 0) {
            // The list is wrapped as a single element, so join returns the list's own text, e.g.
            // "[Math, Physics]", and stripping the brackets leaves "Math, Physics".
            tv_subject.setText(TextUtils.join(", ", Collections.singletonList(batch.getSubjects())).replace("[", "").replace("]", "").trim());

            ll_batch_timings.setVisibility(View.VISIBLE);
            ll_batch_no_timings.setVisibility(View.GONE);


            tv_subject.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
        } else if (presenter.isTutor()) {
            tv_subject.setText("Add Subjects");
            tv_subject.setTextColor(ContextCompat.getColor(requireContext(), R.color.progress_front));
            ll_batch_timings.setVisibility(View.VISIBLE);
            ll_batch_no_timings.setVisibility(View.GONE);
        } else {
            ll_subjects.setVisibility(View.GONE);
            ll_batch_timings.setVisibility(View.GONE);
            ll_batch_no_timings.setVisibility(View.VISIBLE);
        }
        // Course follows the same pattern: shown in black when set, an "Add Course" prompt for
        // tutors when empty, and the row is hidden for others.
        if (batch.getCourseName() != null && !batch.getCourseName().isEmpty()) {
            tv_class.setText(batch.getCourseName());
            tv_class.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
        } else if (presenter.isTutor()) {
            tv_class.setText("Add Course");
            tv_class.setTextColor(ContextCompat.getColor(requireContext(), R.color.progress_front));
        } else {
            ll_course.setVisibility(View.GONE);
        }

        tv_batch_code.setText(batch.getBatchCode());

        // The creation date is converted from the format given in the string resource to
        // day/month/year for display.
        tv_timings.setText(DateUtils2.convertDateFormat(batch.getCreatedDate(), getContext().getString(R.string.date_format_Z_gmt), "dd/MM/yyyy"));
        // For students this runs after renderBatch's own showTimings, so the timings passed in the
        // arguments replace the batch's timings on screen.
        if (userType == AppConstants.UserType.STUDENT) {
            showTimings(timings);
        }

        tv_class.setOnClickListener(this::onCourseNameClicked);
        tv_subject.setOnClickListener(this::onSubjectsClicked);
    }

    /**
     * Only acts as an edit shortcut when a tutor taps an empty course; a filled course ignores
     * taps.
     */
    private void onCourseNameClicked(View view) {
        if (presenter.isTutor() && TextUtils.isEmpty(batch.getCourseName())) {
            onEditBatchDetailsClicked();
        }
    }

    /**
     * Likewise opens the editor only when a tutor taps with no subjects; null and empty lists are
     * treated the same.
     */
    private void onSubjectsClicked(View view) {
        if (presenter.isTutor() && (batch.getSubjects() == null || batch.getSubjects().size() <= 0)) {
            onEditBatchDetailsClicked();
        }
    }

    private void onFacultiesClicked(View view) {
        listener.openFaculties();
    }

    /**
     * false asks the host for the full student list; the join requests row passes true for
     * requested students.
     */
    private void onStudentsClicked(View view) {
        listener.showStudentList(false);
    }

    private void onJoinRequestsClicked(View view) {
        listener.showStudentList(true);
    }

    /**
     * Draws the second live card from the same card model as the live stream card, but without
     * credit warnings or scheduled label switching. The no-students dialog is built on every call
     * and handed to both click paths, which show it only if it is not already showing.
     */
    public final void showZoomLiveCard(BatchList.LiveCard zoomLiveCard) {
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(requireContext(), 4, R.drawable.ic_delete_dialog, "No Students Added"
                , "There are no students in the batch. Please add students to go live", "ADD STUDENTS", new ConfirmationDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int source) {
                listener.openAddStudents();
            }

            @Override
            public void onNegativeClick(int source) {

            }
        }, true, "CANCEL", true);

        if (zoomLiveCard != null) {
            ll_zoom_live.setVisibility(View.VISIBLE);
            ImageView ivThumbnail = ll_zoom_live.findViewById(R.id.iv_thumbnail);
            TextView tvLiveText = ll_zoom_live.findViewById(R.id.tv_live_text);
            TextView tvGoLive = ll_zoom_live.findViewById(R.id.tv_go_live);
            TextView tvBottomText = ll_zoom_live.findViewById(R.id.tv_bottom_text);
            ImageView ivBottomText = ll_zoom_live.findViewById(R.id.iv_bottom_text);
            TextView tvCenter = ll_zoom_live.findViewById(R.id.tv_center);
            TextView tv_label = ll_zoom_live.findViewById(R.id.tv_label);
            LinearLayout llLabel = ll_zoom_live.findViewById(R.id.llLabel);
            LinearLayout llAction = ll_zoom_live.findViewById(R.id.ll_right_action);
            ImageView ivMenu = ll_zoom_live.findViewById(R.id.iv_dots);

            if (!TextUtils.isEmpty(zoomLiveCard.getImageUrl())) {
                ivThumbnail.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(ivThumbnail, zoomLiveCard.getImageUrl(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_go_live));
            } else {
                ivThumbnail.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(zoomLiveCard.getText())) {
                tvLiveText.setVisibility(View.VISIBLE);
                tvLiveText.setText(zoomLiveCard.getText());
            } else {
                tvLiveText.setVisibility(View.GONE);
            }
            // This menu visibility is overwritten further down, where edit, delete or start-new
            // flags decide the final state.
            if (zoomLiveCard.getCanEdit() == AppConstants.YesNo.YES.getValue()) {
                ivMenu.setVisibility(View.VISIBLE);
            } else {
                ivMenu.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(zoomLiveCard.getText2())) {
                tvCenter.setVisibility(View.VISIBLE);
                tvCenter.setText(zoomLiveCard.getText2());
            } else {
                tvCenter.setVisibility(View.GONE);
            }
            // The CTA listener is set only when a CTA exists, so onZoomCardCtaClicked can read the
            // CTA without a null check; with empty CTA text the button's visibility is left as it
            // was.
            if (zoomLiveCard.getCta() != null) {
                if (!TextUtils.isEmpty(zoomLiveCard.getCta().getText())) {
                    tvGoLive.setVisibility(View.VISIBLE);
                    tvGoLive.setText(zoomLiveCard.getCta().getText());
                }
                tvGoLive.setOnClickListener(view -> onZoomCardCtaClicked(zoomLiveCard, confirmationDialog, tvGoLive, view));
            } else {
                tvGoLive.setVisibility(View.GONE);
            }
            // A tap anywhere on the card goes through onLiveCardCtaClicked, which checks the CTA
            // and its deeplink for null itself.
            ll_zoom_live.setOnClickListener(view -> onLiveCardCtaClicked(zoomLiveCard, confirmationDialog, tvGoLive, view));
            if (zoomLiveCard.getEmblem() != null && !TextUtils.isEmpty(zoomLiveCard.getEmblem().getText())) {
                tvBottomText.setVisibility(View.VISIBLE);
                tvBottomText.setText(zoomLiveCard.getEmblem().getText());
                if (!TextUtils.isEmpty(zoomLiveCard.getEmblem().getIconUrl())) {
                    ivBottomText.setVisibility(View.VISIBLE);
                    ImageLoader.loadIcon(ivBottomText, zoomLiveCard.getEmblem().getIconUrl(), R.drawable.ic_clock_time_colorsecondarytext);
                } else {
                    ivBottomText.setVisibility(View.GONE);
                }
            } else {
                tvBottomText.setVisibility(View.GONE);
                ivBottomText.setVisibility(View.GONE);
            }
            // The second emblem sets a label with text color defaulting to white; a background
            // color that fails to parse is logged and the existing background stays.
            if (zoomLiveCard.getEmblem2() != null && !TextUtils.isEmpty(zoomLiveCard.getEmblem2().getText())) {
                llLabel.setVisibility(View.VISIBLE);
                tv_label.setText(zoomLiveCard.getEmblem2().getText());
                ImageLoader.applyTextColor(tv_label, zoomLiveCard.getEmblem2().getColor(), "#FFFFFF");
                try {
                    ImageLoader.applyBackgroundColor(llLabel.getBackground(), Color.parseColor(zoomLiveCard.getEmblem2().getBgColor()));
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            } else {
                llLabel.setVisibility(View.GONE);
            }
            // The right-side action area shows when the card is editable or has a second emblem
            // object at all, even if that emblem's text is empty.
            if (zoomLiveCard.getCanEdit() == AppConstants.YesNo.YES.getValue() || zoomLiveCard.getEmblem2() != null) {
                llAction.setVisibility(View.VISIBLE);
            } else {
                llAction.setVisibility(View.GONE);
            }
            if (zoomLiveCard.getCanEdit() == AppConstants.YesNo.YES.getValue() ||
                    zoomLiveCard.getCanDelete() == AppConstants.YesNo.YES.getValue() ||
                    zoomLiveCard.getCanStartnew() == AppConstants.YesNo.YES.getValue()) {
                ivMenu.setVisibility(View.VISIBLE);
            } else {
                ivMenu.setVisibility(View.GONE);
            }
            // Opens the edit, delete and start-new sheet for this card.
            ivMenu.setOnClickListener(view -> onLiveStreamMenuClicked(zoomLiveCard, view));
        } else {
            ll_zoom_live.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the main live card for tutors and students, including a credits warning, the CTA and a
     * possible timed label change. Pending label switches from an earlier render are cancelled
     * first so only the current card's schedule can fire.
     */
    public final void showLiveStreamCard(BatchList.LiveCard liveStreamCard) {
        liveLabelHandler.removeCallbacksAndMessages(null);
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(requireContext(), 4, R.drawable.ic_delete_dialog, "No Students Added"
                , "There are no students in the batch. Please add students to go live", "ADD STUDENTS", new ConfirmationDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int source) {
                listener.openAddStudents();
            }

            @Override
            public void onNegativeClick(int source) {

            }
        }, true, "CANCEL", true);
        if (liveStreamCard != null) {
            ll_live_stream.setVisibility(View.VISIBLE);
            ImageView ivThumbnail = ll_live_stream.findViewById(R.id.iv_thumbnail);
            TextView tvLiveText = ll_live_stream.findViewById(R.id.tv_live_text);
            TextView tvCreditsText = ll_live_stream.findViewById(R.id.tvCreditsWarning);
            TextView tvGoLive = ll_live_stream.findViewById(R.id.tv_go_live);
            TextView tvBottomText = ll_live_stream.findViewById(R.id.tv_bottom_text);
            ImageView ivBottomText = ll_live_stream.findViewById(R.id.iv_bottom_text);
            TextView tvCenter = ll_live_stream.findViewById(R.id.tv_center);
            TextView tv_label = ll_live_stream.findViewById(R.id.tv_label);
            LinearLayout llLabel = ll_live_stream.findViewById(R.id.llLabel);
            LinearLayout llAction = ll_live_stream.findViewById(R.id.ll_right_action);
            ImageView ivMenu = ll_live_stream.findViewById(R.id.iv_dots);
            if (!TextUtils.isEmpty(liveStreamCard.getImageUrl())) {
                ivThumbnail.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(ivThumbnail, liveStreamCard.getImageUrl(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_go_live));
            } else {
                ivThumbnail.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(liveStreamCard.getText())) {
                tvLiveText.setVisibility(View.VISIBLE);
                tvLiveText.setText(liveStreamCard.getText());
            } else {
                tvLiveText.setVisibility(View.GONE);
            }
            // The credits message shows its text, and when a recharge CTA has text it is appended
            // as an underlined accent-colored link to the CTA's deeplink. With no CTA and empty
            // text the warning is hidden.
            CreditsExhaustedMessage message = liveStreamCard.getCreditsExhaustedMessage();
            if (message != null) {
                tvCreditsText.setVisibility(View.VISIBLE);
                String text = "";
                SpannableString ss = null;
                CTAModel cta;
                if (message.getText() != null) {
                    text = message.getText();
                }

                if (message.getRechargeCta() != null) {
                    cta = message.getRechargeCta();
                    String ctaText = cta.getText();
                    if (ctaText != null && !TextUtils.isEmpty(ctaText)) {
                        // The link follows the message after one space; an empty or null CTA text
                        // leaves ss null and only the message is shown.
                        ss = new SpannableString(text + " " + ctaText);
                    }
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(true);
                            ds.setColor(getContext().getResources().getColor(R.color.colorAccent));
                        }

                        @Override
                        public void onClick(View widget) {
                            if (message.getRechargeCta().getDeeplink() != null) {
                                DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), message.getRechargeCta().getDeeplink(), null);
                            }

                        }
                    };
                    if (ss != null) {
                        // The span starts after the message and the space. With a message "Credits
                        // low" of length 11 and a CTA "Recharge" of length 8, the text is "Credits
                        // low Recharge" and the span covers 12 to 20, just the CTA word.
                        ss.setSpan(clickableSpan, text.length() + 1, text.length() + 1 + ctaText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvCreditsText.setText(ss);
                        // LinkMovementMethod is what makes the span respond to taps; a transparent
                        // highlight avoids a colored flash on press.
                        tvCreditsText.setMovementMethod(LinkMovementMethod.getInstance());
                        tvCreditsText.setHighlightColor(Color.TRANSPARENT);
                    } else {
                        tvCreditsText.setText(text);
                    }
                } else if (!TextUtils.isEmpty(text)) {
                    tvCreditsText.setText(text);
                } else {
                    tvCreditsText.setVisibility(View.GONE);
                }
            } else {
                tvCreditsText.setVisibility(View.GONE);
            }
            if (liveStreamCard.getCanEdit() == AppConstants.YesNo.YES.getValue()) {
                ivMenu.setVisibility(View.VISIBLE);
            } else {
                ivMenu.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(liveStreamCard.getText2())) {
                tvCenter.setVisibility(View.VISIBLE);
                tvCenter.setText(liveStreamCard.getText2());
            } else {
                tvCenter.setVisibility(View.GONE);
            }
            if (liveStreamCard.getCta() != null) {
                if (!TextUtils.isEmpty(liveStreamCard.getCta().getText())) {
                    tvGoLive.setVisibility(View.VISIBLE);
                    tvGoLive.setText(liveStreamCard.getCta().getText());
                    if (liveStreamCard.getCta().getDeeplink() != null) {
                        // For scheduled sessions, the deeplink's first parameter is parsed as
                        // epoch milliseconds. The label switch is posted for the time left, e.g. a
                        // start 60000 ms from now switches labels after one minute; a start
                        // already passed is clamped to 1 ms, so the switch happens almost at once.
                        // A non-numeric parameter throws, is logged, and no switch is posted.
                        if (liveStreamCard.getCta().getDeeplink().getScreen().equals("AGORA_SCHEDULED")) {
                            try {
                                Long currentTime = Calendar.getInstance().getTimeInMillis();
                                Long delta = Long.valueOf(liveStreamCard.getCta().getDeeplink().getParamOne()) - currentTime;
                                if (delta < 0) delta = Long.valueOf(1);
                                // Switch the labels once the scheduled start time is reached
                                liveLabelHandler.postDelayed(() -> {
                                    showGoLiveLabel(tvGoLive, tvLiveText);
                                }, delta);

                            } catch (Exception e) {
                                ErrorLogger.logError(e);
                            }
                        }
                    }
                }
                // The CTA button and the whole card use different handlers: this one tracks tutor
                // go-live taps and marks existing sessions before navigating.
                tvGoLive.setOnClickListener(view -> onLiveStreamCtaClicked(liveStreamCard, confirmationDialog, view));
            } else {
                tvGoLive.setVisibility(View.GONE);
            }
            ll_live_stream.setOnClickListener(view -> onLiveStreamCardClicked(liveStreamCard, confirmationDialog, view));
            if (liveStreamCard.getEmblem() != null && !TextUtils.isEmpty(liveStreamCard.getEmblem().getText())) {
                tvBottomText.setVisibility(View.VISIBLE);
                tvBottomText.setText(liveStreamCard.getEmblem().getText());
                if (!TextUtils.isEmpty(liveStreamCard.getEmblem().getIconUrl())) {
                    ivBottomText.setVisibility(View.VISIBLE);
                    ImageLoader.loadIcon(ivBottomText, liveStreamCard.getEmblem().getIconUrl(), R.drawable.ic_clock_time_colorsecondarytext);
                } else {
                    ivBottomText.setVisibility(View.GONE);
                }
            } else {
                tvBottomText.setVisibility(View.GONE);
                ivBottomText.setVisibility(View.GONE);
            }
            if (liveStreamCard.getEmblem2() != null && !TextUtils.isEmpty(liveStreamCard.getEmblem2().getText())) {
                llLabel.setVisibility(View.VISIBLE);
                tv_label.setText(liveStreamCard.getEmblem2().getText());
                ImageLoader.applyTextColor(tv_label, liveStreamCard.getEmblem2().getColor(), "#FFFFFF");
                try {
                    ImageLoader.applyBackgroundColor(llLabel.getBackground(), Color.parseColor(liveStreamCard.getEmblem2().getBgColor()));
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            } else {
                llLabel.setVisibility(View.GONE);
            }
            if (liveStreamCard.getCanEdit() == AppConstants.YesNo.YES.getValue() || liveStreamCard.getEmblem2() != null) {
                llAction.setVisibility(View.VISIBLE);
            } else {
                llAction.setVisibility(View.GONE);
            }
            if (liveStreamCard.getCanEdit() == AppConstants.YesNo.YES.getValue() ||
                    liveStreamCard.getCanDelete() == AppConstants.YesNo.YES.getValue() ||
                    liveStreamCard.getCanStartnew() == AppConstants.YesNo.YES.getValue()) {
                ivMenu.setVisibility(View.VISIBLE);
            } else {
                ivMenu.setVisibility(View.GONE);
            }
            // Same option sheet as the second live card, reached through a separate handler.
            ivMenu.setOnClickListener(view -> onLiveStreamOptionsClicked(liveStreamCard, view));
        } else {
            ll_live_stream.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only from updateLiveCards. A null summary hides the challenge section. A summary
     * without a card shows just the title and leaves the card views as they were; a card fills
     * rank and points with default icons, the CTA text colored with a blue fallback, and an
     * optional footer row.
     */
    public final void showScoreboard(ScoreBoardSummary scoreBoardSummary) {

        if (scoreBoardSummary != null) {
            tv_challenges.setVisibility(View.VISIBLE);
            ll_challenges.setVisibility(View.VISIBLE);
            tv_challenges.setText(scoreBoardSummary.getTitle());

            ScoreBoardCard scoreboardCard = scoreBoardSummary.getScoreboardCard();
            if (scoreboardCard != null) {

                ImageLoader.loadImage(ivRank, scoreboardCard.getInfo().getIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_rank));
                tvRank.setText(scoreboardCard.getInfo().getSubHeading());
                textRank.setText(scoreboardCard.getInfo().getHeading());
                ImageLoader.loadImage(ivPoints, scoreboardCard.getInfo2().getIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_price_cut));
                tvPoints.setText(scoreboardCard.getInfo2().getSubHeading());
                textPoints.setText(scoreboardCard.getInfo2().getHeading());
                ImageLoader.loadBackgroundImage(rlBackgroundImage, scoreboardCard.getBackgroundUrl());

                tvScoreboard.setText(scoreboardCard.getCta().getText());
                ImageLoader.applyTextColor(tvScoreboard, scoreboardCard.getCta().getTextColor(), "#009AE0");
                tvScoreboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both clicks go through trackBatchAction with the screen name field, then
                        // open the deeplink only when one is present.
                        trackBatchAction(OverviewFragment.this, "Scoreboard click", batch, true);

                        if (scoreboardCard.getCta().getDeeplink() != null) {
                            DeeplinkModel model = scoreboardCard.getCta().getDeeplink();
                            DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), model, null);
                        }
                    }
                });

                // No footer hides the win-points row; otherwise its icons, text with a black
                // fallback color, and deeplink come from the footer.
                if (scoreboardCard.getFooter() != null) {
                    rlWinPoints.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(ivBottomPoints, scoreboardCard.getFooter().getLeftIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_win_points));
                    ImageLoader.loadImage(ivNext, scoreboardCard.getFooter().getRightIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black));
                    tvWinPoints.setText(scoreboardCard.getFooter().getText());
                    ImageLoader.applyTextColor(tvWinPoints, scoreboardCard.getFooter().getTextColor(), "#000000");
                    rlWinPoints.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackBatchAction(OverviewFragment.this, "View all challenges click", batch, true);

                            if (scoreboardCard.getFooter().getDeeplink() != null) {
                                DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), scoreboardCard.getFooter().getDeeplink(), null);
                            }
                        }
                    });
                } else {
                    rlWinPoints.setVisibility(View.GONE);
                }
            }
        } else {
            tv_challenges.setVisibility(View.GONE);
            ll_challenges.setVisibility(View.GONE);
        }
    }

    /**
     * Static entry point used from anonymous listeners, which pass the fragment in explicitly; it
     * just forwards to trackBatchEvent.
     */
    public static void trackBatchAction(OverviewFragment fragment, String eventName, BatchList batch, boolean isScreen) {
        fragment.trackBatchEvent(eventName, batch, isScreen);
    }

    /**
     * Builds the shared batch payload with the event name under ACTION, adding the screen name
     * only when asked. Any exception, including from a missing context, is logged instead of
     * breaking the tap that triggered it.
     */
    public final void trackBatchEvent(String eventName, BatchList batch, boolean isScreenNeeded) {
        try {
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("ACTION", eventName);
            payload.put("batchId", batch.getBatchId());
            payload.put("batchCode", batch.getBatchCode());
            payload.put("batchName", batch.getName());
            payload.put("batchCategory", batch.getCategoryName());
            payload.put("batchSubject", batch.getSubjectName());
            payload.put("batchCourse", batch.getCourseName());
            if (isScreenNeeded) {
                payload.put("Screen name", "Batch_overview");
            }
            EventTracker.INSTANCE.trackEvent(payload, requireContext());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * A partial redraw: only the stored batch, announcements, both live cards and the scoreboard
     * change, while details, attendance, students and archive state keep their last render.
     */
    @Override
    public void updateLiveCards(BatchList batchList) {
        presenter.storeBatch(batchList);
        showAnnouncements(batchList.getAnnouncements());
        showLiveStreamCard(batchList.getLiveCard());
        showZoomLiveCard(batchList.getZoomLiveCard());
        showScoreboard(batchList.getScoreboardSummary());
    }

    /**
     * Students, or tutors with at least one student, can proceed. Eligible cards follow their CTA
     * deeplink through handleCta, ineligible ones show the buy prompt, and a card without a CTA
     * does nothing. Tutors with no students get the add-students dialog if they may manage
     * students, or an access error otherwise.
     */
    private void onLiveStreamCardClicked(BatchList.LiveCard liveStreamCard, ConfirmationDialog confirmationDialog, View view) {
        if (presenter.isStudent() || studentCount > 0) {
            if (liveStreamCard.getCta() != null) {
                if (liveStreamCard.getIsLiveClassEligible() == 1) {
                    if (liveStreamCard.getCta().getDeeplink() != null) {
                        handleCta(liveStreamCard.getCta());
                    }
                } else {
                    showBuyPrompt(liveStreamCard);
                }
            }
        } else {
            if (hasStudentManagementPermission()) {
                if (!confirmationDialog.isShowing()) {
                    confirmationDialog.show();
                }
            } else {
                showMessageRes(R.string.faculty_access_error);
            }
        }
    }

    /**
     * A credits-exhausted prompt on the CTA is shown as a dialog first, with empty strings for
     * missing title, message or button text, and the deeplink opens only on confirm. Without a
     * prompt the deeplink opens at once. Either way refreshOnResume is set so the batch refetches
     * on return.
     */
    public final void handleCta(CTAModel cta) {
        CreditsExhaustedPrompt prompt = cta.getCreditsExhaustedPrompt();
        if (prompt != null) {
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(requireContext(), 0, R.drawable.ic_live_session_warning, prompt.getTitle() != null ? prompt.getTitle() : "",
                    prompt.getMessage() != null ? prompt.getMessage() : "",
                    prompt.getButtonText() != null ? prompt.getButtonText() : "",
                    new ConfirmationDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(int source) {
                            refreshOnResume = true;
                            DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), cta.getDeeplink(), null);
                        }

                        @Override
                        public void onNegativeClick(int source) {

                        }
                    }, false, "", true);
            confirmationDialog.show();
        } else {
            refreshOnResume = true;
            DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), cta.getDeeplink(), null);
        }
    }

    private void onLiveStreamMenuClicked(BatchList.LiveCard liveStreamCard, View view) {
        showLiveClassOptions(liveStreamCard);
    }

    private void onLiveStreamOptionsClicked(BatchList.LiveCard liveStreamCard, View view) {
        showLiveClassOptions(liveStreamCard);
    }

    /**
     * Builds a three-option sheet. Each option is made visible only when its flag equals YES, and
     * nothing is hidden here, so otherwise the layout's own visibility applies. Edit opens the
     * existing session, delete asks for confirmation, and start-new opens a new class for this
     * batch.
     */
    public final void showLiveClassOptions(BatchList.LiveCard item) {
        BottomSheetDialog chatBottomSheetDialog = new BottomSheetDialog(requireContext());
        View bottomSheetView = getActivity().getLayoutInflater().inflate(R.layout.layout_bottomsheet_chats_new, null);
        TextView tv_edit = (TextView) bottomSheetView.findViewById(R.id.tv_option_1);
        TextView tv_delete = (TextView) bottomSheetView.findViewById(R.id.tv_option_2);
        TextView tv_start = (TextView) bottomSheetView.findViewById(R.id.tv_option_3);
        TextView cancel = (TextView) bottomSheetView.findViewById(R.id.tv_cancel);
        tv_edit.setText("Edit Live Class");
        tv_delete.setText("Delete Live Class");
        tv_start.setText("Start New Live Class");
        tv_edit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_pencil_grey, 0, 0, 0);
        tv_delete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new2, 0, 0, 0);
        tv_start.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_go_live_bottom_sheet, 0, 0, 0);

        if (item.getCanEdit() == AppConstants.YesNo.YES.getValue()) {
            tv_edit.setVisibility(View.VISIBLE);
        }
        if (item.getCanDelete() == AppConstants.YesNo.YES.getValue()) {
            tv_delete.setVisibility(View.VISIBLE);
        }
        if (item.getCanStartnew() == AppConstants.YesNo.YES.getValue()) {
            tv_start.setVisibility(View.VISIBLE);
        }
        tv_edit.setOnClickListener(view -> onStartAgoraClicked(chatBottomSheetDialog, item, view));
        tv_delete.setOnClickListener(view -> confirmCancelLiveSession(chatBottomSheetDialog, item, view));
        tv_start.setOnClickListener(view -> onStartNewLiveClass(chatBottomSheetDialog, item, view));
        cancel.setOnClickListener(view -> chatBottomSheetDialog.dismiss());
        chatBottomSheetDialog.setContentView(bottomSheetView);
        chatBottomSheetDialog.show();
    }

    /**
     * Starts a new live class for this batch by entity type and batch id. Whether the session is
     * of the Agora kind comes from the card's flag being 1, and the refresh is deferred to
     * onResume.
     */
    private void onStartNewLiveClass(BottomSheetDialog chatBottomSheetDialog, BatchList.LiveCard item, View view) {
        chatBottomSheetDialog.dismiss();
        refreshOnResume = true;
        startActivity(AgoraLiveClassesActivity.Companion.createIntent(requireContext(), String.valueOf(AppConstants.EntityType.BATCH.getValue()), String.valueOf(batch.getBatchId()), item.getIsAgora() == 1));
    }

    /**
     * The sheet is dismissed before the confirmation appears; only a positive answer asks the
     * presenter to cancel the session by its id.
     */
    private void confirmCancelLiveSession(BottomSheetDialog chatBottomSheetDialog, BatchList.LiveCard item, View view) {
        chatBottomSheetDialog.dismiss();
        new ConfirmationDialog(requireContext(), 3, R.drawable.ic_delete_dialog, "Remove Confirmation", "Are you sure you want to cancel this live session?", "YES,REMOVE", new ConfirmationDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int source) {
                presenter.cancelLiveSession(item.getLiveSessionId(), item.getIsAgora() == 1);
            }

            @Override
            public void onNegativeClick(int source) {

            }
        }, true, "CANCEL", true).show();
    }

    /**
     * Despite its name this is the edit action, which opens the card's existing session by id and
     * defers a refresh to onResume.
     */
    private void onStartAgoraClicked(BottomSheetDialog chatBottomSheetDialog, BatchList.LiveCard item, View view) {
        chatBottomSheetDialog.dismiss();
        refreshOnResume = true;
        startActivity(AgoraLiveClassesActivity.Companion.createSessionIntent(requireContext(), String.valueOf(item.getLiveSessionId()), item.getIsAgora() == 1));
    }

    /**
     * Run by the scheduled handler at start time: students see a join prompt and tutors a go-live
     * prompt. For any other role both views are made visible with their text unchanged.
     */
    private void showGoLiveLabel(TextView tvGoLive, TextView tvSecondRight) {
        tvGoLive.setVisibility(View.VISIBLE);
        tvSecondRight.setVisibility(View.VISIBLE);
        if (presenter.isStudent()) {
            tvGoLive.setText("JOIN NOW");
            tvSecondRight.setText("Click on Join Now to join the Live class");
        } else if (presenter.isTutor()) {
            tvGoLive.setText("GO LIVE");
            tvSecondRight.setText("Click on Go Live to start your online class");
        }
    }

    /**
     * Handles taps on the whole second live card with the same student or student-count gate as
     * the other cards, but without eligibility or credit checks. The CTA text, if any, is then
     * tracked as the event name whether or not navigation happened.
     */
    private void onLiveCardCtaClicked(BatchList.LiveCard zoomLiveCard, ConfirmationDialog confirmationDialog, TextView tvGoLive, View view) {
        if (presenter.isStudent() || studentCount > 0) {
            if (zoomLiveCard.getCta() != null && zoomLiveCard.getCta().getDeeplink() != null) {
                refreshOnResume = true;
                DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), zoomLiveCard.getCta().getDeeplink(), null);
            }

        } else {
            if (hasStudentManagementPermission()) {
                if (!confirmationDialog.isShowing()) {
                    confirmationDialog.show();
                }
            } else {
                showMessageRes(R.string.faculty_access_error);
            }
        }
        if (!TextUtils.isEmpty(tvGoLive.getText())) {
            trackBatchEvent(tvGoLive.getText().toString(), batch, false);
        }
    }

    /**
     * Like the card tap above but reached only from the CTA button, which exists only when a CTA
     * is set. A tutor with no students who lacks permission gets a toast rather than the access
     * error.
     */
    private void onZoomCardCtaClicked(BatchList.LiveCard zoomLiveCard, ConfirmationDialog confirmationDialog, TextView tvGoLive, View view) {
        if (presenter.isStudent() || studentCount > 0) {
            if (zoomLiveCard.getCta().getDeeplink() != null) {
                refreshOnResume = true;
                DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), zoomLiveCard.getCta().getDeeplink(), null);
            }

        } else {
            if (hasStudentManagementPermission()) {
                if (!confirmationDialog.isShowing()) {
                    confirmationDialog.show();
                }
            } else {
                showToast("Please Add students to batch first");
            }
        }
        if (!TextUtils.isEmpty(tvGoLive.getText())) {
            trackBatchEvent(tvGoLive.getText().toString(), batch, false);
        }
    }

    /**
     * Tutors are always tracked as a go-live click, even if the tap is then blocked. Eligible
     * cards go through handleCta, ineligible ones show the buy prompt, and tutors with no students
     * get the add-students dialog or a toast.
     */
    private void onLiveStreamCtaClicked(BatchList.LiveCard liveStreamCard, ConfirmationDialog confirmationDialog, View view) {

        if (presenter.isTutor()) {
            trackGoLiveEvent("Go Live Overview Click", batch);
        }
        if (presenter.isStudent() || studentCount > 0) {
            if (liveStreamCard.getIsLiveClassEligible() == 1) {
                if (liveStreamCard.getCta().getDeeplink() != null) {
                    // For an existing session, the flag's value is written into the deeplink's
                    // third parameter before navigating; this changes the card's own deeplink
                    // object, so it persists until the next render.
                    if (liveStreamCard.getCta().isExistingSession() == AppConstants.YesNo.YES.getValue()) {
                        liveStreamCard.getCta().getDeeplink().setParamThree(String.valueOf(liveStreamCard.getCta().isExistingSession()));
                    }
                    handleCta(liveStreamCard.getCta());
                }
            } else {
                showBuyPrompt(liveStreamCard);
            }

        } else {
            if (hasStudentManagementPermission()) {
                if (!confirmationDialog.isShowing()) {
                    confirmationDialog.show();
                }
            } else {
                showToast("Please Add students to batch first");
            }
        }
    }

    /**
     * Explains why live classes are not available using the card's eligibility text. A recharge
     * flag of 1 offers "Recharge Now" with a "Do it Later" option; any other value shows only an
     * OK button that just closes the sheet.
     */
    public final void showBuyPrompt(BatchList.LiveCard item) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext());
        final View view = this.getLayoutInflater().inflate(R.layout.layout_bottom_sheet_video_course_buy, null);
        Button purchaseBtn = view.findViewById(R.id.btn_purchase);
        TextView backButton = view.findViewById(R.id.btn_go_back);
        TextView title = view.findViewById(R.id.title_tv);
        TextView description = view.findViewById(R.id.description_tv);

        title.setText("Live Classes");
        description.setText(item.getEligibilityText());
        if (item.getShowRechargeButton() == 1) {
            purchaseBtn.setText("Recharge Now");
            backButton.setText("Do it Later");
            backButton.setVisibility(View.VISIBLE);
            purchaseBtn.setVisibility(View.VISIBLE);
        } else {
            purchaseBtn.setText("OK");
            backButton.setVisibility(View.GONE);
            purchaseBtn.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(view13 -> bottomSheetDialog.dismiss());
        purchaseBtn.setOnClickListener(view14 -> onRechargeClicked(item, bottomSheetDialog, view14));
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Only the recharge variant opens the recharge screen, with the live flag set; the sheet is
     * dismissed in both cases.
     */
    private void onRechargeClicked(BatchList.LiveCard item, BottomSheetDialog bottomSheetDialog, View view) {
        if (item.getShowRechargeButton() == 1) {
            Intent intent = new Intent(requireContext(), SmsRechargeActivity.class);
            intent.putExtra("live", true);
            startActivity(intent);
        }
        bottomSheetDialog.dismiss();
    }

    /**
     * Contract the host activity must implement, checked in onAttach; the fragment reads archive
     * state and user permission from it and hands it every navigation request.
     */
    public interface FragmentListener {
        void onFragmentReady2();

        /**
         * Called by renderBatch with true when the batch's archive value is 1; isArchived is
         * expected to return what was last set here.
         */
        void setArchived(Boolean isArchive);

        /**
         * Receives the days derived from the current timings; this fragment always passes false
         * for the buttons flag.
         */
        void setBatchTimings(ArrayList<Day> days, boolean showButtons);

        void openTimings();

        void openAttendance();

        void openAddStudents();

        /**
         * Gates announcements, adding students or faculty, attendance and the unarchive flow; a
         * false value makes those taps do nothing without a message.
         */
        boolean isUserAllowed();

        /**
         * The first argument is a flow code that differs between the plain edit entry and the
         * missing-subjects prompt; the second is always false from this fragment.
         */
        void openBatchDetailsEdit(int batchEditFlow, boolean isScrollSubjects);

        Boolean isArchived();

        void openAnnouncements();

        /**
         * true shows pending join requests, false the full student list.
         */
        void showStudentList(boolean showRequested);

        void openFaculties();

        void openAnnouncement(NoticeHistoryItem announcement);
    }
}
