package co.valmera.app.data.model.days

import java.io.Serializable

/** A weekday of a weekly class (0 Sunday .. 6 Saturday) with its timings "HH:mm:ss". */
class DayV2(var name: String?, var dayNumber: Int?, var isSelected: Boolean) : Serializable {
    var timingList: ArrayList<Timing> = arrayListOf(Timing())

    class Timing : Serializable {
        var dayStartTime: String? = "09:00:00"
        var dayEndTime: String? = "10:00:00"
    }
}
