package app.core.main.data.source.remote;

import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/** The app's REST API, relative to the base URL (AppModule.getBaseUrl). */
public interface ApiService {
    @POST("tracking_events")
    Single<JsonElement> sendTrackingEvent(@Body JsonObject event);

    @POST("otp/generate")
    Single<GenerateOtp.GenerateOtpResponse> generateOtp(@Body GenerateOtp request);

    @POST("otp/verify")
    Single<UserLoginDetails> verifyOtp(@Body JsonObject request);

    // issue 3: homes and drawer
    /** A page of a collection: {data: [...], total, page}, filtered by the query's fields. */
    @GET("{collection}")
    Single<JsonObject> listItems(@Path(value = "collection", encoded = true) String collection, @QueryMap Map<String, String> query);

    @GET("{collection}/{id}")
    Single<JsonObject> getItem(@Path("collection") String collection, @Path("id") String id);

    @POST("{collection}")
    Single<JsonObject> createItem(@Path(value = "collection", encoded = true) String collection, @Body JsonObject item);

    @PATCH("{collection}/{id}")
    Single<JsonObject> updateItem(@Path("collection") String collection, @Path("id") String id, @Body JsonObject changes);

    // issue 4: batch details

    // issue 5: coupons

    // issue 6: video store

    // issue 7: players and downloads
    @POST("video_updates")
    Single<JsonElement> sendVideoUpdate(@Body JsonObject update);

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
