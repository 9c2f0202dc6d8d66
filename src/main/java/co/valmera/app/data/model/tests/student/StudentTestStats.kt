package co.valmera.app.data.model.tests.student

/** A student's result in one attempt of a test. */
class StudentTestStats {
    var scoredMarks: Double? = null
    var maxMarks: Double? = null
    var maxScoredMarks: Double? = null
    var avgGrade: String? = null
    var avgMarks: Double? = null
    var studentObtainedGrade: String? = null
    var studentTimeTaken: String? = null
    var avgTimeTaken: String? = null
    var solutionUrl: String? = null
    var sectionsList: ArrayList<SectionStats>? = null
    var rank: Int = 0

    /** One section's marks in the attempt. */
    class SectionStats {
        var name: String? = null
        var scoredMarks: Double? = null
        var maxMarks: Double = 0.0
    }
}
