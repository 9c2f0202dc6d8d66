package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel

/** An online course's overview as one user sees it: what they may do with it, and the course. */
class GetOverviewModel {
    var metaData: MetaData? = null
    var data: OverViewModel? = null

    /** The user's rights on the course (1: yes) and its state. */
    class MetaData {
        var tncUrl: String? = null
        var singlePaymentLink: String? = null
        var canPublishCourse: Int = 0
        var canEditCourse: Int = 0
        var canDeleteCourse: Int = 0
        var canMarkAsFeatured: Int = 0
        var canEditPermissions: Int = 0
        var isPublished: Int = 0
        var isFeatured: Int = 0
        var isMoreOptionEnabled: Int? = null
        var shareFlag: Int? = null
        var surveyHash: String? = null
    }

    class OverViewModel {
        var overViewCourseModel: OverViewCourseModel? = null
    }

    class OverViewCourseModel {
        var details: Details? = null
        var createdBy: CreatedBy? = null
        var metadata: CourseMetadata? = null
        var priceDetails: PriceDetails? = null
        var socialLinks: SocialLinks? = null
        var states: ArrayList<States>? = null
        var currentState: States? = null
        var faculties: ArrayList<Faculty>? = null
    }

    class Details {
        var name: String? = null
        var thumbnail: String? = null
        var description: String? = null
        /** The online batch the course is taught in. */
        var batchCode: String? = null
    }

    class CreatedBy {
        var name: String? = null
        var sharedPermissions: ArrayList<ResellPermissionModel>? = null
    }

    class CourseMetadata {
        var toShowShareObjects: Int? = null
        var price: Double? = null
        var isOwn: Int? = null
        var isReselling: Int? = null
        var isPurchased: Int? = null
        var hasCoupon: Int? = null
        var isRecommendedCourseAvailable: Int? = null
    }

    /** Prices in rupees, except totalPayableAmount (paise, after the course's coupon). */
    class PriceDetails {
        var coursePrice: Double? = null
        var isPreview: Int = 0
        var totalPayableAmount: Long = 0
        var couponCode: String? = null
        var redeemId: String? = null
    }

    /** An Indian state a buyer pays from (name "" means none picked). */
    class States(var name: String = "", var key: String? = null)

    /** A faculty of the course, and what they may do in it. */
    class Faculty(var name: String? = null, var facultyPermission: FacultyPermissionModel? = null)

    class SocialLinks {
        var copyUrl: String? = null
        var links: ArrayList<Links>? = null
        var moreAppsText: String? = null
    }

    /** A share target: type is an AppConstants.ShareApp name. */
    class Links(var type: String? = null, var appName: String? = null, var shareUrl: String? = null, var shareText: String? = null)
}
