package co.valmera.app.data.model.videostore.recommendCourse

import com.google.gson.annotations.SerializedName

/** The server's page of students to recommend a course to. */
class RecommendUserResponseModel {
    class RecommendUserResponse {
        @SerializedName("data")
        var list: ArrayList<RecommendUser>? = null

        @SerializedName("total")
        var count: Int? = null
    }
}
