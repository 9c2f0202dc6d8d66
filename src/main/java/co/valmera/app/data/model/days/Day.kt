package co.valmera.app.data.model.days

/** Reads the hour and minute of a time of day written "HH:mm[:ss]" (0 when absent). */
object Day {
    @JvmStatic
    fun getHour(time: String?): Int = part(time, 0)

    @JvmStatic
    fun getMinute(time: String?): Int = part(time, 1)

    private fun part(time: String?, index: Int): Int = time?.split(":")?.getOrNull(index)?.toIntOrNull() ?: 0
}
