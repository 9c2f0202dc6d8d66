package co.valmera.app.data.model.base

/** A page of a server collection: the items, and how many match in all. */
class ListResponse<T> {
    var data: ArrayList<T> = arrayListOf()
    var total: Int = 0
}
