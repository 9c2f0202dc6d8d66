/*
 * Creates a fresh ServerList each time the view is built, loads the subclass's request into it
 * once the view exists, and drops running loads when the view goes. Injection happens on attach,
 * before any view or request.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import app.core.main.data.DataManager;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

/** A home tab that shows one list of the server's items (see ServerList), searchable. */
public abstract class ServerListFragment extends BaseFragment {
    @Inject
    public DataManager dataManager;

    public ServerList list;
    public final CompositeDisposable disposables = new CompositeDisposable();

    protected abstract Single<JsonObject> request();

    protected abstract String rowText(JsonObject item);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        getActivityComponent().inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ServerList(requireContext());
        return list.getView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        // list is null before onCreateView, so a loadData call that early does nothing; each later
        // call adds another subscription.
        if (list != null) disposables.add(list.load(request(), this::rowText));
    }

    @Override
    public void onDestroyView() {
        // Clearing here, not in onDestroy, ties each load's lifetime to the view it fills.
        disposables.clear();
        super.onDestroyView();
    }
}
