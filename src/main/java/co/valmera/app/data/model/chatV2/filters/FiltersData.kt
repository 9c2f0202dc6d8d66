package co.valmera.app.data.model.chatV2.filters

/** The filters for picking chat recipients; a batch or course page carries its total. */
class FiltersData {
    var data: Data = Data()
    var total: Int = 0

    class Data {
        var userType: UserTypeData = UserTypeData()
        var batchData: BatchData = BatchData()
        var courseData: CourseData = CourseData()
        var appDownloads: AppDownloads? = null
    }

    class UserTypeData(var userTypeList: ArrayList<UserType> = ArrayList())
    class BatchData(var batchesList: ArrayList<UserType> = ArrayList())
    class CourseData(var coursesList: ArrayList<UserType> = ArrayList())
}
