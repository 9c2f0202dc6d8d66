package app.core.main.data.source.remote;

import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The app's REST API, relative to the base URL (AppModule.getBaseUrl). */
public interface ApiService {
    @POST("tracking_events")
    Single<JsonElement> sendTrackingEvent(@Body JsonObject event);

    @POST("otp/generate")
    Single<GenerateOtp.GenerateOtpResponse> generateOtp(@Body GenerateOtp request);

    @POST("otp/verify")
    Single<UserLoginDetails> verifyOtp(@Body JsonObject request);

    // issue 3: homes and drawer

    // issue 4: batch details

    // issue 5: coupons

    // issue 6: video store

    // issue 7: players and downloads
    @POST("video_updates")
    Single<JsonElement> sendVideoUpdate(@Body JsonObject update);

    @retrofit2.http.GET("player_settings")
    Single<JsonObject> fetchPlayerSettings();

    @POST("video_stats")
    Single<JsonElement> saveVideoStats(@Body JsonObject stats);

    // issue 8: live class

    // issue 9: tests, classes, batches, fees, SMS, credits
    @retrofit2.http.GET("credit_info/{id}")
    Single<co.valmera.app.data.model.credit.CreditInfo> getCreditInfo(@retrofit2.http.Path("id") String orgId);

    @retrofit2.http.GET("sms/details")
    Single<co.valmera.app.data.model.sms.SmsDetailsModel> getSmsDetails();

    @retrofit2.http.GET("live_stream/details")
    Single<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> getLiveStreamDetails();

    @POST("sms/recharge")
    Single<co.valmera.app.data.model.sms.SmsDetailsModel> rechargeSms(@Body JsonObject body);

    @POST("live_stream/recharge")
    Single<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> rechargeLiveStream(@Body JsonObject body);

    // issue 10: notifications and chat
}
