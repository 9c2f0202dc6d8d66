package co.valmera.app.data.model.videostore

/** One page of a server list: the items and how many there are in all. */
class StoreList<T> {
    var data: ArrayList<T> = ArrayList()
    var total: Int = 0
}
