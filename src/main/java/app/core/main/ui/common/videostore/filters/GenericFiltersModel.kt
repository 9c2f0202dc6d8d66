package app.core.main.ui.common.videostore.filters

/** The filters a list offers. */
class GenericFiltersModel(var data: Data? = null) {
    class Data(var filters: ArrayList<FilterItem>? = null)
}
