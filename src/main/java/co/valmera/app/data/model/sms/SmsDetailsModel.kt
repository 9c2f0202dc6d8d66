package co.valmera.app.data.model.sms

/** The server's answer about the tutor's SMS units: `data` holds them. */
class SmsDetailsModel {
    var data: SmsDetailsData? = null

    /** SMS units left, the smallest pack, the price of one SMS in paise, the GST percentage. */
    class SmsDetailsData {
        var smsLeft: Long = 0
        var minimumSMS: Long = 0
        var perSmsCost: Long = 0
        var tax: Float? = null
        var text: String? = null
    }
}
