package co.valmera.app.data.model.days

import co.valmera.app.data.model.batch.overview.Timing

/** A weekday (1 Monday .. 7 Sunday) and its classes. */
class Day(val day: Int, val timings: ArrayList<Timing>) {
    /** Reads the hour and minute of a time of day written "HH:mm[:ss]" (0 when absent). */
    companion object {
        @JvmStatic
        fun getHour(time: String?): Int = part(time, 0)

        @JvmStatic
        fun getMinute(time: String?): Int = part(time, 1)

        private fun part(time: String?, index: Int): Int = time?.split(":")?.getOrNull(index)?.toIntOrNull() ?: 0
    }
}
