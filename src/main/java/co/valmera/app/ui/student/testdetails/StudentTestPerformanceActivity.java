/*
 * Shows a student's result for one test in one batch. It fills a header, a first-attempt and a
 * last-attempt score card in either an "ongoing" or a "done" layout, optional per-section
 * breakdowns, peer-challenge cards and a shareable score card. onCreate reads the test and batch
 * models from the intent, injects the presenter, binds the views, fills the header from the test
 * model and asks the presenter for stats; showStats then renders everything else from one
 * StudentTestStatsv2. A reattempt goes from startTest through presenter.fetchTestLink to
 * onTestLinkReceived, which opens a test screen and closes this one. Returning from the peer
 * challenge screen fetches the stats again, so showStats can run more than once over the same
 * views.
 */
package co.valmera.app.ui.student.testdetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.TemplateData;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.kic.R;

import app.core.main.data.DataManager;
import app.core.main.utils.AnalyticsManager;
import shared.app.core.data.analytics.EventTracker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.common.utils.ViewUtils;
import common.app.core.ui.tests.sections.SectionsAdapter;
import common.app.lib.ui.student.testdetails.performance.StudentTestPerformancePresenter;
import common.app.lib.ui.student.testdetails.performance.StudentTestPerformanceView;
import co.valmera.app.utils.AppConstants.OnlineTestType;
import co.valmera.app.utils.AppConstants.TestType;
import co.valmera.app.utils.AppConstants.YesNo;
import co.valmera.app.utils.DateUtils2;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import core.app.shared.utils.ShareHelper;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Serves as the presenter's view and as the click listener for section rows in every
 * SectionsAdapter it creates. The four attempt cards reuse the same child ids, so their inner
 * views are looked up by hand in bindAttemptViews rather than bound by ButterKnife.
 */
public class StudentTestPerformanceActivity extends BaseActivity implements StudentTestPerformanceView, SectionsAdapter.SectionClickListener {

    /**
     * Four included attempt cards: first and last attempt, each in a done and an ongoing variant.
     * showStats toggles each one by whether its attempt is present in the response.
     */
    @BindView(R.id.cv_first_attempt_done)
    public View cv_first_attempt_done;

    @BindView(R.id.cv_last_attempt_done)
    public View cv_last_attempt_done;

    @BindView(R.id.cv_first_attempt_ongoing)
    public View cv_first_attempt_ongoing;

    @BindView(R.id.cv_last_attempt_ongoing)
    public View cv_last_attempt_ongoing;

    /**
     * Section breakdown card and list for each of the four attempt cards. A card is shown only
     * when its attempt carries a non-empty sections list.
     */
    @BindView(R.id.cv_sections_done_first_attempt)
    public View cv_sections_done_first_attempt;


    @BindView(R.id.rv_sections_done_first_attempt)
    public RecyclerView rv_sections_done_first_attempt;

    @BindView(R.id.cv_sections_done_last_attempt)
    public View cv_sections_done_last_attempt;


    @BindView(R.id.rv_sections_done_last_attempt)
    public RecyclerView rv_sections_done_last_attempt;

    @BindView(R.id.cv_sections_ongoing_first_attempt)
    public View cv_sections_ongoing_first_attempt;


    @BindView(R.id.rv_sections_ongoing_first_attempt)
    public RecyclerView rv_sections_ongoing_first_attempt;

    @BindView(R.id.cv_sections_ongoing_last_attempt)
    public View cv_sections_ongoing_last_attempt;


    @BindView(R.id.rv_sections_ongoing_last_attempt)
    public RecyclerView rv_sections_ongoing_last_attempt;

    /**
     * Containers of the two layouts; showStats always makes exactly one of them visible and
     * removes the other.
     */
    @BindView(R.id.ll_done_test)
    public LinearLayout ll_done_test;

    @BindView(R.id.ll_ongoing_test)
    public LinearLayout ll_ongoing_test;

    @BindView(R.id.tv_test_name)
    public TextView tv_test_name;

    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;

    @BindView(R.id.tv_test_date)
    public TextView tv_test_date;

    @BindView(R.id.tv_test_time)
    public TextView tv_test_time;

    /**
     * Type badges in the header; bindTestInfo makes each visible only when the test type equals
     * that badge's type value.
     */
    @BindView(R.id.ll_online_label)
    public LinearLayout ll_online_label;

    @BindView(R.id.ll_offline_label)
    public LinearLayout ll_offline_label;

    @BindView(R.id.ll_practice_label)
    public LinearLayout ll_practice_label;

    /**
     * Children of cv_first_attempt_done, filled in bindAttemptViews. Until that runs they hold
     * null, so bindTestInfo and showStats must run after it.
     */
    public TextView firstDoneMarks;
    public TextView firstDoneRank;
    public TextView firstDoneMaxMarks;
    public TextView firstDoneHighestMarks;
    public TextView firstDoneHighestMaxMarks;
    public TextView firstDoneTimeTaken;
    public TextView firstDoneAvgTime;
    public TextView firstDoneGrade;
    public TextView firstDoneAvgGrade;
    public Button firstDoneSolutionButton;
    public LinearLayout firstDoneRankLayout;
    public RelativeLayout firstDoneTimeLayout;

    /**
     * Children of cv_first_attempt_ongoing, which uses the *_ongoing ids instead of the ids of the
     * done cards.
     */
    public TextView firstOngoingMarks;
    public TextView firstOngoingMaxMarks;
    public TextView firstOngoingTimeTaken;
    public TextView firstOngoingGrade;
    public Button firstOngoingSolutionButton;

    /**
     * Children of cv_last_attempt_ongoing, looked up with the same ids as the first ongoing card
     * but under a different parent.
     */
    public TextView lastOngoingMarks;
    public TextView lastOngoingMaxMarks;
    public TextView lastOngoingTimeTaken;
    public TextView lastOngoingGrade;
    public Button lastOngoingSolutionButton;

    /**
     * Children of cv_last_attempt_done; only this card has the projected rank and its label, which
     * showStats fills when both attempts are ranked.
     */
    public TextView lastDoneMarks;
    public TextView lastDoneRank;
    public TextView lastDoneProjectedRank;
    public TextView lastDoneRankLabel;
    public TextView lastDoneTimeTaken;
    public TextView lastDoneGrade;
    public TextView lastDoneAvgGrade;
    public LinearLayout lastDoneRankLayout;
    public TextView lastDoneMaxMarks;
    public Button lastDoneSolutionButton;

    /**
     * Headings above the attempt cards. The done pair and the ongoing pair are shown only when a
     * last attempt exists, and never both pairs at once.
     */
    @BindView(R.id.tv_label_result)
    public TextView tv_label_result;

    @BindView(R.id.tv_label_last_done)
    public TextView tv_label_last_done;

    @BindView(R.id.tv_label_first_done)
    public TextView tv_label_first_done;

    @BindView(R.id.tv_label_first_ongoing)
    public TextView tv_label_first_ongoing;

    @BindView(R.id.tv_label_last_ongoing)
    public TextView tv_label_last_ongoing;

    /**
     * Attempts-left row and reattempt button, used only by the ongoing layout; the done layout
     * hides the row and leaves the button INVISIBLE.
     */
    @BindView(R.id.ll_attempts_left)
    public LinearLayout llAttemptsLeft;

    @BindView(R.id.btn_reattempt_test)
    public Button btnReattemptTest;

    @BindView(R.id.tv_reattempts_left)
    public TextView tvReattemptsLeft;

    /**
     * Challenge and scoreboard views, all filled by bindChallengeCards from the three optional
     * cards in the stats response.
     */
    @BindView(R.id.tv_challenges)
    public TextView tv_challenges;

    @BindView(R.id.ll_challenges_card)
    public CardView ll_challenges_card;

    @BindView(R.id.tv_button_points_text)
    public TextView tvButtonPointsText;

    @BindView(R.id.rl_button_text)
    public RelativeLayout rl_button_text;

    @BindView(R.id.rl_win_points)
    public RelativeLayout rlWinPoints;

    @BindView(R.id.ll_rank)
    public LinearLayout llRank;

    @BindView(R.id.ll_points)
    public LinearLayout llPoints;

    /**
     * Background of the promotional scoreboard layout, loaded from the scoreboard card's
     * background URL when neither info block is present.
     */
    @BindView(R.id.rl_background_image)
    public RelativeLayout rlBackgroundImage;

    @BindView(R.id.button_container)
    public RelativeLayout button_container;

    @BindView(R.id.button)
    public Button button;

    @BindView(R.id.tv_win_points)
    public TextView tvWinPoints;

    @BindView(R.id.tv_scoreboard)
    public TextView tvScoreboard;

    @BindView(R.id.tv_how)
    public TextView tvHow;

    @BindView(R.id.tv_miss_out)
    public TextView tvMissingOut;

    @BindView(R.id.tv_rank)
    public TextView tvRank;

    @BindView(R.id.tv_points)
    public TextView tvPoints;

    @BindView(R.id.text_rank)
    public TextView textRank;

    @BindView(R.id.text_points)
    public TextView textPoints;

    @BindView(R.id.iv_bottom_points)
    public ImageView ivBottomPoints;

    @BindView(R.id.iv_next)
    public ImageView ivNext;

    @BindView(R.id.iv_rank)
    public ImageView ivRank;

    @BindView(R.id.iv_points)
    public ImageView ivPoints;

    @BindView(R.id.iv_win_points)
    public ImageView ivWinPoints;


    /**
     * Injected DataManager. Its only use here is getHash(), whose value replaces the {hash}
     * placeholder in the challenge deeplink.
     */
    @Inject
    public DataManager hashProvider;
    /**
     * Presenter that loads stats and test links and formats times. It is attached to this view in
     * injectDependencies, before any fetch is made.
     */
    @Inject
    public StudentTestPerformancePresenter<StudentTestPerformanceView> presenter;

    /**
     * Set from the intent extras in onCreate. When either extra is missing, onCreate returns
     * before anything reads them.
     */
    public TestBaseModel testModel;
    public BatchBaseModel batchModel;

    /**
     * Intent key for the boolean that asks for the ongoing layout. When the extra is absent,
     * isOngoing stays false and the done layout is used.
     */
    public static String EXTRA_IS_ONGOING = "PARAM_IS_ONGOING";

    //Share whatsapp
    @BindView(R.id.ll_share_whatsAppButton)
    public LinearLayout llShareWhatsAppButton;

    /**
     * Share card views. showStats fills them from AppSharingData, and shareScoreCard renders
     * cvShareContent into a bitmap.
     */
    @BindView(R.id.cl_share_whatsapp)
    public ConstraintLayout clShareWhatsapp;

    @BindView(R.id.cv_share_content)
    public CardView cvShareContent;

    @BindView(R.id.tv_org_name)
    public TextView tvOrgName;

    @BindView(R.id.tv_footer_subtitle)
    public TextView tvFooterSubtitle;

    @BindView(R.id.bg_image)
    public ImageView bgImage;

    @BindView(R.id.iv_logo)
    public ImageView ivLogo;

    @BindView(R.id.tv_title1)
    public TextView tvTitle1;

    @BindView(R.id.tv_title2)
    public TextView tvTitle2;

    @BindView(R.id.tv_title3)
    public TextView tvTitle3;

    @BindView(R.id.tv_title4)
    public TextView tvTitle4;

    @BindView(R.id.tv_max_marks)
    public TextView tvMaxMarks;

    @BindView(R.id.tv_title5)
    public TextView tvTitle5;

    @BindView(R.id.tv_title6)
    public TextView tvTitle6;

    /**
     * Copied from the intent in onCreate. It is only one of the four conditions that showStats
     * checks before using the ongoing layout.
     */
    public boolean isOngoing = false;

    /*
     * Lifecycle methods to initialize the activity
    * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_test_performance);

        // If bundle or test object ~ null
        if (getIntent() == null || getIntent().getParcelableExtra("param_test") == null
                || getIntent().getParcelableExtra("param_batch_details") == null) {
            // Missing extras end the screen before injection, so no presenter is attached and no
            // stats request is made.
            showToast("Error showing stats !!\nTry again");
            finish();
            return;
        }

        // These are read only after the null check above. The flag defaults to false, which
        // selects the done layout unless the caller asked otherwise.
        testModel = getIntent().getParcelableExtra("param_test");
        batchModel = getIntent().getParcelableExtra("param_batch_details");
        isOngoing = getIntent().getBooleanExtra(EXTRA_IS_ONGOING, false);

        // Injection must come before initScreen, which reads the ButterKnife-bound views and calls
        // the presenter.
        injectDependencies();
        initScreen();
    }

    public final void injectDependencies() {
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    /**
     * Uses the layout's toolbar as the support action bar with a back arrow. The arrow's click
     * arrives as android.R.id.home in onOptionsItemSelected, which finishes the activity.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // Get the ActionBar here to configure the way it behaves.
        getSupportActionBar().setTitle("Test Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * bindAttemptViews runs first because bindTestInfo toggles firstDoneTimeLayout, one of the
     * views it looks up. The stats request goes last and uses the batch test id and batch code
     * from the intent models.
     */
    public final void initScreen() {

        bindAttemptViews();
        setupToolbar();
        bindTestInfo();

        presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
    }

    /**
     * Fills the header from testModel alone, before any stats arrive. For offline tests the time
     * row of the first done card is removed. For an online or practice test of type CLP_CMS the
     * time line reads "start - end" using presenter.formatTime. Other online or practice tests get
     * "Ends at" plus formatDateTime of the end. Every other type gets "Starts at" plus the start
     * time.
     */
    public final void bindTestInfo() {
        if (testModel.getTestType() == TestType.Offline.getValue()) {
            firstDoneTimeLayout.setVisibility(View.GONE);
        } else {
            firstDoneTimeLayout.setVisibility(View.VISIBLE);
        }

        tv_test_name.setText(testModel.getTestName());
        tv_assignee_name.setText("by " + testModel.getTutorName());
        // The date line is always hidden; only tv_test_time is filled below.
        tv_test_date.setVisibility(View.GONE);

        ll_online_label.setVisibility(ViewUtils.toVisibility(testModel.getTestType() == TestType.Online.getValue()));
        ll_offline_label.setVisibility(ViewUtils.toVisibility(testModel.getTestType() == TestType.Offline.getValue()));
        ll_practice_label.setVisibility(ViewUtils.toVisibility(testModel.getTestType() == TestType.Practice.getValue()));

        if (testModel.getTestType() == TestType.Online.getValue() || testModel.getTestType() == TestType.Practice.getValue()) {
            if (testModel.getOnlineTestType() == OnlineTestType.CLP_CMS.getValue()) {
                // Show test duration
                tv_test_time.setText(String.format(Locale.ENGLISH, "%s - %s", presenter.formatTime(testModel.getStartTime()), presenter.formatTime(testModel.getEndTime())));
            } else {
                // Show deadline
                tv_test_time.setText(String.format(Locale.ENGLISH, "Ends at %s", presenter.formatDateTime(testModel.getEndTime())));
            }
        } else {
            tv_test_time.setText(String.format(Locale.ENGLISH, "Starts at %s", presenter.formatDateTime(testModel.getStartTime())));
        }
    }

    /**
     * The attempt cards reuse the same child ids, so each lookup is scoped to its own card.
     * CutPasteId is suppressed because the same id is looked up under different parents. Only the
     * first done card has highest-marks and average-time fields, and only the last done card has
     * the projected rank and its label.
     */
    @SuppressLint("CutPasteId")
    public final void bindAttemptViews() {

        // View First Attempt Done
        firstDoneMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_max_marks);
        firstDoneHighestMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_obtained_marks);
        firstDoneHighestMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_max_marks);
        firstDoneTimeTaken = cv_first_attempt_done.findViewById(R.id.tv_time_taken);
        firstDoneAvgTime = cv_first_attempt_done.findViewById(R.id.tv_avg_time_taken);
        firstDoneGrade = cv_first_attempt_done.findViewById(R.id.tv_obtained_grade);
        firstDoneAvgGrade = cv_first_attempt_done.findViewById(R.id.tv_avg_grade);
        firstDoneSolutionButton = cv_first_attempt_done.findViewById(R.id.btn_view_sol);
        firstDoneMarks = cv_first_attempt_done.findViewById(R.id.tv_obtained_marks);
        firstDoneTimeLayout = cv_first_attempt_done.findViewById(R.id.rl_student_test_time);
        firstDoneRankLayout = cv_first_attempt_done.findViewById(R.id.ll_done_rank);
        firstDoneRank = cv_first_attempt_done.findViewById(R.id.tv_obtained_rank);


        // View Last Attempt Done
        lastDoneMaxMarks = cv_last_attempt_done.findViewById(R.id.tv_max_marks);
        lastDoneTimeTaken = cv_last_attempt_done.findViewById(R.id.tv_time_taken);
        lastDoneGrade = cv_last_attempt_done.findViewById(R.id.tv_obtained_grade);
        lastDoneAvgGrade = cv_last_attempt_done.findViewById(R.id.tv_avg_grade);
        lastDoneSolutionButton = cv_last_attempt_done.findViewById(R.id.btn_view_sol);
        lastDoneMarks = cv_last_attempt_done.findViewById(R.id.tv_obtained_marks);
        lastDoneProjectedRank = cv_last_attempt_done.findViewById(R.id.tv_obtained_rank_projected);
        lastDoneRankLabel = cv_last_attempt_done.findViewById(R.id.tv_rank_label);
        lastDoneRankLayout = cv_last_attempt_done.findViewById(R.id.ll_done_rank);
        lastDoneRank = cv_last_attempt_done.findViewById(R.id.tv_obtained_rank);


        // View First Attempt Ongoing
        firstOngoingMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        firstOngoingMaxMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        firstOngoingTimeTaken = cv_first_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        firstOngoingGrade = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        firstOngoingSolutionButton = cv_first_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);


        // View Last Attempt Ongoing
        lastOngoingMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        lastOngoingMaxMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        lastOngoingTimeTaken = cv_last_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        lastOngoingGrade = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        lastOngoingSolutionButton = cv_last_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);
    }


    /**
     * Returns null; injection in this class goes through getActivityComponent() instead.
     */
    @Override
    public ActivityComponent provideActivityComponent() {
        return null;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /**
     * Handles the link fetched after a reattempt click in startTest. PRO_PROFS links open
     * WebTestActivity with the test and the URL. Other links whose native flag is non-null and
     * differs from YES open the CMS web view. A null flag or YES goes to the instructions screen
     * with the test id and the CMS access token. Every path finishes this activity.
     */
    @Override
    public void onTestLinkReceived(TestLinkModel.TestLink testLink, TestBaseModel test) {
        if (testLink.getOnlineTestType() == OnlineTestType.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(this, WebTestActivity.class).putExtra("PARAM_TEST", test)
                    .putExtra("PARAM_URL", testLink.getUrl()), 1324);
            finish();
        } else {
            // Non-native tests open in the CMS web view, native ones show the instructions first
            if (testLink.getIsNative() != null && testLink.getIsNative() != YesNo.YES.getValue()) {
                startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", testLink.getUrl()));
            } else {
                startActivity(new Intent(this, InstructionsActivity.class).putExtra("PARAM_TEST_ID", testLink.getTestId())
                        .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
            }
            finish();
        }
    }

    /**
     * Renders one stats response. Challenge cards are bound first, independently of the attempt
     * cards. The ongoing layout is used only when the ongoing flag was passed, the test is marked
     * attempted and its type is online or practice. Any other combination falls to the done
     * layout, and that includes every offline test. The share card is handled last, for both
     * layouts.
     */
    @Override
    public void showStats(StudentTestStatsv2 statsv2) {
        bindChallengeCards(statsv2.getChallengesCard(), statsv2.getCanWinCard(), statsv2.getChallengeFriendCTA());
        StudentTestStats firstAttempt = statsv2.getFirstAttempt();
        StudentTestStats stats = statsv2.getLastAttempt();

        // The result label counts only when DateUtils2.isValidString accepts it; otherwise the
        // label row is removed.
        if (DateUtils2.isValidString(statsv2.getResultLabel())) {
            tv_label_result.setText(statsv2.getResultLabel());
            tv_label_result.setVisibility(View.VISIBLE);
        } else {
            tv_label_result.setVisibility(View.GONE);
        }

        if (isOngoing && (testModel != null) && testModel.getIsAttempted() == YesNo.YES.getValue() &&
                (testModel.getTestType() == TestType.Online.getValue() || testModel.getTestType() == TestType.Practice.getValue())) {
            // Display at ONGOING Label
            ll_ongoing_test.setVisibility(View.VISIBLE);
            ll_done_test.setVisibility(View.GONE);

            tv_label_first_done.setVisibility(View.GONE);
            tv_label_last_done.setVisibility(View.GONE);

            if (firstAttempt != null) {
                cv_first_attempt_ongoing.setVisibility(View.VISIBLE);

                // A null score marks the attempt as not taken: marks show "Absent", the max-marks
                // suffix is hidden and the grade becomes "-". Otherwise marks use two decimals in
                // Locale.US; for example, 37.5 out of 50 gives "37.50" and " /50.00". A missing
                // maximum gives " / -".
                if (firstAttempt.getScoredMarks() == null) {
                    firstOngoingMarks.setText("Absent");
                    firstOngoingMaxMarks.setVisibility(View.GONE);
                    firstOngoingGrade.setText("-");
                } else {

                    firstOngoingMarks.setText(String.format(Locale.US, "%.2f", firstAttempt.getScoredMarks()));

                    if (firstAttempt.getMaxMarks() != null) {
                        firstOngoingMaxMarks.setText(String.format(Locale.US, " /%.2f", firstAttempt.getMaxMarks()));
                    } else {
                        firstOngoingMaxMarks.setText(" / -");
                    }

                    if (DateUtils2.isValidString(firstAttempt.getStudentObtainedGrade())) {
                        // Grades are upper-cased for display, e.g. "b+" becomes "B+", and an
                        // invalid grade string falls back to "-".
                        firstOngoingGrade.setText(firstAttempt.getStudentObtainedGrade().toUpperCase());
                    } else {
                        firstOngoingGrade.setText("-");
                    }
                }

                // Raw time taken goes through DateUtils2.formatTimeTaken only when it passes
                // isValidString; otherwise "-" is shown.
                if (DateUtils2.isValidString(firstAttempt.getStudentTimeTaken())) {
                    String myDate = DateUtils2.formatTimeTaken(firstAttempt.getStudentTimeTaken(), this);
                    firstOngoingTimeTaken.setText(String.valueOf(myDate));
                } else {
                    firstOngoingTimeTaken.setText("-");
                }

                // Visibility follows the solution URL, but the click listener below is attached in
                // either case; a GONE button gets no clicks.
                if (TextUtils.isEmpty(firstAttempt.getSolutionUrl())) {
                    firstOngoingSolutionButton.setVisibility(View.GONE);
                } else {
                    firstOngoingSolutionButton.setVisibility(View.VISIBLE);
                }

                firstOngoingSolutionButton.setOnClickListener(clickedView -> openFirstOngoingSolution(firstAttempt, clickedView));


                // The adapter gets this activity both as its context and as its
                // SectionClickListener.
                if (firstAttempt.getSectionsList() != null && firstAttempt.getSectionsList().size() > 0) {
                    cv_sections_ongoing_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter sectionsAdapter = new SectionsAdapter(this, firstAttempt.getSectionsList(), false, true,this);
                    rv_sections_ongoing_first_attempt.setAdapter(sectionsAdapter);
                } else {
                    cv_sections_ongoing_first_attempt.setVisibility(View.GONE);

                }
            } else {
                cv_first_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_first_attempt.setVisibility(View.GONE);

            }


            // Both ongoing headings depend only on the last attempt being present. With only a
            // first attempt, that single card is shown without headings.
            if (stats != null) {
                tv_label_first_ongoing.setVisibility(View.VISIBLE);
                tv_label_last_ongoing.setVisibility(View.VISIBLE);
                cv_last_attempt_ongoing.setVisibility(View.VISIBLE);

                if (stats.getScoredMarks() == null) {
                    lastOngoingMarks.setText("Absent");
                    lastOngoingMaxMarks.setVisibility(View.GONE);
                    lastOngoingGrade.setText("-");
                } else {
                    lastOngoingMarks.setText(String.format(Locale.US, "%.2f", stats.getScoredMarks()));
                    if (stats.getMaxMarks() != null) {
                        lastOngoingMaxMarks.setText(String.format(Locale.US, " /%.2f", stats.getMaxMarks()));
                    } else {
                        lastOngoingMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isValidString(stats.getStudentObtainedGrade())) {
                        lastOngoingGrade.setText(stats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        lastOngoingGrade.setText("-");
                    }
                }

                if (DateUtils2.isValidString(stats.getStudentTimeTaken())) {
                    String myDate = DateUtils2.formatTimeTaken(stats.getStudentTimeTaken(), this);
                    lastOngoingTimeTaken.setText(String.valueOf(myDate));
                } else {
                    lastOngoingTimeTaken.setText("-");
                }

                if (TextUtils.isEmpty(stats.getSolutionUrl())) {
                    lastOngoingSolutionButton.setVisibility(View.GONE);
                } else {
                    lastOngoingSolutionButton.setVisibility(View.VISIBLE);
                }

                lastOngoingSolutionButton.setOnClickListener(clickedView -> openLastOngoingSolution(stats, clickedView));

                if (stats.getSectionsList() != null && stats.getSectionsList().size() > 0) {
                    cv_sections_ongoing_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter sectionsAdapter = new SectionsAdapter(this, stats.getSectionsList(), false, true, this);
                    rv_sections_ongoing_last_attempt.setAdapter(sectionsAdapter);
                } else {
                    cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                }

            } else {
                cv_last_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                tv_label_first_ongoing.setVisibility(View.GONE);
                tv_label_last_ongoing.setVisibility(View.GONE);
            }


            // The button starts INVISIBLE, keeping its space, and the attempts count below then
            // decides its final state.
            btnReattemptTest.setVisibility(View.INVISIBLE);

            // A blocked reattempt is expressed by writing 0 into testModel itself. The branch
            // below then hides the button, and the stored count stays 0 for later refetches on
            // this screen.
            if (presenter.isReattemptBlocked()) {
                testModel.setNumberOfAttempts(0L);
            }

            // -1 means unlimited attempts
            if (testModel.getNumberOfAttempts() == -1) {
                llAttemptsLeft.setVisibility(View.GONE);
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            } else if (testModel.getNumberOfAttempts() == 0) {
                btnReattemptTest.setVisibility(View.GONE);
                llAttemptsLeft.setVisibility(View.GONE);
            } else {

                // Any count other than -1 and 0 lands here. For example, 2 shows "You have 2 more
                // attempts left before the deadline is over." together with the button.
                llAttemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setVisibility(View.VISIBLE);
                String text = String.format(Locale.getDefault(),
                        "You have %d more attempts left before the deadline is over.",
                        testModel.getNumberOfAttempts());

                tvReattemptsLeft.setText(text);
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            }


            // Set whatever branch ran; startTest is reachable only while the button is visible.
            btnReattemptTest.setOnClickListener(clickedView -> startTest(clickedView));

        } else {
            // Display at DONE Label
            ll_ongoing_test.setVisibility(View.GONE);
            ll_done_test.setVisibility(View.VISIBLE);

            // The ongoing headings and the attempts-left row belong to the other layout, so they
            // are always removed here.
            tv_label_first_ongoing.setVisibility(View.GONE);
            tv_label_last_ongoing.setVisibility(View.GONE);
            llAttemptsLeft.setVisibility(View.GONE);

            if (firstAttempt != null) {
                cv_first_attempt_done.setVisibility(View.VISIBLE);

                if (firstAttempt.getScoredMarks() == null) {
                    firstDoneMarks.setText("Absent");
                    firstDoneMaxMarks.setVisibility(View.GONE);
                    firstDoneGrade.setText("-");
                } else {
                    firstDoneMarks.setText(String.format(Locale.US, "%.2f", firstAttempt.getScoredMarks()));
                    if (firstAttempt.getMaxMarks() != null) {
                        firstDoneMaxMarks.setText(String.format(Locale.US, " /%.2f", firstAttempt.getMaxMarks()));
                    } else {
                        firstDoneMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isValidString(firstAttempt.getStudentObtainedGrade())) {
                        firstDoneGrade.setText(firstAttempt.getStudentObtainedGrade().toUpperCase());
                    } else {
                        firstDoneGrade.setText("-");
                    }
                }

                // A rank of 0 means not ranked: the rank row is removed and its text reset to "-".
                if (firstAttempt.getRank() != 0) {
                    firstDoneRankLayout.setVisibility(View.VISIBLE);
                    firstDoneRank.setText(String.valueOf(firstAttempt.getRank()));
                } else {
                    firstDoneRankLayout.setVisibility(View.GONE);
                    firstDoneRank.setText("-");
                }

                // Highest marks among takers comes from getMaxScoredMarks and is paired with the
                // test maximum. Here the missing-maximum text is " /-", without the inner space
                // used on the score line.
                if (firstAttempt.getMaxScoredMarks() != null) {
                    firstDoneHighestMarks.setText(String.format(Locale.US, "%.2f", firstAttempt.getMaxScoredMarks()));
                } else {
                    firstDoneHighestMarks.setText("-");
                }

                if (firstAttempt.getMaxMarks() != null) {
                    firstDoneHighestMaxMarks.setText(String.format(Locale.US, " /%.2f", firstAttempt.getMaxMarks()));
                } else {
                    firstDoneHighestMaxMarks.setText(" /-");
                }

                if (DateUtils2.isValidString(firstAttempt.getStudentTimeTaken())) {
                    String myDate = DateUtils2.formatTimeTaken(firstAttempt.getStudentTimeTaken(), this);
                    firstDoneTimeTaken.setText(String.valueOf(myDate));
                } else {
                    firstDoneTimeTaken.setText("-");
                }

                if (DateUtils2.isValidString(firstAttempt.getAvgTimeTaken())) {
                    String myDate = DateUtils2.formatTimeTaken(firstAttempt.getAvgTimeTaken(), this);
                    firstDoneAvgTime.setText(String.valueOf(myDate));
                } else {
                    firstDoneAvgTime.setText("-");
                }

                if (DateUtils2.isValidString(firstAttempt.getAvgGrade())) {
                    firstDoneAvgGrade.setText(firstAttempt.getAvgGrade().toUpperCase());
                } else {
                    firstDoneAvgGrade.setText("-");
                }

                // For offline tests the same button becomes "View Leaderboard". It is hidden when
                // the response limit is 0 and gets its listener only when the response test id is
                // not -1. Online and practice tests show the button and attach a listener only
                // when a solution URL exists.
                if (testModel.getTestType() == TestType.Offline.getValue()) {
                    if (statsv2.getLimit() == 0) {
                        firstDoneSolutionButton.setVisibility(View.GONE);
                    } else {
                        firstDoneSolutionButton.setVisibility(View.VISIBLE);
                    }
                    firstDoneSolutionButton.setText("View Leaderboard");
                    if(statsv2.getTestId() != -1) {
                        firstDoneSolutionButton.setOnClickListener(clickedView -> openLeaderboard(statsv2, clickedView));
                    }
                } else {
                    if (TextUtils.isEmpty(firstAttempt.getSolutionUrl())) {
                        firstDoneSolutionButton.setVisibility(View.GONE);
                    } else {
                        firstDoneSolutionButton.setVisibility(View.VISIBLE);
                        firstDoneSolutionButton.setOnClickListener(clickedView -> openFirstDoneSolution(firstAttempt, clickedView));
                    }
                }

                if (firstAttempt.getSectionsList() != null && firstAttempt.getSectionsList().size() > 0) {
                    cv_sections_done_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter sectionsAdapter = new SectionsAdapter(this, firstAttempt.getSectionsList(), false, true, this);
                    rv_sections_done_first_attempt.setAdapter(sectionsAdapter);
                } else {
                    cv_sections_done_first_attempt.setVisibility(View.GONE);
                }

            } else {
                cv_first_attempt_done.setVisibility(View.GONE);
                cv_sections_done_first_attempt.setVisibility(View.GONE);
            }

            // As in the ongoing layout, both done headings follow the last attempt only.
            if (stats != null) {
                cv_last_attempt_done.setVisibility(View.VISIBLE);
                tv_label_first_done.setVisibility(View.VISIBLE);
                tv_label_last_done.setVisibility(View.VISIBLE);

                if (stats.getScoredMarks() == null) {
                    lastDoneMarks.setText("Absent");
                    lastDoneMaxMarks.setVisibility(View.GONE);
                    lastDoneGrade.setText("-");
                } else {
                    lastDoneMarks.setText(String.format(Locale.US, "%.2f", stats.getScoredMarks()));
                    if (stats.getMaxMarks() != null) {
                        lastDoneMaxMarks.setText(String.format(Locale.US, " /%.2f", stats.getMaxMarks()));
                    } else {
                        lastDoneMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isValidString(stats.getStudentObtainedGrade())) {
                        lastDoneGrade.setText(stats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        lastDoneGrade.setText("-");
                    }
                }

                if (DateUtils2.isValidString(stats.getStudentTimeTaken())) {
                    String myDate = DateUtils2.formatTimeTaken(stats.getStudentTimeTaken(), this);
                    lastDoneTimeTaken.setText(String.valueOf(myDate));
                } else {
                    lastDoneTimeTaken.setText("-");
                }

                if (DateUtils2.isValidString(stats.getAvgGrade())) {
                    lastDoneAvgGrade.setText(stats.getAvgGrade().toUpperCase());
                } else {
                    lastDoneAvgGrade.setText("-");
                }

                if (TextUtils.isEmpty(stats.getSolutionUrl())) {
                    lastDoneSolutionButton.setVisibility(View.GONE);
                } else {
                    lastDoneSolutionButton.setVisibility(View.VISIBLE);
                }

                if (stats.getRank() != 0) {
                    lastDoneRankLayout.setVisibility(View.VISIBLE);
                    lastDoneRank.setText(String.valueOf(stats.getRank()));
                } else {
                    lastDoneRankLayout.setVisibility(View.GONE);
                    lastDoneRank.setText("-");
                }


                // Attached even when the button was hidden above for an empty solution URL.
                lastDoneSolutionButton.setOnClickListener(clickedView -> openLastDoneSolution(stats, clickedView));

                if (stats.getSectionsList() != null && stats.getSectionsList().size() > 0) {
                    cv_sections_done_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter sectionsAdapter = new SectionsAdapter(this, stats.getSectionsList(), false, true, this);
                    rv_sections_done_last_attempt.setAdapter(sectionsAdapter);
                } else {
                    cv_sections_done_last_attempt.setVisibility(View.GONE);
                }

            } else {
                cv_last_attempt_done.setVisibility(View.GONE);
                cv_sections_done_last_attempt.setVisibility(View.GONE);
                tv_label_first_done.setVisibility(View.GONE);
                tv_label_last_done.setVisibility(View.GONE);
            }

            // The projected rank compares the two attempts, so it needs both. The rank label is
            // renamed whenever both attempts exist, and nothing more is done when either rank is
            // 0.
            if (firstAttempt != null && stats != null) {
                try {
                    lastDoneRankLabel.setText("Projected Rank");

                    if (firstAttempt.getRank() == 0 || stats.getRank() == 0) {
                        // no projected rank to show (not ranked in one/both the attempts)
                    } else {
                        lastDoneProjectedRank.setVisibility(View.VISIBLE);

                        // diff is first rank minus last rank, so a better (smaller) last rank
                        // gives a positive value. For example, 12 then 7 gives "5" with an up
                        // arrow, 4 then 9 gives -5, shown as "5" with a down arrow, and equal
                        // ranks leave the text untouched.
                        int diff = firstAttempt.getRank() - stats.getRank();

                        if (diff > 0) {
                            lastDoneProjectedRank.setText(String.valueOf(diff));
                            lastDoneProjectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else if (diff == 0) {
                            // No change in ranks at all, show nothing in projected ranks
                        } else {
                            lastDoneProjectedRank.setText(String.valueOf(diff * -1));
                            lastDoneProjectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }
                    }

                } catch (Exception e) {
                    // Any exception means, hide the projected rank view
                    lastDoneProjectedRank.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            // Hide reattempt button
            btnReattemptTest.setVisibility(View.INVISIBLE);
        }

        // The share card is shown only when the response carries shareability data. The template
        // is first stamped with the organisation name and app icon from the presenter. Its colour
        // strings must be in a form Color.parseColor accepts.
        AppSharingData data = statsv2.getShareabilityData();
        if (data !=null) {
            clShareWhatsapp.setVisibility(View.VISIBLE);
            TemplateData templateData = data.getTemplateData();

            if (templateData != null) {
                templateData.setOrgName(presenter.getOrgDetails().getOrgName());
                templateData.setAppIconUrl(presenter.getOrgDetails().getAppIconUrl());

                // The footer colour comes from AppSharingData and the title colour from the
                // template; each one is applied to its own group of text views.
                if (data.getFooterTextColor() != null) {
                    tvOrgName.setTextColor(Color.parseColor(data.getFooterTextColor()));
                    tvFooterSubtitle.setTextColor(Color.parseColor(data.getFooterTextColor()));
                }

                // Images load asynchronously through Glide into the share card, and a null URL
                // leaves the image view as it was.
                if (templateData.getBackgroundImageUrl() != null)
                    Glide.with(this).load(templateData.getBackgroundImageUrl()).into(bgImage);

                if (templateData.getLogoUrl() != null) {
                    Glide.with(this).load(templateData.getLogoUrl()).into(ivLogo);
                }
                if (templateData.getTitleColor() != null) {
                    tvTitle1.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle2.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle3.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle4.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvMaxMarks.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle5.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle6.setTextColor(Color.parseColor(templateData.getTitleColor()));
                }
                if (testModel.getTestName() != null)
                    tvTitle2.setText(testModel.getTestName());

                // Score, maximum and rank are written from the first attempt and then from the
                // last, so the last attempt wins when both have a value; for example, first 30.0
                // and last 42.5 leaves "42.5". These use toString, not the two-decimal format. A
                // rank of 0 is skipped, so a ranked first attempt stays when the last is unranked.
                if (firstAttempt != null && firstAttempt.getScoredMarks() != null)
                    tvTitle4.setText(firstAttempt.getScoredMarks().toString());
                if (stats != null && stats.getScoredMarks() != null)
                    tvTitle4.setText(stats.getScoredMarks().toString());
                if (firstAttempt != null && firstAttempt.getMaxMarks() != null)
                    tvMaxMarks.setText( " / " + firstAttempt.getMaxMarks().toString());
                if (stats != null && stats.getMaxMarks() != null)
                    tvMaxMarks.setText(" / " + stats.getMaxMarks().toString());

                if (firstAttempt != null && firstAttempt.getRank() != 0)
                    tvTitle6.setText(String.valueOf(firstAttempt.getRank()));

                if (stats != null && stats.getRank() != 0)
                    tvTitle6.setText(String.valueOf(stats.getRank()));

                // The organisation name set on the template above is read back here, so the footer
                // shows the presenter's value.
                if (templateData.getOrgName() != null)
                    tvOrgName.setText(templateData.getOrgName());

                if (templateData.getFooterSubtitle() != null)
                    tvFooterSubtitle.setText(templateData.getFooterSubtitle());

            }

            // The share click is wired even when the template is null; the card is then shared as
            // the layout left it.
            llShareWhatsAppButton.setOnClickListener(view -> shareScoreCard(data,view));
        } else {
            clShareWhatsapp.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the first attempt's solution URL in the CMS web view; it is wired only when that URL
     * is non-empty.
     */
    private void openFirstDoneSolution(StudentTestStats firstAttempt, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", firstAttempt.getSolutionUrl()));
    }

    /**
     * Same as openFirstDoneSolution, for the first attempt's ongoing card.
     */
    private void openFirstOngoingSolution(StudentTestStats firstAttempt, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", firstAttempt.getSolutionUrl()));
    }


    /**
     * Opens the last attempt's solution URL from the done layout in the CMS web view.
     */
    private void openLastDoneSolution(StudentTestStats stats, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", stats.getSolutionUrl()));
    }

    /**
     * Opens the batch-only leaderboard for this batch test and passes the response's test id and
     * limit. It is reached only from the first done card of an offline test.
     */
    private void openLeaderboard(StudentTestStatsv2 statsv2, View view) {
        startActivity(new Intent(this, LeaderBoardActivity.class).putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId())
                .putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY").putExtra("PARAM_TEST_ID", statsv2.getTestId()).
                        putExtra("PARAM_LIMIT", statsv2.getLimit()));
    }

    /**
     * Opens the last attempt's solution from the ongoing layout in the CMS web view.
     */
    private void openLastOngoingSolution(StudentTestStats stats, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", stats.getSolutionUrl()));
    }

    /**
     * This screen draws no loading indicator; the callback does nothing.
     */
    @Override
    public void hideLoading() {
    }

    /**
     * No empty state is drawn; if stats never arrive, the views keep their layout defaults.
     */
    @Override
    public void onEmptyState() {
    }

    @Override
    public void onBackNavigation() {
        // Defers to the normal back handling, which closes this activity.
        onBackPressed();
    }

    /**
     * The toolbar's back arrow arrives as android.R.id.home and closes the screen; all other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds three optional server cards. A present challenges card shows its title and then one of
     * two layouts. If at least one info block exists, it uses the info layout (rank block, points
     * block, optional footer row). Otherwise it uses a promotional layout built from the card's
     * heading, background and CTA. A null scoreboard card inside a present challenges card leaves
     * those inner views as they were. The cta card drives the challenge button and the can-win
     * card drives a "how it works" sheet; each missing card hides its own views.
     */
    public final void bindChallengeCards(ScoreBoardSummary challengesCard, FooterCard canWinCard, FooterCard cta) {
        if (challengesCard != null) {
            tv_challenges.setVisibility(View.VISIBLE);
            ll_challenges_card.setVisibility(View.VISIBLE);

            tv_challenges.setText(challengesCard.getTitle());


            ScoreBoardCard scoreBoardCard = challengesCard.getScoreboardCard();
            if (scoreBoardCard != null) {
                // This branch is entered when either info block is present, and each block that
                // is present is then read.
                if (scoreBoardCard.getInfo() != null || scoreBoardCard.getInfo2() != null) {
                    tvScoreboard.setVisibility(View.GONE);
                    if (scoreBoardCard.getInfo() != null) {
                        llRank.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivRank, scoreBoardCard.getInfo().getIcon(),
                                ContextCompat.getDrawable(this, R.drawable.ic_rank));
                        tvRank.setText(scoreBoardCard.getInfo().getSubHeading());
                        textRank.setText(scoreBoardCard.getInfo().getHeading());
                    } else {
                        llRank.setVisibility(View.GONE);
                    }

                    if (scoreBoardCard.getInfo2() != null) {
                        llPoints.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivPoints, scoreBoardCard.getInfo2().getIcon(),
                                ContextCompat.getDrawable(this, R.drawable.ic_price_cut));
                        tvPoints.setText(scoreBoardCard.getInfo2().getSubHeading());
                        textPoints.setText(scoreBoardCard.getInfo2().getHeading());
                    } else {
                        llPoints.setVisibility(View.GONE);
                    }

                    // The footer row below the info blocks gets its left and right icons loaded,
                    // falling back to the bundled drawables, and its text colour falls back to a
                    // fixed value.
                    if (scoreBoardCard.getFooter() != null) {
                        rlWinPoints.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivBottomPoints, scoreBoardCard.getFooter().getLeftIcon(),
                                ContextCompat.getDrawable(this, R.drawable.ic_flag_circle));
                        ImageLoader.loadImage(ivNext, scoreBoardCard.getFooter().getRightIcon(),
                                ContextCompat.getDrawable(this, R.drawable.ic_navigate_next_black));

                        tvWinPoints.setText(scoreBoardCard.getFooter().getText());
                        ImageLoader.applyTextColor(tvWinPoints, scoreBoardCard.getFooter().getTextColor(), "#000000");

                        // A click logs an analytics event and then opens the footer deeplink; when
                        // there is no deeplink, only the event is sent.
                        rlWinPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                trackBatchEvent(StudentTestPerformanceActivity.this, "View all challenges click", batchModel);

                                if (scoreBoardCard.getFooter().getDeeplink() != null) {
                                    DeeplinkHandler.openDeeplink(StudentTestPerformanceActivity.this, scoreBoardCard.getFooter().getDeeplink());
                                }
                            }
                        });
                    } else {
                        rlWinPoints.setVisibility(View.GONE);
                    }

                } else {
                    // In the promotional layout getCta() is dereferenced without a check, so this
                    // layout expects a CTA whenever neither info block is present.
                    rlWinPoints.setVisibility(View.GONE);
                    tvScoreboard.setVisibility(View.VISIBLE);
                    llRank.setVisibility(View.GONE);
                    llPoints.setVisibility(View.GONE);
                    tvMissingOut.setVisibility(View.VISIBLE);
                    tvMissingOut.setText(scoreBoardCard.getHeading());
                    ImageLoader.applyTextColor(tvMissingOut, scoreBoardCard.getHeadingColor(), "#009AE0");
                    ImageLoader.loadBackgroundImage(rlBackgroundImage, scoreBoardCard.getBackgroundUrl());

                    tvScoreboard.setText(scoreBoardCard.getCta().getText());
                    ImageLoader.applyTextColor(tvScoreboard, scoreBoardCard.getCta().getTextColor(), "#009AE0");

                    tvScoreboard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackBatchEvent(StudentTestPerformanceActivity.this, "Scoreboard click", batchModel);

                            if (scoreBoardCard.getCta().getDeeplink() != null) {
                                DeeplinkHandler.openDeeplink(StudentTestPerformanceActivity.this, scoreBoardCard.getCta().getDeeplink());
                            }
                        }
                    });
                }

            }
        } else {
            tv_challenges.setVisibility(View.GONE);
            ll_challenges_card.setVisibility(View.GONE);
        }

        // The challenge button is shown only when the response carries a CTA card.
        if (cta != null) {
            button_container.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(cta.getText());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackBatchEvent(StudentTestPerformanceActivity.this, "Challenge more friends click", batchModel);

                    // Only the deeplink's first parameter is used, as the web view URL. A "{hash}"
                    // placeholder inside it is replaced with hashProvider.getHash(), so
                    // "page?u={hash}" becomes "page?u=" followed by the hash. A null paramOne is
                    // passed on unchanged.
                    if (cta.getDeeplink() != null) {
                        String paramOne = cta.getDeeplink().getParamOne();

                        if (paramOne != null && paramOne.contains("{hash}")) {
                            paramOne = paramOne.replace("{hash}", hashProvider.getHash());
                        }
                        Intent intent = new Intent(StudentTestPerformanceActivity.this, PeerChallengeWebViewActivity.class);
                        intent.putExtra("PARAM_URL", paramOne);
                        // The test and batch names come through the static accessors because this
                        // code runs inside an anonymous listener.
                        intent.putExtra("PARAM_TEST_NAME", getTestModel(StudentTestPerformanceActivity.this).getTestName());
                        intent.putExtra("PARAM_TITLE", getBatchModel(StudentTestPerformanceActivity.this).getName());
                        // Request code 1231 is the one onActivityResult matches to fetch the stats
                        // again on return.
                        startActivityForResult(intent, 1231);

                    }
                }
            });

        } else {
            button_container.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        // The can-win row shows its icon and text. Its "how" link appears only when the card
        // explains outcomes.
        if (canWinCard != null) {
            rl_button_text.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(ivWinPoints, canWinCard.getLeftIcon(),
                    ContextCompat.getDrawable(this, R.drawable.ic_win_points));
            tvButtonPointsText.setText(canWinCard.getText());
            ImageLoader.applyTextColor(tvButtonPointsText, canWinCard.getTextColor(), "#000000");


            if (canWinCard.getHow() != null) {
                tvHow.setVisibility(View.VISIBLE);

                tvHow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackBatchEvent(StudentTestPerformanceActivity.this, "How challenge works click", batchModel);

                        // Passes the three outcome numbers from the card straight into the bottom
                        // sheet.
                        showChallengeResultSheet(StudentTestPerformanceActivity.this, canWinCard.getHow().getIfWon(), canWinCard.getHow().getIfLost(), canWinCard.getHow().getWhenNotAttempted());
                    }
                });
            } else {
                tvHow.setVisibility(View.GONE);
            }


        } else {
            rl_button_text.setVisibility(View.GONE);
        }
    }

    /**
     * Static pass-through that takes the activity explicitly. The anonymous click listeners call
     * it with StudentTestPerformanceActivity.this.
     */
    public static void showChallengeResultSheet(StudentTestPerformanceActivity studentTestPerformanceActivity, int ifWon, int ifLost, int whenNotAttempted) {
        studentTestPerformanceActivity.showChallengeResultDialog(ifWon, ifLost, whenNotAttempted);
    }

    /**
     * Builds a new bottom sheet on each call and shows the three counts as plain numbers. Both the
     * close icon and the apply button only dismiss it.
     */
    public final void showChallengeResultDialog(int won, int lost, int notAttempted) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_challenge_work_bottom_sheet, null);
        Button tvApply = sheetView.findViewById(R.id.tv_apply);
        ImageView ivClose= sheetView.findViewById(R.id.ivClose);
        TextView tvWon= sheetView.findViewById(R.id.tvWon);
        TextView tvLost= sheetView.findViewById(R.id.tvLost);
        TextView tvNotAttempted= sheetView.findViewById(R.id.tvNotAttempted);


        tvWon.setText(String.valueOf(won));
        tvLost.setText(String.valueOf(lost));
        tvNotAttempted.setText(String.valueOf(notAttempted));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(sheetView);
        dialog.show();
    }

    /**
     * Static accessor used from the challenge button's listener to read the batch name.
     */
    public static BatchBaseModel getBatchModel(StudentTestPerformanceActivity studentTestPerformanceActivity) {
        return studentTestPerformanceActivity.batchModel;
    }

    /**
     * Static pass-through to sendBatchAnalytics, used by every challenge card listener.
     */
    public static void trackBatchEvent(StudentTestPerformanceActivity studentTestPerformanceActivity, String string, BatchBaseModel batchModel) {
        studentTestPerformanceActivity.sendBatchAnalytics(string, batchModel);
    }

    /**
     * Static accessor used from the challenge button's listener to read the test name.
     */
    public static TestBaseModel getTestModel(StudentTestPerformanceActivity studentTestPerformanceActivity) {
        return studentTestPerformanceActivity.testModel;
    }

    /**
     * Batch stats are not used on this screen.
     */
    @Override
    public void onBatchStatsLoaded(BatchStats batchStats, boolean fullList) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the stats after returning from the peer challenge screen
        if (requestCode == 1231){
            // A refetch makes showStats run again over views that the first run has already
            // toggled.
            presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
        }
    }

    /**
     * Logs the reattempt click with the batch and test ids and the attempts count, then asks the
     * presenter for the test link; the link is handled in onTestLinkReceived. Tracking sits in its
     * own try, so a failure there is logged and does not stop the fetch.
     */
    private void startTest(View view) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", "Online test attempt click");
            props.put("batchId", batchModel.getBatchId());
            props.put("batchCode", batchModel.getBatchCode());
            props.put("batchTestId", testModel.getBatchTestId());
            // Reports the count as stored in testModel, which is 0 after a blocked reattempt.
            props.put("noOfAttemptsLeft", testModel.getNumberOfAttempts());
            EventTracker.INSTANCE.trackEvent(props, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        presenter.fetchTestLink(testModel);
    }


    /**
     * Sends one EventTracker event with the action and the batch's id, code, name, category,
     * subject and course, tagged with screen name "test_tab". Any exception, including one from a
     * null batch model, is passed to ErrorLogger instead of escaping the click handler.
     */
    public final void sendBatchAnalytics(String action, BatchBaseModel batchModel) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", action);
            props.put("batchId", batchModel.getBatchId());
            props.put("batchCode", batchModel.getBatchCode());
            props.put("batchName", batchModel.getName());
            props.put("batchCategory", batchModel.getCategoryName());
            props.put("batchSubject", batchModel.getSubjectName());
            props.put("batchCourse", batchModel.getCourseName());
            props.put("Screen name", "test_tab");

            EventTracker.INSTANCE.trackEvent(props, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Logs the click, renders cvShareContent into a bitmap and hands the bitmap and the share text
     * to ShareHelper's WhatsApp share. Passing 0, 0 skips re-measuring, so the card's current
     * measured size is used.
     */
    private void shareScoreCard(AppSharingData data, View view) {
        trackAction("Share on whatsapp score card click");
        Bitmap bitmap = captureViewBitmap(cvShareContent, 0, 0);
        ShareHelper.INSTANCE.shareOnWhatsApp(this, new WhatsAppSharingContent(bitmap, data.getShareText()));
    }
    /**
     * Unlike sendBatchAnalytics, this goes through AnalyticsManager and sends only the action and
     * the batch test id, under the key "test ID".
     */
    public final void trackAction(String action) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", action);
            props.put("test ID", testModel.getBatchTestId());
            AnalyticsManager.INSTANCE.trackEvent(props, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
    /**
     * Draws a view into a new ARGB_8888 bitmap. When width and height are both positive (in dp),
     * the view is first measured to exactly those sizes converted by ShareHelper.dpToPx, e.g. 360
     * by 640; otherwise its last measured size is reused. A measured width or height of 0 makes
     * Bitmap.createBitmap throw IllegalArgumentException, so the view must already be measured
     * when called with zeros.
     */
    public Bitmap captureViewBitmap(View view, int width, int height) {
        if (width > 0 && height > 0) {
            ShareHelper shareHelper = ShareHelper.INSTANCE;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(shareHelper.dpToPx(width), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(shareHelper.dpToPx(height), View.MeasureSpec.EXACTLY);
            view.measure(widthSpec, heightSpec);
        }

        // Laid out at the origin so that drawing starts at the bitmap's top-left corner, whatever
        // the view's position on screen.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        // The background is painted onto the canvas first, and then the view draws itself on top.
        if (background != null) {
            background.draw(canvas);
        }

        view.draw(canvas);
        return bitmap;
    }



}
