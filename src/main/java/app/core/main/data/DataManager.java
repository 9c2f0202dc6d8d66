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
    static final String PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
    static final String PREF_KEY_USER = "PREF_KEY_USER";
    static final String PREF_KEY_MOBILE_NUMBER = "PREF_KEY_MOBILE_NUMBER";

    private final SharedPreferences prefs;
    private final ApiService api;
    private final Gson gson = new Gson();

    public DataManager(Context context, ApiService api) {
        this.prefs = context.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);
        this.api = api;
    }

    public ApiService getApi() {
        return api;
    }

    public String getAccessToken() {
        return prefs.getString(PREF_KEY_ACCESS_TOKEN, null);
    }

    public boolean isLoggedIn() {
        return getAccessToken() != null && getLoggedInUser() != null;
    }

    /** Stores what a verified OTP returned: the access token and the user. */
    public void saveLoginSession(UserLoginDetails details) {
        prefs.edit()
                .putString(PREF_KEY_ACCESS_TOKEN, details.getAccessToken())
                .putString(PREF_KEY_USER, gson.toJson(details.getUser()))
                .apply();
    }

    public void logout() {
        prefs.edit().remove(PREF_KEY_ACCESS_TOKEN).remove(PREF_KEY_USER).apply();
    }

    public UserBaseModel getLoggedInUser() {
        String json = prefs.getString(PREF_KEY_USER, null);
        return json == null ? null : gson.fromJson(json, UserBaseModel.class);
    }

    public String getUserId() {
        UserBaseModel user = getLoggedInUser();
        return user == null ? null : user.getId();
    }

    public int getUserType() {
        UserBaseModel user = getLoggedInUser();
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
        return prefs.getString("PREF_KEY_HELP_VIDEOS", null);
    }

    public void saveHelpVideos(String json) {
        prefs.edit().putString("PREF_KEY_HELP_VIDEOS", json).apply();
    }

    public Single<JsonElement> sendTrackingEvent(JsonObject event) {
        return api.sendTrackingEvent(event);
    }

    public Single<GenerateOtp.GenerateOtpResponse> generateOtp(GenerateOtp request) {
        return api.generateOtp(request);
    }

    public Single<UserLoginDetails> verifyOtp(String numberOrEmail, String otp, long sessionId) {
        JsonObject body = new JsonObject();
        body.addProperty("numberOrEmail", numberOrEmail);
        body.addProperty("otp", otp);
        body.addProperty("sessionId", sessionId);
        return api.verifyOtp(body);
    }
}
