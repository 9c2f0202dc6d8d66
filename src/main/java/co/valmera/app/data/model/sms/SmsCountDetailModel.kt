package co.valmera.app.data.model.sms

/** How many SMS units a text takes, how full its last unit is (per cent), and notes on SMS pricing. */
class SmsCountDetailModel(var smsLength: Int = 0, var smsPercentage: Float = 0f, var infoMessageList: ArrayList<String>? = null)
