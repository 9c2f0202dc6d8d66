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
    @retrofit2.http.GET("chats/conversations")
    Single<co.valmera.app.data.model.chatV2.ConversationModelV2.ConversationResponse> getConversations(
            @retrofit2.http.Query("type") int type, @retrofit2.http.Query("filter") String filter,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("page") int page,
            @retrofit2.http.Query("limit") int limit);

    @retrofit2.http.GET("chats/conversations/{id}")
    Single<co.valmera.app.data.model.chatV2.Conversation> getConversation(@retrofit2.http.Path("id") int id);

    @retrofit2.http.GET("chats/categories")
    Single<co.valmera.app.data.model.chatV2.CategoryResponseModel.CategoryResponse> getCategories(@retrofit2.http.Query("parents") String parentIds);

    @POST("chats/categories/submit")
    Single<co.valmera.app.data.model.chatV2.CategoryResponseModel.SubmitResponse> submitCategories(@Body JsonObject body);

    @retrofit2.http.GET("chats/filters")
    Single<co.valmera.app.data.model.chatV2.filters.FiltersData> getChatFilters(@retrofit2.http.Query("type") String type,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("limit") int limit);

    @retrofit2.http.GET("chats/recipients")
    Single<co.valmera.app.data.model.chatV2.RecipientsResponse> getChatRecipients(@retrofit2.http.Query("conversationId") Integer conversationId,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("batchIds") String batchIds,
            @retrofit2.http.Query("courseIds") String courseIds, @retrofit2.http.Query("appDownloads") String appDownloads,
            @retrofit2.http.Query("userTypes") String userTypes, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("limit") int limit);

    @retrofit2.http.GET("chats/conversations/{id}/participants")
    Single<co.valmera.app.data.model.chatV2.ParticipantsResponseModel> getParticipants(@retrofit2.http.Path("id") int conversationId,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("limit") int limit);

    @POST("chats/conversations/{id}/participants")
    Single<JsonObject> addParticipants(@retrofit2.http.Path("id") int conversationId, @Body JsonObject body);

    @retrofit2.http.PUT("chats/conversations/{id}/participants/{userId}")
    Single<JsonObject> updateParticipant(@retrofit2.http.Path("id") int conversationId, @retrofit2.http.Path("userId") int userId, @Body JsonObject body);

    @retrofit2.http.DELETE("chats/conversations/{id}/participants/{userId}")
    Single<JsonObject> removeParticipant(@retrofit2.http.Path("id") int conversationId, @retrofit2.http.Path("userId") int userId);

    @retrofit2.http.PUT("conversations/{id}")
    Single<co.valmera.app.data.model.chatV2.Conversation> updateConversation(@retrofit2.http.Path("id") int conversationId, @Body JsonObject body);

    @POST("chats/groups")
    Single<co.valmera.app.data.model.chatV2.Conversation> createGroup(@Body JsonObject body);

    @retrofit2.http.GET("help_videos")
    Single<JsonObject> getHelpVideos(@retrofit2.http.Query("type") String type);
}
