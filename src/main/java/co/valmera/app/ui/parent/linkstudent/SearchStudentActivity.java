/*
 * Lists student users that match the typed search and links the tapped one to the current user as
 * a child. The base list calls request() for its data and rowText() for each row's label. Every
 * text change stores the search and calls reload(). Picking a row runs link(), which creates the
 * child record, then fetches the user's login details and saves them.
 */
package co.valmera.app.ui.parent.linkstudent;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** A parent searches the students by name and links the one picked as a child; the stored login details take it. */
public class SearchStudentActivity extends ServerListActivity {
    private String search = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Link a child");
        SearchView searchView = new SearchView(this);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                search = text;
                reload();
                return true;
            }
        });
        ((LinearLayout) list.getView()).addView(searchView, 0);
        // Tapping a row hands its JSON object to link().
        list.setOnPick(this::link);
    }

    @Override
    protected Single<JsonObject> request() {
        // The search is read each time a request is built, so a reload after a text change sends
        // the newest text.
        return dataManager.getApi().listItems("users", ServerList.query("type", "2", "search", search));
    }

    @Override
    protected String rowText(JsonObject item) {
        return ServerList.text(item, "name") + " " + ServerList.text(item, "mobile");
    }

    private void link(JsonObject student) {
        JsonObject body = new JsonObject();
        body.addProperty("studentUserId", ServerList.text(student, "id"));
        // The created child is not read. flatMap only starts the login-details fetch after
        // creation succeeds, and a failure in either call shows the error message and saves
        // nothing.
        disposables.add(dataManager.getApi().createItem("children", body)
                .flatMap(child -> dataManager.getApi().getItem("login_details", dataManager.getUserId()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(details -> {
                    dataManager.saveLoginDetails(details);
                    showMessage(ServerList.text(student, "name") + " linked");
                    // The screen closes after a link only when it was opened with
                    // param_can_go_back true; otherwise it stays open for another pick.
                    if (getIntent().getBooleanExtra("param_can_go_back", false)) finish();
                }, error -> showMessage(BasePresenter.errorMessage(error))));
    }
}
