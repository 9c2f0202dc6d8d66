package co.valmera.app.data.model.batch.settings

/** The order of an online batch's tabs after the overview, and which are on. */
class BatchTabsOrderSettings {
    var data: Data = Data()

    class Data {
        var tabs: ArrayList<BatchTab> = ArrayList()
    }

    /** tabType is an AppConstants.TabType value; isActive 0 hides the tab (null counts as on). */
    class BatchTab(var order: Int? = null, var isActive: Int? = null, var tabType: Int? = null)
}
