package shared.app.core.ui.home.search

/** Takes the home's search text, with the title of the tab it was typed on. */
fun interface HomePresenter {
    fun onSearchTextChanged(key: String, query: String)
}
