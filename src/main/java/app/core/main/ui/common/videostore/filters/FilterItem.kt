package app.core.main.ui.common.videostore.filters

/** A filter: its key, its name, the values to pick from (key to label), and those picked. */
class FilterItem {
    var key: String = ""
    var name: String? = null
    var values: LinkedHashMap<String, String> = LinkedHashMap()
    var selectedValues: LinkedHashMap<String, String> = LinkedHashMap()
}
