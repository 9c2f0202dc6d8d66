/*
 * Builds a ServerList as the whole content view and fills it from the subclass's request,
 * formatting each row with its rowText.
 */
package co.valmera.app.ui.base;

import android.os.Bundle;

import com.google.gson.JsonObject;

import app.core.main.data.DataManager;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

/** A screen that shows one list of the server's items (see ServerList). */
public abstract class ServerListActivity extends BaseActivity {
    @Inject
    public DataManager dataManager;

    public ServerList list;
    public final CompositeDisposable disposables = new CompositeDisposable();

    protected abstract Single<JsonObject> request();

    protected abstract String rowText(JsonObject item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before reload so dataManager is set by the time request() is first
        // called.
        getActivityComponent().inject(this);
        list = new ServerList(this);
        setContentView(list.getView());
        reload();
    }

    public void reload() {
        disposables.add(list.load(request(), this::rowText));
    }

    @Override
    protected void onDestroy() {
        // Disposing running loads here stops their callbacks from writing into the destroyed
        // views; clear keeps the composite usable.
        disposables.clear();
        super.onDestroy();
    }
}
