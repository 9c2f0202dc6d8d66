/*
 * Base for screens with a navigation drawer whose header and option list depend on who is logged
 * in: tutor, student, parent or guest. A subclass supplies the presenter and calls setupDrawer
 * with its drawer layout, toolbar and drawer view. setupDrawer stores them, reads the user type
 * and its login details from the presenter, wires the toggle, fills the header and option list,
 * and asks the presenter to load drawer data. Each resume repeats the type lookup, header fill,
 * option list and revolving name text, so the drawer reflects the presenter's current state.
 * Drawer clicks lead to payments, student switching, sharing, premium help and deep-link
 * destinations.
 */
package co.valmera.app.ui.common.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import co.valmera.app.data.analytics.AnalyticsEvents;
import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.UserBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.main.home.BasePresenter2;
import co.valmera.app.ui.main.home.HomeView;
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import app.core.main.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.RevolveTextView;
import co.valmera.kic.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DrawerBaseActivity extends BaseActivity {

    static {
        // Turns on AppCompat's loading of vector drawables from resources for the whole process
        // when this class is first loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @BindView(R.id.civ_dp)
    public CircularImageView civ_dp;
    @BindView(R.id.tv_name)
    public TextView tv_name;
    @BindView(R.id.rv_drawer_options)
    public RecyclerView rv_drawer_options;
    @BindView(R.id.ll_change_student)
    public LinearLayout ll_change_student;
    @BindView(R.id.civ_student_dp)
    public CircularImageView civ_student_dp;
    @BindView(R.id.tv_about_user)
    public TextView tv_about_user;
    @BindView(R.id.ll_tutor_pro_info)
    public LinearLayout ll_tutor_pro_info;
    @BindView(R.id.rl_purchase_premium)
    public RelativeLayout rl_purchase_premium;
    @BindView(R.id.tv_renew_date)
    public TextView tv_renew_date;
    @BindView(R.id.rl_share_on_fb)
    public RelativeLayout rl_share_on_fb;
    @BindView(R.id.ll_share_on_fb_hyperlink)
    public LinearLayout ll_share_on_fb_hyperlink;

    //guest related views
    @BindView(R.id.bt_sign_up)
    public Button btSignUp;
    @BindView(R.id.ll_guest_login)
    public LinearLayout ll_guest_login;

    /**
     * Set only by setupDrawer; the click handlers that call closeDrawers need it to be non-null.
     */
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public View drawerView;
    public DrawerOptionsAdapter drawerOptionsAdapter;
    /**
     * Filled by resolveUserType and null until a known type is found; only the details field for
     * the current type is refreshed, and the other three keep whatever they last held.
     */
    public AppConstants.UserType2 userType;
    public TutorLoginDetails tutorLoginDetails;
    public StudentLoginDetails studentLoginDetails;
    public ParentLoginDetails parentLoginDetails;
    public GuestLoginDetails guestLoginDetails;

    /**
     * The source of user type, login details, selected student and app config for everything here;
     * it must be ready before setupDrawer or onResume run.
     */
    public abstract BasePresenter2<HomeView> getPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the drawer on every resume, so details changed elsewhere, such as a newly
        // selected student, show when the screen returns.
        refreshDrawer();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return super.getActivityComponent();
    }

    private void openLoginRegistration(View view) {
        // Closes the drawer, then navigates through a deep link to the login/registration screen,
        // always acting as a guest.
        drawerLayout.closeDrawers();
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkHandler.DeeplinkNavigator.navigate(this, deeplinkModel, AppConstants.UserType2.GUEST.getValue());
    }

    public static DrawerLayout getDrawerLayout(DrawerBaseActivity drawerBaseActivity) {
        // Lets the anonymous option-click listener reach this activity's drawer.
        return drawerBaseActivity.drawerLayout;
    }

    private void switchStudent(DrawerChildrenFragment fragment, StudentBaseModel studentModel) {

        // Choosing a different student stores the new selection and starts LoginLandingActivity;
        // choosing the one already selected only dismisses the dialog.
        if (getPresenter().getSelectedStudentId() != studentModel.getStudentId()) {
            getPresenter().setSelectedStudentId(studentModel.getStudentId());
            startActivity(LoginLandingActivity.Companion.createIntent(this));
        } else {
            fragment.dismiss();
        }
    }

    private void dismissAndSearchStudent(DrawerChildrenFragment fragment) {
        fragment.dismiss();
        openSearchStudent();
    }

    public final void shareOnFacebook() {
        // Both branches log the same share through AnalyticsManager; only the tracked event label
        // differs for tutors.
        if (userType == AppConstants.UserType2.TUTOR) {
            AnalyticsManager.getInstance().logFacebookShare(this);
            AppConstants.trackEvent("Share FB Tutor Click");
        } else {
            AnalyticsManager.getInstance().logFacebookShare(this);
            AppConstants.trackEvent("Share FB Student/Parent Click");
        }
    }

    public final void openSearchStudent() {
        Intent intent = new Intent(DrawerBaseActivity.this, SearchStudentActivity.class);
        intent.putExtra("param_can_go_back", true);
        startActivity(intent);
    }

    public void openPayments() {
        // Parents can open payments only once a student is linked; everyone else opens them
        // directly, and tutors also record a tracking event first.
        if (getPresenter().isParent()) {
            if (getPresenter().hasLinkedStudent()) {
                Intent intent = new Intent(DrawerBaseActivity.this, PaymentsActivity.class);
                startActivity(intent);
            } else {
                showMessage("Please link a student first!!");
            }
        } else {
            if (getPresenter().isTutor()) {
                AppConstants.trackEvent(this, "Payments click tutor");
            }
            Intent intent = new Intent(DrawerBaseActivity.this, PaymentsActivity.class);
            startActivity(intent);
        }
    }

    public void refreshDrawer() {
        resolveUserType();
        updateUserInfo();
        setupDrawerOptions();
        updateRevolveTextView();
    }

    public void openAppDownloads() {
        AppConstants.trackEvent("App downloads Click");
        startActivity(new Intent(this, SignUpsActivity.class).putExtra("PARAM_VIEW_TYPE", 69));
    }

    public void openSmsRecharge() {
        // Only tutors reach SMS recharge; for any other user this does nothing.
        if (getPresenter().isTutor()) {
            startActivity(new Intent(this, SmsRechargeActivity.class));
        }
    }

    public void updateUserAvatar() {
        // Picks the user model for the current type; a guest or an unknown type leaves it null,
        // and then the avatar is not touched.
        UserBaseModel userBaseModel = null;
        if (userType == AppConstants.UserType2.TUTOR) {
            userBaseModel = tutorLoginDetails.getUser();
        } else if (userType == AppConstants.UserType2.STUDENT) {
            userBaseModel = studentLoginDetails.getUser();
        } else if (userType == AppConstants.UserType2.PARENT) {
            userBaseModel = parentLoginDetails.getUser();
        }
        if (userBaseModel != null) {
            // Prefers the presenter's profile picture URL; when it is empty an empty URL is passed
            // instead, and ImageLoader gets the user's name in both cases.
            if (!TextUtils.isEmpty(getPresenter().getProfilePicUrl()))
                ImageLoader.load(civ_dp, getPresenter().getProfilePicUrl(), userBaseModel.getName());
            else
                ImageLoader.load(civ_dp, "", userBaseModel.getName());
        }
    }

    public final void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public final void setDrawerView(View drawerView) {
        this.drawerView = drawerView;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void updateUserInfo() {

        // Only guests change these two share views; for the other types this method leaves them as
        // they already were.
        if(userType == AppConstants.UserType2.GUEST) {
            ll_share_on_fb_hyperlink.setVisibility(View.VISIBLE);
            rl_share_on_fb.setVisibility(View.GONE);
        }
        // Each branch reads the details field that resolveUserType filled for the same type, so
        // resolveUserType must run before this method.
        if (userType == AppConstants.UserType2.TUTOR) {
            UserBaseModel userBaseModel = tutorLoginDetails.getUser();
            tv_name.setText(userBaseModel.getName());
            ImageLoader.load(civ_dp, userBaseModel.getImageUrl(), userBaseModel.getName());
            ll_change_student.setVisibility(View.GONE);
            if (TextUtils.isEmpty(userBaseModel.getBio())) {
                tv_about_user.setVisibility(View.GONE);
            } else {
                tv_about_user.setVisibility(View.VISIBLE);
                tv_about_user.setText(userBaseModel.getBio());
            }

            // Faculty tutors never see the premium views. Other tutors see the renewal info when
            // premium status is 1, and the purchase prompt for any other status.
            if (!tutorLoginDetails.getPremiumType().contentEquals("faculty")) {
                if (tutorLoginDetails.getPremiumStatus() == 1) {
                    ll_tutor_pro_info.setVisibility(View.VISIBLE);
                    // Formats the premium expiry with the full-month date pattern from resources.
                    tv_renew_date.setText(DateUtils2.formatDate(tutorLoginDetails.getPremiumExpiry(), getString(R.string.date_format_month_full)));
                    rl_purchase_premium.setVisibility(View.GONE);
                } else {
                    ll_tutor_pro_info.setVisibility(View.GONE);
                    rl_purchase_premium.setVisibility(View.VISIBLE);
                }
            } else {
                rl_purchase_premium.setVisibility(View.GONE);
                ll_tutor_pro_info.setVisibility(View.GONE);
            }

        } else if (userType == AppConstants.UserType2.STUDENT) {
            UserBaseModel userBaseModel = studentLoginDetails.getUser();
            tv_name.setText(userBaseModel.getName());
            ImageLoader.load(civ_dp, userBaseModel.getImageUrl(), userBaseModel.getName());
            ll_change_student.setVisibility(View.GONE);
            if (TextUtils.isEmpty(userBaseModel.getBio())) {
                tv_about_user.setVisibility(View.GONE);
            } else {
                tv_about_user.setVisibility(View.VISIBLE);
                tv_about_user.setText(userBaseModel.getBio());
            }
            ll_tutor_pro_info.setVisibility(View.GONE);
            rl_purchase_premium.setVisibility(View.GONE);

        } else if (userType == AppConstants.UserType2.PARENT) {
            UserBaseModel userBaseModel = parentLoginDetails.getUser();
            tv_name.setText(userBaseModel.getName());
            ImageLoader.load(civ_dp, userBaseModel.getImageUrl(), userBaseModel.getName());
            // Only parents see the change-student row; the bio line is not used for them.
            ll_change_student.setVisibility(View.VISIBLE);
            ll_tutor_pro_info.setVisibility(View.GONE);
            rl_purchase_premium.setVisibility(View.GONE);
            UserBaseModel selectedStudent = findSelectedStudent(getPresenter().getParentLoginDetails().getChildren());
            // With no matching selected child, the header student image and the about text keep
            // whatever they showed before.
            if (selectedStudent != null) {
                ImageLoader.load(civ_student_dp, selectedStudent.getImageUrl(), selectedStudent.getName());
                tv_about_user.setText("Currently viewing ".concat(selectedStudent.getName()));
            }
        } else if (userType == AppConstants.UserType2.GUEST) {
            UserBaseModel userBaseModel = guestLoginDetails.getUser();
            tv_name.setText(userBaseModel.getName());
            ImageLoader.load(civ_dp, userBaseModel.getImageUrl(), userBaseModel.getName());
            ll_change_student.setVisibility(View.GONE);
            ll_guest_login.setVisibility(View.VISIBLE);
            // Runs on each refresh for a guest; setOnClickListener replaces the previous listener,
            // so clicks never stack.
            btSignUp.setOnClickListener(view->{
               openLoginRegistration(view);
            });
            if (TextUtils.isEmpty(userBaseModel.getBio())) {
                tv_about_user.setVisibility(View.GONE);
            } else {
                tv_about_user.setVisibility(View.VISIBLE);
                tv_about_user.setText(userBaseModel.getBio());
            }
            ll_tutor_pro_info.setVisibility(View.GONE);
            rl_purchase_premium.setVisibility(View.GONE);
        }
    }

    public final StudentBaseModel findSelectedStudent(ArrayList<StudentBaseModel> childList) {
        // -1 means no student is selected, and null is returned. Otherwise the first child whose
        // ID matches is returned, or null if none does; childList is only read in that case, so it
        // must be non-null then.
        if (getPresenter().getSelectedStudentId() == -1) {
            return null;
        }
        for (StudentBaseModel studentModel : childList) {
            if (studentModel.getStudentId() == getPresenter().getSelectedStudentId()) {
                return studentModel;
            }
        }
        return null;
    }

    public void setupDrawer(DrawerLayout drawerLayout, Toolbar toolbar, View drawerView) {

        // A null drawer view stops setup after the message, before anything is stored, so
        // drawerLayout and toolbar stay unset.
        if (drawerView == null) {
            showMessage("Error setting drawer !!");
            return;
        }
        setDrawerLayout(drawerLayout);
        setToolbar(toolbar);
        setDrawerView(drawerView);
        // The user type must be resolved before the header is filled, and the toggle needs
        // drawerLayout and toolbar stored just above.
        resolveUserType();
        setupDrawerToggle();
        updateUserInfo();
        setupDrawerOptions();
        getPresenter().loadDrawerData();
    }

    public final void setupDrawerOptions() {
        // Called on every refresh, so each call builds a new adapter and listener and replaces the
        // old ones.
        rv_drawer_options.setHasFixedSize(true);
        rv_drawer_options.setLayoutManager(new LinearLayoutManager(this));
        drawerOptionsAdapter = new DrawerOptionsAdapter(this, getPresenter().getUserType(), getPresenter());
        drawerOptionsAdapter.setOnItemClickListener(new DrawerOptionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DrawerOptionsModel drawerOptionModel) {
                // An option without a deep link only closes the drawer; one with a link logs its
                // display name as an event, then navigates using the presenter's user type.
                if (drawerOptionModel.getDeeplinkModel() != null) {
                    AnalyticsEvents.INSTANCE.logEvent(drawerOptionModel.getDisplayName());
                    DeeplinkHandler.DeeplinkNavigator.navigate(DrawerBaseActivity.this, drawerOptionModel.getDeeplinkModel(), getPresenter().getUserType());
                }
                getDrawerLayout(DrawerBaseActivity.this).closeDrawers();
            }
        });
        rv_drawer_options.setAdapter(drawerOptionsAdapter);
    }

    public final void updateRevolveTextView() {
        // A revolve status of 1 shows the name-and-contact text; any other value hides it.
        if (getPresenter().getRevolveStatus() == 1) {
            String nameAndId;
            UserBaseModel loggedInUser = getPresenter().getLoggedInUser();
            // Long names are cut to their first nine characters before the contact part is added.
            if (loggedInUser.getName().length() > 10) {
                nameAndId = loggedInUser.getName().substring(0, 9);
            } else {
                nameAndId = loggedInUser.getName();
            }

            // The text becomes name, a colon, then the mobile number, or the email when the mobile
            // is empty.
            if (getPresenter().getLoggedInUser().getMobile().length() > 0) {
                nameAndId = nameAndId + ":" + getPresenter().getLoggedInUser().getMobile();
            } else {
                nameAndId = nameAndId + ":" + getPresenter().getLoggedInUser().getEmail();
            }

            RevolveTextView.Config.setText(nameAndId);
            RevolveTextView.Config.setVisible(true);
        } else {
            RevolveTextView.Config.setVisible(false);
        }
    }

    public final void resolveUserType() {
        // Compares the presenter's numeric user type with each enum value; when none matches,
        // userType and all four details fields stay unchanged.
        if (getPresenter().getUserType() == AppConstants.UserType2.TUTOR.getValue()) {
            userType = AppConstants.UserType2.TUTOR;
            tutorLoginDetails = getPresenter().getTutorLoginDetails();
        } else if (getPresenter().getUserType() == AppConstants.UserType2.STUDENT.getValue()) {
            userType = AppConstants.UserType2.STUDENT;
            studentLoginDetails = getPresenter().getStudentLoginDetails();
        } else if (getPresenter().getUserType() == AppConstants.UserType2.PARENT.getValue()) {
            userType = AppConstants.UserType2.PARENT;
            parentLoginDetails = getPresenter().getParentLoginDetails();
        } else if (getPresenter().getUserType() == AppConstants.UserType2.GUEST.getValue()) {
            userType = AppConstants.UserType2.GUEST;
            guestLoginDetails = getPresenter().getGuestLoginDetails();
        }
    }

    @OnClick(R.id.ll_change_student)
    public void onChangeChildClicked() {
        // Every child in the list is marked signed up before the list is handed to the dialog.
        ArrayList<StudentBaseModel> studentModelList = getPresenter().getParentLoginDetails().getChildren();
        for (StudentBaseModel studentBaseModel : studentModelList) {
            studentBaseModel.setSignedUp(1);
        }

        DrawerChildrenFragment drawerChildrenFragment = new DrawerChildrenFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_list", studentModelList);
        drawerChildrenFragment.setArguments(args);
        // The first callback handles a picked child; the second closes the dialog and opens
        // student search.
        drawerChildrenFragment.setCallbacks(studentModel -> {
            switchStudent(drawerChildrenFragment, studentModel);
        }, () -> {
            dismissAndSearchStudent(drawerChildrenFragment);
        });
        drawerChildrenFragment.show(getSupportFragmentManager(), DrawerChildrenFragment.TAG);
    }

    public final void setupDrawerToggle() {
        // The toggle ties the toolbar's navigation button to opening and closing the drawer.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(DrawerBaseActivity.this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu and updates the toolbar indicator each time the drawer
                // finishes opening.
                invalidateOptionsMenu();
                syncState();
                HashMap<String, Object> properties = new HashMap<>();
                // Records a drawer-open event with an empty property map.
                AnalyticsHelper.Tracker.track(getAnalyticsContext(), properties);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                syncState();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs once after registering, so the indicator matches the drawer's state at setup time.
        drawerToggle.syncState();
        // Turns off nested scrolling for the option list, leaving scrolling to its parent.
        ViewCompat.setNestedScrollingEnabled(rv_drawer_options, false);
    }

    @OnClick(R.id.ll_upgrade_pro)
    public void onUpgradeProClicked() {
        // Opens the Intercom message composer prefilled with the premium text, then closes the
        // drawer.
        Intercom.client().displayMessageComposer(getString(R.string.str_get_premium_text_new));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.ll_share_on_fb_hyperlink)
    public void onShareToFbClicked() {
        shareOnFacebook();
        // When the app config has no URL, the Play Store listing built from this app's package
        // name is shared instead.
        String referralUrl = getPresenter().getAppConfig().getAppUrl();
        if (TextUtils.isEmpty(referralUrl)) {
            ErrorLogger.shareLink(DrawerBaseActivity.this, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        } else {
            ErrorLogger.shareLink(DrawerBaseActivity.this, referralUrl);
        }
    }
}
