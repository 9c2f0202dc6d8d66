/*
 * Declares the HTTP endpoints as Retrofit methods: each annotation gives the verb and a path
 * relative to the base URL, @Path and @Query arguments fill the URL, and @Body objects become the
 * JSON request body. Every method returns an RxJava Single, so no request goes out until it is
 * subscribed, and it then emits one parsed response or an error. Replies are parsed into model
 * classes or, where callers read fields by hand, into Gson JsonObject or JsonElement. DataManager
 * hands this out through getApi and wraps a few calls such as verifyOtp.
 */
package app.core.main.data.source.remote;

import co.valmera.app.data.model.login_signup_otp.GenerateOtp;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;

import app.shared.main.ui.tutor.coupons.models.CouponActionResponse;
import app.shared.main.ui.tutor.coupons.models.CouponDetailResponse;
import co.valmera.app.data.model.coupon.CouponCreateModel;
import co.valmera.app.data.model.videostore.course.CourseListModel;
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel;
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel;
import core.app.shared.ui.tutor.coupons.selection.CouponSelectionModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Single;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.QueryMap;

/** The app's REST API, relative to the base URL (AppModule.getBaseUrl). */
public interface ApiService {
    /**
     * Posts the event JSON unchanged; the reply stays an untyped JsonElement.
     */
    @POST("tracking_events")
    Single<JsonElement> sendTrackingEvent(@Body JsonObject event);

    /**
     * The request model is serialized as the body, and the reply is parsed into
     * GenerateOtpResponse.
     */
    @POST("otp/generate")
    Single<GenerateOtp.GenerateOtpResponse> generateOtp(@Body GenerateOtp request);

    /**
     * DataManager.verifyOtp builds the body from numberOrEmail, otp and sessionId; the reply is
     * what saveLoginSession stores.
     */
    @POST("otp/verify")
    Single<UserLoginDetails> verifyOtp(@Body JsonObject request);

    // Homes and drawer
    /** A page of a collection: {data: [...], total, page}, filtered by the query's fields. */
    @GET("{collection}")
    Single<JsonObject> listItems(@Path(value = "collection", encoded = true) String collection, @QueryMap Map<String, String> query);

    /**
     * Unlike listItems, the collection here is not marked encoded, so Retrofit percent-encodes a
     * slash in it instead of treating it as a nested path.
     */
    @GET("{collection}/{id}")
    Single<JsonObject> getItem(@Path("collection") String collection, @Path("id") String id);

    /**
     * Encoded like listItems, so a collection such as "a/b" posts to the nested path a/b.
     */
    @POST("{collection}")
    Single<JsonObject> createItem(@Path(value = "collection", encoded = true) String collection, @Body JsonObject item);

    /**
     * PATCH sends only the changed fields; collection and id are both percent-encoded.
     */
    @PATCH("{collection}/{id}")
    Single<JsonObject> updateItem(@Path("collection") String collection, @Path("id") String id, @Body JsonObject changes);

    // Batch details
    @retrofit2.http.GET("organizations/{id}")
    Single<co.valmera.app.data.model.login_signup_otp.OrganizationDetails> getOrganization(@retrofit2.http.Path("id") String id);

    /**
     * folderId, page and limit are primitives and are always sent; a null String filter such as
     * tags or search is left out of the URL.
     */
    @retrofit2.http.GET("resource_library")
    Single<co.valmera.app.data.model.resources.FreeResourceV2ApiModel> getResources(@retrofit2.http.Query("batchCode") String batchCode, @retrofit2.http.Query("folderId") int folderId, @retrofit2.http.Query("tags") String tags,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("sort") String sort, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("limit") int limit);

    /**
     * Returns the tags as a ListResponse of NameId entries, with no filter parameters.
     */
    @retrofit2.http.GET("resource_tags")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.base.NameId>> getResourceTags();

    /**
     * Records a share; the body fields are built entirely by the caller.
     */
    @POST("resource_shares")
    Single<JsonElement> markVideoShared(@Body JsonObject body);

    /**
     * Creates a resource from a caller-built body; the reply is left untyped.
     */
    @POST("resources")
    Single<JsonElement> addResource(@Body JsonObject body);

    /**
     * Changes one resource, named by its numeric id, with only the fields in the body.
     */
    @retrofit2.http.PATCH("resources/{id}")
    Single<JsonElement> updateResource(@retrofit2.http.Path("id") int id, @Body JsonObject body);

    /**
     * Deletes by numeric id with no body.
     */
    @retrofit2.http.DELETE("resources/{id}")
    Single<JsonElement> deleteResource(@retrofit2.http.Path("id") int id);

    /**
     * Creates a folder from a caller-built body.
     */
    @POST("resource_folders")
    Single<JsonElement> createResourceFolder(@Body JsonObject body);

    /**
     * Changes one folder by numeric id.
     */
    @retrofit2.http.PATCH("resource_folders/{id}")
    Single<JsonElement> updateResourceFolder(@retrofit2.http.Path("id") int id, @Body JsonObject body);

    /**
     * Unlike deleteResource, deleting a folder also sends the batch code as a query.
     */
    @retrofit2.http.DELETE("resource_folders/{id}")
    Single<JsonElement> deleteResourceFolder(@retrofit2.http.Path("id") int id, @retrofit2.http.Query("batchCode") String batchCode);

    /**
     * The role is sent as a query, so one batch code can give different overviews; parsed into
     * BatchList.
     */
    @retrofit2.http.GET("batch_overview/{batchCode}")
    Single<co.valmera.app.data.model.batch.list.BatchList> fetchBatchOverview(@retrofit2.http.Path("batchCode") String batchCode, @retrofit2.http.Query("role") String role);

    /**
     * PUT sends the new archive state in the body for the batch code in the path.
     */
    @retrofit2.http.PUT("batch_archive/{batchCode}")
    Single<JsonElement> updateArchiveStatus(@retrofit2.http.Path("batchCode") String batchCode, @Body JsonObject body);

    /** Adds people (by id, else name and mobile) to a batch's students or faculties (type), with a co-owner's rights. */
    @POST("batches/code/{batchCode}/members")
    Single<JsonObject> addBatchMembers(@retrofit2.http.Path("batchCode") String batchCode, @Body JsonObject body);

    /**
     * The numeric session id goes in the path; isAgora is a primitive, so it is always sent as
     * true or false.
     */
    @retrofit2.http.DELETE("live_sessions/{id}")
    Single<JsonElement> cancelLiveSession(@retrofit2.http.Path("id") int liveSessionId, @retrofit2.http.Query("isAgora") boolean isAgora);

    /**
     * The typed list of help videos; the overload at the end adds a type and returns raw JSON.
     */
    @retrofit2.http.GET("help_videos")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.jwplayer.HelpVideoData>> getHelpVideos();

    /**
     * classId is always sent; date goes in as the String the caller formats.
     */
    @retrofit2.http.GET("batches/{batchId}/attendance")
    Single<co.valmera.app.data.model.attendance.AttendanceItemModel> fetchAttendance(@retrofit2.http.Path("batchId") int batchId, @retrofit2.http.Query("date") String date, @retrofit2.http.Query("classId") int classId);

    /**
     * POST creates the attendance for the batch; the PUT below replaces it.
     */
    @POST("batches/{batchId}/attendance")
    Single<JsonElement> markAttendance(@retrofit2.http.Path("batchId") int batchId, @Body JsonObject body);

    /**
     * Same path as markAttendance, but a PUT that replaces records already stored.
     */
    @retrofit2.http.PUT("batches/{batchId}/attendance")
    Single<JsonElement> updateAttendance(@retrofit2.http.Path("batchId") int batchId, @Body JsonObject body);

    /**
     * Sets only the topic of the batch's attendance, on its own sub-path.
     */
    @retrofit2.http.PUT("batches/{batchId}/attendance/topic")
    Single<JsonElement> updateAttendanceTopic(@retrofit2.http.Path("batchId") int batchId, @Body JsonObject body);

    /**
     * The batch is named by code, not id; page and limit are always sent, a null search is
     * dropped.
     */
    @retrofit2.http.GET("batches/code/{code}/tests")
    Single<co.valmera.app.data.model.tests.BatchTestsModel> getBatchTests(@retrofit2.http.Path("code") String batchCode, @retrofit2.http.Query("search") String search,
            @retrofit2.http.Query("page") int page, @retrofit2.http.Query("limit") int limit);

    /**
     * Both homework ids go in the path, while batchId travels as a String query.
     */
    @retrofit2.http.GET("homework/{hwId}/students/{studentHwId}")
    Single<co.valmera.app.data.model.homework.AssignmentStudentDetail> fetchStudentHomework(@retrofit2.http.Path("hwId") int hwId,
            @retrofit2.http.Path("studentHwId") int studentHwId, @retrofit2.http.Query("batchId") String batchId);

    /**
     * The new status goes in the body, with the same ids and batchId as fetchStudentHomework.
     */
    @retrofit2.http.PUT("homework/{hwId}/students/{studentHwId}/status")
    Single<JsonElement> saveHomeworkStatus(@retrofit2.http.Path("hwId") int hwId, @retrofit2.http.Path("studentHwId") int studentHwId,
            @retrofit2.http.Query("batchId") String batchId, @Body JsonObject body);

    /**
     * POST with no body: the path and batchId alone name the student to remind.
     */
    @POST("homework/{hwId}/students/{studentHwId}/remind")
    Single<JsonObject> remindHomeworkStudent(@retrofit2.http.Path("hwId") int hwId, @retrofit2.http.Path("studentHwId") int studentHwId,
            @retrofit2.http.Query("batchId") String batchId);

    // Coupons
    @GET("coupons/listing")
    Single<CouponListingBaseModel> getCoupons(@Query("search") String search, @Query("page") int page, @Query("limit") int limit);

    /**
     * The code is percent-encoded into the path, so codes with spaces or slashes still form one
     * segment.
     */
    @GET("coupons/{code}/coupon")
    Single<CouponBaseModel> getCoupon(@Path("code") String code);

    /**
     * Same reply model as getCoupon, so a taken code comes back as a coupon.
     */
    @GET("coupons/{code}/availability")
    Single<CouponBaseModel> checkCouponCode(@Path("code") String code);

    /**
     * Sends the whole CouponCreateModel as the body.
     */
    @POST("coupons")
    Single<CouponBaseModel> createCoupon(@Body CouponCreateModel coupon);

    /**
     * PUT replaces the coupon named by code with the full model.
     */
    @PUT("coupons/{code}")
    Single<CouponBaseModel> editCoupon(@Path("code") String code, @Body CouponCreateModel coupon);

    /** Body: appliedFiltersCourses or appliedFiltersUsers, the log of the new choice. */
    @PATCH("coupons/{code}/assignees")
    Single<CouponBaseModel> updateCouponAssignees(@Path("code") String code, @Body JsonObject body);

    /** Body: isActive, totalLimit, userLimit or minimumCartValueAllowed. */
    @PATCH("coupons/{code}")
    Single<CouponActionResponse> updateCoupon(@Path("code") String code, @Body JsonObject body);

    /**
     * Returns the same CouponActionResponse as updateCoupon.
     */
    @DELETE("coupons/{code}")
    Single<CouponActionResponse> deleteCoupon(@Path("code") String code);

    /**
     * Detail view of one coupon, parsed into CouponDetailResponse.
     */
    @GET("coupons/{code}/details")
    Single<CouponDetailResponse> getCouponDetails(@Path("code") String code);

    /**
     * Students holding the coupon, paged by page and limit.
     */
    @GET("coupons/{code}/students")
    Single<CouponStudentBaseModel> getCouponStudents(@Path("code") String code, @Query("page") int page, @Query("limit") int limit);

    /**
     * Redemptions of the coupon, paged like getCouponStudents.
     */
    @GET("coupons/{code}/redemptions")
    Single<CouponRedemptionBaseModel> getCouponRedemptions(@Path("code") String code, @Query("page") int page, @Query("limit") int limit);

    /** The courses a coupon may be given to: search, page, limit, priceRange "[min,max]". */
    @GET("coupons/courses")
    Single<CourseListModel> getCouponCourses(@QueryMap Map<String, String> query);

    /** The students a coupon may be given to: search, page, limit, courseId / batchId / appDownloadId "[ids]". */
    @GET("coupons/students")
    Single<CouponSelectionModel> getCouponEligibleStudents(@QueryMap Map<String, String> query);

    /** A coupon's history: {"data": [{"action", "at"}, ...]}. */
    @GET("coupon_history")
    Single<JsonObject> getCouponHistory(@Query("couponCode") String code);

    /**
     * filterType is an int, always sent; the reply uses the same GenericFiltersModel as
     * getRecommendFilters.
     */
    @GET("coupon_filters")
    Single<GenericFiltersModel> getFilters(@Query("filterType") int filterType);

    // Video store
    @DELETE("online_batches/{code}")
    Single<JsonElement> deleteOnlineBatch(@Path("code") String batchCode);

    /**
     * courseId and contentId are always sent; batchTestId and studentId are Strings and dropped
     * when null.
     */
    @GET("store_test_stats")
    Single<co.valmera.app.data.model.videostore.StoreList<co.valmera.app.data.model.tests.student.StudentTestStatsv2>> getStoreTestStats(
            @Query("courseId") int courseId, @Query("batchTestId") String batchTestId, @Query("contentId") int contentId,
            @Query("studentId") String studentId);

    /**
     * Posts a caller-built recommendation; the reply is untyped.
     */
    @POST("course_recommendations")
    Single<JsonElement> sendCourseRecommendation(@Body JsonObject recommendation);

    /**
     * Each map entry becomes one query parameter next to the course id in the path.
     */
    @GET("store_courses/{id}/recommend_users")
    Single<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel.RecommendUserResponse> getRecommendUsers(
            @Path("id") int courseId, @QueryMap java.util.Map<String, String> query);

    /**
     * Takes no parameters; the filters are parsed into GenericFiltersModel.
     */
    @GET("recommend_filters")
    Single<co.valmera.app.ui.common.filters.generic.GenericFiltersModel> getRecommendFilters();

    /**
     * Full detail of one store course by numeric id.
     */
    @GET("store_courses/{id}/detail")
    Single<co.valmera.app.data.model.videostore.course.CourseDetailModel> getCourseDetail(@Path("id") int courseId);

    /**
     * Read and write of a batch's tab settings share one model, so a read result can be changed
     * and sent back by updateBatchTabSettings.
     */
    @GET("batch_tab_settings/{code}")
    Single<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> getBatchTabSettings(@Path("code") String batchCode);

    /**
     * PUT replaces the batch's tab settings with the whole model.
     */
    @PUT("batch_tab_settings/{code}")
    Single<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> updateBatchTabSettings(
            @Path("code") String batchCode, @Body co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings settings);

    /**
     * Overview of a store course, separate from getCourseDetail.
     */
    @GET("store_courses/{id}/overview")
    Single<co.valmera.app.data.model.videostore.overview.GetOverviewModel> getCourseOverview(@Path("id") int courseId);

    /**
     * Same settings model as for batches, but found by courseId and wrapped in a StoreList.
     */
    @GET("batch_tab_settings")
    Single<co.valmera.app.data.model.videostore.StoreList<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings>> getCourseTabSettings(
            @Query("courseId") int courseId);

    /**
     * Coupons that apply to one course.
     */
    @GET("store_courses/{id}/coupons")
    Single<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> getCourseCoupons(@Path("id") int courseId);

    /**
     * The order comes back as raw JSON for the caller to read.
     */
    @POST("store_orders")
    Single<JsonObject> createStoreOrder(@Body JsonObject order);

    /**
     * Here the order id is a String in the path, and the payment details go in the body.
     */
    @POST("store_orders/{id}/verify")
    Single<JsonElement> verifyStorePayment(@Path("id") String orderId, @Body JsonObject payment);

    /**
     * PATCH sends only the course settings being changed.
     */
    @PATCH("store_courses/{id}/settings")
    Single<JsonElement> updateCourseSettings(@Path("id") int courseId, @Body JsonObject settings);

    /**
     * Removes the course by numeric id, with no body.
     */
    @DELETE("store_courses/{id}")
    Single<JsonElement> removeStoreCourse(@Path("id") int courseId);

    /**
     * Both ids are primitives and always sent, so a folder must always be named.
     */
    @GET("store_content")
    Single<co.valmera.app.data.model.videostore.StoreList<co.valmera.app.data.model.videostore.content.ContentBaseModel>> getStoreContent(
            @Query("courseId") int courseId, @Query("folderId") int folderId);

    /** A course tab's list: course_announcements, course_updates, store_live_classes or course_purchases. */
    @GET("{list}")
    Single<co.valmera.app.data.model.videostore.StoreList<JsonObject>> getCourseList(@Path("list") String list, @Query("courseId") int courseId);

    /**
     * The payment details go in the body for the course in the path.
     */
    @POST("store_courses/{id}/purchase")
    Single<JsonElement> purchaseCourse(@Path("id") int courseId, @Body JsonObject payment);

    // Players and downloads
    @POST("video_updates")
    Single<JsonElement> sendVideoUpdate(@Body JsonObject update);

    /**
     * No parameters; the settings come back as raw JSON.
     */
    @retrofit2.http.GET("player_settings")
    Single<JsonObject> fetchPlayerSettings();

    /**
     * Posts caller-built stats; the reply is untyped.
     */
    @POST("video_stats")
    Single<JsonElement> saveVideoStats(@Body JsonObject stats);

    /**
     * The key is a query, dropped by Retrofit when null.
     */
    @retrofit2.http.GET("videos")
    Single<JsonObject> fetchVideos(@retrofit2.http.Query("vidKey") String videoKey);

    // Live class
    @retrofit2.http.POST("live_sessions/{id}/start")
    Single<JsonObject> startLiveSession(@retrofit2.http.Path("id") int sessionId);

    /**
     * isTutor is always sent; isExistingSession is a String and left out when null.
     */
    @retrofit2.http.GET("live_sessions/{id}/join")
    Single<co.valmera.app.data.model.liveClasses.LiveSessionResponse> fetchLiveSession(@retrofit2.http.Path("id") int sessionId, @retrofit2.http.Query("isTutor") boolean isTutor, @retrofit2.http.Query("isExistingSession") String isExistingSession);

    /**
     * Ending takes a body, unlike starting, which sends none.
     */
    @retrofit2.http.POST("live_sessions/{id}/end")
    Single<JsonObject> endLiveSession(@retrofit2.http.Path("id") int sessionId, @retrofit2.http.Body JsonObject body);

    /**
     * This call takes the session id as a String, where the other live_sessions calls take an int;
     * from is always sent.
     */
    @retrofit2.http.GET("live_sessions/{id}/signals")
    Single<JsonObject> fetchSessionSignals(@retrofit2.http.Path("id") String sessionId, @retrofit2.http.Query("from") int from);

    /**
     * entityType and entityId are always sent; a null batchCode is dropped.
     */
    @retrofit2.http.GET("live_students")
    Single<co.valmera.app.data.model.liveClasses.LiveStudentsResponse> fetchLiveStudents(@retrofit2.http.Query("entityType") int entityType, @retrofit2.http.Query("entityId") int entityId, @retrofit2.http.Query("batchCode") String batchCode);

    /**
     * Metadata for one user by numeric id, parsed into StudentMetaData.
     */
    @retrofit2.http.GET("users/{id}")
    Single<co.valmera.app.data.model.liveClasses.StudentMetaData> fetchStudentMeta(@retrofit2.http.Path("id") int userId);

    // Tests, classes, batches, fees, SMS, credits
    @retrofit2.http.GET("batch_tests/{id}/stats")
    Single<co.valmera.app.data.model.tests.student.StudentTestStatsv2> getStudentTestStats(@retrofit2.http.Path("id") int batchTestId, @retrofit2.http.Query("batchCode") String batchCode);

    /**
     * The test's link, parsed into TestLink.
     */
    @retrofit2.http.GET("batch_tests/{id}/link")
    Single<co.valmera.app.data.model.student.TestLinkModel.TestLink> getTestLink(@retrofit2.http.Path("id") int batchTestId);

    /**
     * Same URL as getBatchByCode, but parsed as raw JsonObject.
     */
    @retrofit2.http.GET("batches/code/{code}")
    Single<JsonObject> getBatchDetailsByCode(@retrofit2.http.Path("code") String batchCode);

    /**
     * Creates a subject from a caller-built body.
     */
    @POST("subjects")
    Single<JsonObject> addSubject(@Body JsonObject body);

    /**
     * Chapters of one subject as NameId entries.
     */
    @retrofit2.http.GET("chapters")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.base.NameId>> getChapters(@retrofit2.http.Query("subjectId") int subjectId);

    /**
     * Topics of one chapter; the search text is dropped when null.
     */
    @retrofit2.http.GET("topics")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.tests.Topic>> getTopics(@retrofit2.http.Query("chapterId") int chapterId, @retrofit2.http.Query("search") String query);

    /**
     * Creates a batch test; the created test comes back as raw JSON.
     */
    @POST("batch_tests")
    Single<JsonObject> createBatchTest(@Body JsonObject body);

    /**
     * PUT replaces the batch test named by id.
     */
    @retrofit2.http.PUT("batch_tests/{id}")
    Single<JsonObject> updateBatchTest(@retrofit2.http.Path("id") int batchTestId, @Body JsonObject body);

    /**
     * Practice tests use their own path, apart from batch tests.
     */
    @POST("practice_tests")
    Single<JsonObject> createPracticeTest(@Body JsonObject body);

    /**
     * PUT replaces the practice test named by id.
     */
    @retrofit2.http.PUT("practice_tests/{id}")
    Single<JsonObject> updatePracticeTest(@retrofit2.http.Path("id") int practiceTestId, @Body JsonObject body);

    /**
     * The organization id is a String in the path.
     */
    @retrofit2.http.GET("credit_info/{id}")
    Single<co.valmera.app.data.model.credit.CreditInfo> getCreditInfo(@retrofit2.http.Path("id") String orgId);

    /**
     * No parameters; the reply model is also what rechargeSms returns.
     */
    @retrofit2.http.GET("sms/details")
    Single<co.valmera.app.data.model.sms.SmsDetailsModel> getSmsDetails();

    /**
     * No parameters; the reply model is also what rechargeLiveStream returns.
     */
    @retrofit2.http.GET("live_stream/details")
    Single<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> getLiveStreamDetails();

    /**
     * The reply is parsed into the same model as getSmsDetails.
     */
    @POST("sms/recharge")
    Single<co.valmera.app.data.model.sms.SmsDetailsModel> rechargeSms(@Body JsonObject body);

    /**
     * The reply is parsed into the same model as getLiveStreamDetails.
     */
    @POST("live_stream/recharge")
    Single<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> rechargeLiveStream(@Body JsonObject body);

    /**
     * type, page and limit are always sent; search, sortBy and userId are dropped when null.
     */
    @retrofit2.http.GET("batches/listing")
    Single<co.valmera.app.data.model.batchV2.BatchesListingModel.TotalBatchesNew> getBatches(
            @retrofit2.http.Query("type") int type, @retrofit2.http.Query("search") String search,
            @retrofit2.http.Query("sortBy") String sortBy, @retrofit2.http.Query("page") int page,
            @retrofit2.http.Query("limit") int limit, @retrofit2.http.Query("userId") String userId);

    /**
     * Same URL as getBatchDetailsByCode, parsed here into the typed BatchNew.
     */
    @retrofit2.http.GET("batches/code/{code}")
    Single<co.valmera.app.data.model.batchV2.BatchesListingModel.BatchNew> getBatchByCode(@retrofit2.http.Path("code") String batchCode);

    /**
     * Both ids are primitives, so both are always sent.
     */
    @retrofit2.http.GET("subjects")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.base.NameId>> getSubjects(@retrofit2.http.Query("courseId") int courseId, @retrofit2.http.Query("batchId") int batchId);

    /**
     * The reply is a bare JSON array parsed into an ArrayList, not wrapped in a ListResponse.
     */
    @retrofit2.http.GET("batches/code/{code}/faculty")
    Single<java.util.ArrayList<co.valmera.app.data.model.base.NameId>> getBatchFaculty(@retrofit2.http.Path("code") String batchCode);

    /**
     * Creates a class from a caller-built body.
     */
    @POST("classes")
    Single<JsonObject> createClass(@Body JsonObject body);

    /**
     * Every filter is a String, so any null one is left out; batchIds travels as one String.
     */
    @retrofit2.http.GET("fees/unpaid/summary")
    Single<co.valmera.app.data.model.payments.transactions.UnpaidSummaryModel> getUnpaidSummary(
            @retrofit2.http.Query("fromDate") String fromDate, @retrofit2.http.Query("toDate") String toDate,
            @retrofit2.http.Query("userId") String userId, @retrofit2.http.Query("batchIds") String batchIds,
            @retrofit2.http.Query("search") String search);

    /**
     * The same filters as the summary, plus page and limit, which are always sent.
     */
    @retrofit2.http.GET("fees/unpaid")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.payments.transactions.FeeTransaction>> getUnpaidTransactions(
            @retrofit2.http.Query("fromDate") String fromDate, @retrofit2.http.Query("toDate") String toDate,
            @retrofit2.http.Query("userId") String userId, @retrofit2.http.Query("batchIds") String batchIds,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("page") int page,
            @retrofit2.http.Query("limit") int limit);

    /**
     * Batches owned by ownerId; limit is always sent.
     */
    @retrofit2.http.GET("batches")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.batch.list.BatchList>> getFeeBatches(
            @retrofit2.http.Query("ownerId") String ownerId, @retrofit2.http.Query("limit") int limit);

    /**
     * Instalments of one user fee, found by userFeeId.
     */
    @retrofit2.http.GET("fee_transactions")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.payments.transactions.FeeTransaction>> getInstalments(
            @retrofit2.http.Query("userFeeId") int userFeeId);

    /**
     * Posts reminders from a caller-built body.
     */
    @POST("fees/reminders")
    Single<JsonObject> sendFeeReminder(@Body JsonObject body);

    /**
     * Posts a payment from a caller-built body.
     */
    @POST("fees/pay")
    Single<JsonObject> payFees(@Body JsonObject body);

    /**
     * Records a payment from a caller-built body, apart from payFees.
     */
    @POST("fees/record")
    Single<JsonObject> recordFeePayment(@Body JsonObject body);

    // Notifications and chat
    @retrofit2.http.GET("chats/conversations")
    Single<co.valmera.app.data.model.chatV2.ConversationModelV2.ConversationResponse> getConversations(
            @retrofit2.http.Query("type") int type, @retrofit2.http.Query("filter") String filter,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("page") int page,
            @retrofit2.http.Query("limit") int limit);

    /**
     * One conversation by numeric id.
     */
    @retrofit2.http.GET("chats/conversations/{id}")
    Single<co.valmera.app.data.model.chatV2.Conversation> getConversation(@retrofit2.http.Path("id") int id);

    /**
     * Parent ids travel as one String query.
     */
    @retrofit2.http.GET("chats/categories")
    Single<co.valmera.app.data.model.chatV2.CategoryResponseModel.CategoryResponse> getCategories(@retrofit2.http.Query("parents") String parentIds);

    /**
     * Posts the chosen categories in the body.
     */
    @POST("chats/categories/submit")
    Single<co.valmera.app.data.model.chatV2.CategoryResponseModel.SubmitResponse> submitCategories(@Body JsonObject body);

    /**
     * A POST that returns counts: the body describes the message and its recipients.
     */
    @POST("sms/count")
    Single<co.valmera.app.data.model.sms.SmsCountDetailModel> getSmsCount(@Body JsonObject body);

    /**
     * Creates a notification from a caller-built body.
     */
    @POST("custom_notifications")
    Single<JsonObject> createCustomNotification(@Body JsonObject body);

    /**
     * PUT replaces the notification named by numeric id.
     */
    @retrofit2.http.PUT("custom_notifications/{id}")
    Single<JsonObject> editCustomNotification(@retrofit2.http.Path("id") int notificationId, @Body JsonObject body);

    /**
     * The attachment goes up in a JSON body rather than a multipart form.
     */
    @POST("attachments/upload")
    Single<JsonObject> uploadAttachment(@Body JsonObject body);

    /**
     * No parameters; the screens come back as raw JSON.
     */
    @retrofit2.http.GET("landing_screens")
    Single<JsonObject> getLandingScreens();

    /**
     * type is a String and dropped when null, as is search; page and limit are always sent.
     */
    @retrofit2.http.GET("chats/filters")
    Single<co.valmera.app.data.model.chatV2.filters.FiltersData> getChatFilters(@retrofit2.http.Query("type") String type,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("limit") int limit);

    /**
     * conversationId is a nullable Integer, so a null leaves it out, while page and limit are
     * always sent.
     */
    @retrofit2.http.GET("chats/recipients")
    Single<co.valmera.app.data.model.chatV2.RecipientsResponse> getChatRecipients(@retrofit2.http.Query("conversationId") Integer conversationId,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("batchIds") String batchIds,
            @retrofit2.http.Query("courseIds") String courseIds, @retrofit2.http.Query("appDownloads") String appDownloads,
            @retrofit2.http.Query("userTypes") String userTypes, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("limit") int limit);

    /**
     * Participants of one conversation, paged and searched.
     */
    @retrofit2.http.GET("chats/conversations/{id}/participants")
    Single<co.valmera.app.data.model.chatV2.ParticipantsResponseModel> getParticipants(@retrofit2.http.Path("id") int conversationId,
            @retrofit2.http.Query("search") String search, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("limit") int limit);

    /**
     * Adds the participants listed in the body.
     */
    @POST("chats/conversations/{id}/participants")
    Single<JsonObject> addParticipants(@retrofit2.http.Path("id") int conversationId, @Body JsonObject body);

    /**
     * The user is named by a numeric id in the path; the body holds the changes.
     */
    @retrofit2.http.PUT("chats/conversations/{id}/participants/{userId}")
    Single<JsonObject> updateParticipant(@retrofit2.http.Path("id") int conversationId, @retrofit2.http.Path("userId") int userId, @Body JsonObject body);

    /**
     * Removes one user from the conversation, with no body.
     */
    @retrofit2.http.DELETE("chats/conversations/{id}/participants/{userId}")
    Single<JsonObject> removeParticipant(@retrofit2.http.Path("id") int conversationId, @retrofit2.http.Path("userId") int userId);

    /**
     * This path has no chats prefix, unlike the other conversation calls; the updated Conversation
     * is returned.
     */
    @retrofit2.http.PUT("conversations/{id}")
    Single<co.valmera.app.data.model.chatV2.Conversation> updateConversation(@retrofit2.http.Path("id") int conversationId, @Body JsonObject body);

    /**
     * The new group comes back as a Conversation.
     */
    @POST("chats/groups")
    Single<co.valmera.app.data.model.chatV2.Conversation> createGroup(@Body JsonObject body);

    /**
     * Messages of one conversation, with no paging parameters.
     */
    @retrofit2.http.GET("chats/conversations/{id}/messages")
    Single<co.valmera.app.data.model.base.ListResponse<co.valmera.app.data.model.chat.DbMessage>> getMessages(@retrofit2.http.Path("id") int conversationId);

    /** Body: message, and conversationId, or 0 and receiverId to start a one-to-one chat. */
    @POST("chats/messages")
    Single<co.valmera.app.data.model.chat.DbMessage> sendMessage(@Body JsonObject body);

    /** Body: message; userIds, or isAllSelected with the filters and unselectedIds (comma separated). */
    @POST("chats/broadcasts")
    Single<JsonObject> sendBroadcast(@Body JsonObject body);

    /**
     * The recipient type travels as a String query.
     */
    @retrofit2.http.GET("notifications/recipients")
    Single<co.valmera.app.data.model.notifications.NotificationRecipientsModel> getNotificationRecipients(@retrofit2.http.Query("type") String type);

    /**
     * All three ids are Strings, so a null course or batch id is left out.
     */
    @retrofit2.http.GET("video_templates/{id}/form")
    Single<co.valmera.app.data.model.grow.videos.TemplateForm> getTemplateForm(@retrofit2.http.Path("id") String templateId,
            @retrofit2.http.Query("courseId") String courseId, @retrofit2.http.Query("batchId") String batchId);

    /**
     * Overload of getHelpVideos with a type query, parsed as raw JSON instead of the typed list.
     */
    @retrofit2.http.GET("help_videos")
    Single<JsonObject> getHelpVideos(@retrofit2.http.Query("type") String type);
}
