package co.valmera.app.data.model.tests.student

/** A student's first and latest attempts of a test, with the result label. */
class StudentTestStatsv2 {
    var resultLabel: String? = null
    var firstAttempt: StudentTestStats? = null
    var lastAttempt: StudentTestStats? = null
    /** Leaderboard size for offline tests (0: none) and the test it belongs to (-1: none). */
    var limit: Int = 0
    var testId: Int = -1
    var challengesCard: co.valmera.app.data.model.peerchallenge.ScoreBoardSummary? = null
    var canWinCard: co.valmera.app.data.model.peerchallenge.FooterCard? = null
    var challengeFriendCTA: co.valmera.app.data.model.peerchallenge.FooterCard? = null
    var shareabilityData: co.valmera.app.ui.common.appSharability.data.AppSharingData? = null
    /** The server's answer whether the student may attempt again. */
    var reattemptBlocked: Boolean = false
}
