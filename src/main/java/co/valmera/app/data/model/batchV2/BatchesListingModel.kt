package co.valmera.app.data.model.batchV2

/** A page of the tutor's batches, with the counts of all and archived ones. */
class BatchesListingModel {
    class BatchNew {
        var id: String? = null
        var batchCode: String? = null
        var batchId: Int = 0
        var name: String? = null
        var courseName: String? = null
        var archived: Boolean = false
        var createdAt: Long = 0
    }

    class TotalBatchesNew {
        var batchList: ArrayList<BatchNew> = arrayListOf()
        var archivedBatchesCount: Int? = null
        var totalBatchesCount: Int? = null
    }
}
