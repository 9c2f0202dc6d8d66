package co.valmera.app.data.model.notifications

/** The batches and courses a notification can go to. */
class NotificationRecipientsModel {
    var data: Data? = null

    class Data(var responseData: ResponseData? = null)
    class ResponseData(var batchData: ArrayList<RecipientModel>? = null, var courseData: ArrayList<RecipientModel>? = null)
}
