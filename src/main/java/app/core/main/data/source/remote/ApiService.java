package app.core.main.data.source.remote;

import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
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

    // issue 4: batch details

    // issue 5: coupons

    // issue 6: video store
    @DELETE("online_batches/{code}")
    Single<JsonElement> deleteOnlineBatch(@Path("code") String batchCode);

    @GET("store_test_stats")
    Single<co.valmera.app.data.model.videostore.StoreList<co.valmera.app.data.model.tests.student.StudentTestStatsv2>> getStoreTestStats(
            @Query("courseId") int courseId, @Query("batchTestId") String batchTestId, @Query("contentId") int contentId,
            @Query("studentId") String studentId);

    @POST("course_recommendations")
    Single<JsonElement> sendCourseRecommendation(@Body JsonObject recommendation);

    @GET("store_courses/{id}/recommend_users")
    Single<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel.RecommendUserResponse> getRecommendUsers(
            @Path("id") int courseId, @QueryMap java.util.Map<String, String> query);

    @GET("recommend_filters")
    Single<co.valmera.app.data.model.videostore.StoreList<app.core.main.ui.common.videostore.filters.FilterItem>> getRecommendFilters();

    @GET("store_courses/{id}/detail")
    Single<co.valmera.app.data.model.videostore.course.CourseDetailModel> getCourseDetail(@Path("id") int courseId);

    @GET("batch_tab_settings/{code}")
    Single<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> getBatchTabSettings(@Path("code") String batchCode);

    @PUT("batch_tab_settings/{code}")
    Single<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> updateBatchTabSettings(
            @Path("code") String batchCode, @Body co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings settings);

    @POST("store_courses/{id}/purchase")
    Single<JsonElement> purchaseCourse(@Path("id") int courseId, @Body JsonObject payment);

    // issue 7: players and downloads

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
