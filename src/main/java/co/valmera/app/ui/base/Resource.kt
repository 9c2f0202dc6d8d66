package co.valmera.app.ui.base

/** A value on its way from the server: loading, arrived, or failed with an error. */
data class Resource<out T>(val status: ResourceStatus, val data: T?, val error: Throwable?) {
    companion object {
        fun <T> loading(): Resource<T> = Resource(ResourceStatus.LOADING, null, null)
        fun <T> success(data: T): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)
        fun <T> error(error: Throwable): Resource<T> = Resource(ResourceStatus.ERROR, null, error)
    }
}
