package shared.app.core.ui.home.search;

/** Where a home's search box sends its text, with the title of the tab being searched. */
public interface HomePresenter {
    void onSearchTextChanged(String pageTitle, String searchText);
}
