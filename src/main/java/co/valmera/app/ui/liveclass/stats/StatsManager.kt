package co.valmera.app.ui.liveclass.stats

/** The statistics of each uid in a video grid, collected while enabled. */
class StatsManager {
    private val data = LinkedHashMap<Int, StatsData>()
    private var enabled = true

    fun isEnabled(): Boolean = enabled

    fun enableStats(enabled: Boolean) {
        this.enabled = enabled
    }

    fun addUserStats(uid: Int, isLocal: Boolean) {
        if (!data.containsKey(uid)) {
            data[uid] = (if (isLocal) LocalStatsData() else RemoteStatsData()).also { it.uid = uid }
        }
    }

    fun removeUserStats(uid: Int) {
        data.remove(uid)
    }

    fun getStatsData(uid: Int): StatsData? = data[uid]

    fun clearAllData() {
        data.clear()
    }

    /** Agora's quality levels 0-6 (and 8, detecting) as words. */
    fun qualityToString(quality: Int): String = when (quality) {
        1 -> "Excellent"
        2 -> "Good"
        3 -> "Poor"
        4 -> "Bad"
        5 -> "Very bad"
        6 -> "Down"
        8 -> "Detecting"
        else -> "Unknown"
    }
}
