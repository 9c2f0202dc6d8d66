/*
 * Keeps the user's session and settings in a private SharedPreferences file and passes API calls
 * on to ApiService. The session is an access token plus the user as JSON, written by
 * saveLoginSession or saveLoginDetails. The user getters parse that JSON again on each call, so no
 * cached user can go stale. Login and organization details are stored as raw JSON and parsed on
 * demand into whatever class the caller names. For a type 3 account the selected child decides
 * whose data the screens show, and logout clears only the session, login details and selected
 * child.
 */
package app.core.main.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.main.data.source.remote.ApiService;
import co.valmera.app.data.model.UserBaseModel;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;

/**
 * The app's one data source: the stored session and settings (SharedPreferences "valmera_pref")
 * and the REST API.
 */
public class DataManager {
    /**
     * Key names under which values are already stored; renaming one leaves the old value unread.
     */
    static final String PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
    static final String PREF_KEY_USER = "PREF_KEY_USER";
    static final String PREF_KEY_MOBILE_NUMBER = "PREF_KEY_MOBILE_NUMBER";

    private final SharedPreferences prefs;
    private final ApiService api;
    /**
     * One Gson instance serves every read and write of the stored JSON.
     */
    private final Gson gson = new Gson();

    public DataManager(Context context, ApiService api) {
        this.prefs = context.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);
        this.api = api;
    }

    public ApiService getApi() {
        return api;
    }

    /** A hash of the session's token, for links that name the user without carrying the token. */
    public String getHash() {
        // A missing token is hashed as an empty string rather than passed on as null.
        return co.valmera.app.ValmeraApplication.md5Hex(getAccessToken() == null ? "" : getAccessToken());
    }

    public String getAccessToken() {
        return prefs.getString(PREF_KEY_ACCESS_TOKEN, null);
    }

    public boolean isLoggedIn() {
        // Needs both the token and a stored user; a token without user JSON counts as logged out.
        return getAccessToken() != null && getLoggedInUser() != null;
    }

    /** Stores what a verified OTP returned: the access token and the user. */
    public void saveLoginSession(UserLoginDetails details) {
        // apply writes to disk in the background, but reads through prefs see the new values right
        // away.
        prefs.edit()
                .putString(PREF_KEY_ACCESS_TOKEN, details.getAccessToken())
                .putString(PREF_KEY_USER, gson.toJson(details.getUser()))
                .apply();
    }

    public void logout() {
        // Mobile number, org details, help videos, permission flags, unread count, push token, UTM
        // and coach mark entries are not removed, so they outlast a logout.
        prefs.edit().remove(PREF_KEY_ACCESS_TOKEN).remove(PREF_KEY_USER).remove(PREF_KEY_LOGIN_DETAILS)
                .remove("PREF_KEY_SELECTED_STUDENT").apply();
    }

    public UserBaseModel getLoggedInUser() {
        String json = prefs.getString(PREF_KEY_USER, null);
        // Parsed fresh on every call; null before any login and after logout.
        return json == null ? null : gson.fromJson(json, UserBaseModel.class);
    }

    public String getUserId() {
        UserBaseModel user = getLoggedInUser();
        return user == null ? null : user.getId();
    }

    public int getUserType() {
        UserBaseModel user = getLoggedInUser();
        // 0 when no user is stored, which never matches the type 3 checks below.
        return user == null ? 0 : user.getType();
    }

    public String getUserName() {
        UserBaseModel user = getLoggedInUser();
        return user == null ? null : user.getName();
    }

    public String getUserImageUrl() {
        UserBaseModel user = getLoggedInUser();
        return user == null ? null : user.getImageUrl();
    }

    public void setMobileNumber(String mobileNumber) {
        prefs.edit().putString(PREF_KEY_MOBILE_NUMBER, mobileNumber).apply();
    }

    public String getMobileNumber() {
        return prefs.getString(PREF_KEY_MOBILE_NUMBER, null);
    }

    /** The help videos the server offers (as JSON), kept for the screens that show them. */
    public String getHelpVideos() {
        // Raw JSON, null until saveHelpVideos has run.
        return prefs.getString("PREF_KEY_HELP_VIDEOS", null);
    }

    public void saveHelpVideos(String json) {
        prefs.edit().putString("PREF_KEY_HELP_VIDEOS", json).apply();
    }

    public Single<JsonElement> sendTrackingEvent(JsonObject event) {
        return api.sendTrackingEvent(event);
    }

    // Homes and drawer: the session's login details, organization settings and home state.
    static final String PREF_KEY_LOGIN_DETAILS = "PREF_KEY_LOGIN_DETAILS";
    static final String PREF_KEY_ORG_DETAILS = "PREF_KEY_ORG_DETAILS";

    public void saveLoginDetails(JsonObject details) {
        // The "user" member is also copied to the user key, so getLoggedInUser and the getters
        // above see this login just as they would after saveLoginSession.
        prefs.edit().putString(PREF_KEY_LOGIN_DETAILS, details.toString()).putString(PREF_KEY_USER, details.get("user").toString()).apply();
    }

    /** The stored login details, read as the given class (TutorLoginDetails, ParentLoginDetails...). */
    public <T> T getLoginDetails(Class<T> type) {
        String json = prefs.getString(PREF_KEY_LOGIN_DETAILS, null);
        // Gson fills whichever fields of the given class appear in the stored JSON, so one string
        // can be read as different classes.
        return json == null ? null : gson.fromJson(json, type);
    }

    public void saveOrgDetails(JsonObject org) {
        prefs.edit().putString(PREF_KEY_ORG_DETAILS, org.toString()).apply();
    }

    public <T> T getOrgDetails(Class<T> type) {
        String json = prefs.getString(PREF_KEY_ORG_DETAILS, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    /** The parent's child the app shows: the one picked, else the first linked; -1 for none. */
    public int getSelectedStudentId() {
        int selected = prefs.getInt("PREF_KEY_SELECTED_STUDENT", -1);
        // With nothing stored and a type 3 user whose first child has student id 41, returns 41
        // without storing it; other users get -1.
        if (selected == -1 && getUserType() == 3) {
            co.valmera.app.data.model.login_signup_otp.ParentLoginDetails details =
                    getLoginDetails(co.valmera.app.data.model.login_signup_otp.ParentLoginDetails.class);
            if (details != null && !details.getChildren().isEmpty()) selected = details.getChildren().get(0).getStudentId();
        }
        return selected;
    }

    public void setSelectedStudentId(int studentId) {
        prefs.edit().putInt("PREF_KEY_SELECTED_STUDENT", studentId).apply();
    }

    /** The user whose data the screens show: a parent's selected child, else the user. */
    public String getViewedUserId() {
        // Login details are read only for a type 3 user; anyone else gets their own id.
        co.valmera.app.data.model.login_signup_otp.ParentLoginDetails details = getUserType() == 3
                ? getLoginDetails(co.valmera.app.data.model.login_signup_otp.ParentLoginDetails.class) : null;
        if (details != null) {
            int selected = getSelectedStudentId();
            for (co.valmera.app.data.model.base.StudentBaseModel child : details.getChildren()) {
                // Matches on student id but returns the child's user id; when no child matches, as
                // with -1, the user's own id is returned.
                if (child.getStudentId() == selected) return child.getId();
            }
        }
        return getUserId();
    }

    public boolean isPermissionAccepted() {
        // Keyed by user id, so each account on the device keeps its own answer; with no user,
        // Java's string concatenation makes the key end in "null".
        return prefs.getBoolean("PREF_KEY_PERMISSION_ACCEPTED_" + getUserId(), false);
    }

    public void setPermissionAccepted(boolean accepted) {
        prefs.edit().putBoolean("PREF_KEY_PERMISSION_ACCEPTED_" + getUserId(), accepted).apply();
    }

    public int getUnreadNotificationCount() {
        // 0 until a count has been stored.
        return prefs.getInt("PREF_KEY_UNREAD_COUNT", 0);
    }

    public void setUnreadNotificationCount(int count) {
        prefs.edit().putInt("PREF_KEY_UNREAD_COUNT", count).apply();
    }

    public String getPushToken() {
        // Null until something writes this key.
        return prefs.getString("PREF_KEY_PUSH_TOKEN", null);
    }

    public boolean isUtmSynced() {
        return prefs.getBoolean("PREF_KEY_UTM_SYNCED", false);
    }

    public void setUtmSynced(boolean synced) {
        prefs.edit().putBoolean("PREF_KEY_UTM_SYNCED", synced).apply();
    }

    /**
     * Reads any key in the same file as the named entries above, so a key passed here can reach
     * theirs.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getCoachMarkShownCount() {
        return prefs.getInt("PREF_KEY_COACH_MARK_COUNT", 0);
    }

    public void setCoachMarkShownCount(int count) {
        prefs.edit().putInt("PREF_KEY_COACH_MARK_COUNT", count).apply();
    }

    public String getLastShownDate() {
        // Defaults to an empty string, not null as the other string getters do.
        return prefs.getString("PREF_KEY_COACH_MARK_DATE", "");
    }

    public void setLastShownDate(String date) {
        prefs.edit().putString("PREF_KEY_COACH_MARK_DATE", date).apply();
    }

    public Single<GenerateOtp.GenerateOtpResponse> generateOtp(GenerateOtp request) {
        return api.generateOtp(request);
    }

    /**
     * The body is built by hand; sessionId goes in as a JSON number.
     */
    public Single<UserLoginDetails> verifyOtp(String numberOrEmail, String otp, long sessionId) {
        JsonObject body = new JsonObject();
        body.addProperty("numberOrEmail", numberOrEmail);
        body.addProperty("otp", otp);
        body.addProperty("sessionId", sessionId);
        return api.verifyOtp(body);
    }
}
