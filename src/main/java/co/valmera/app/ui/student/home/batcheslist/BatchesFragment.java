/*
 * Lists the batches of the viewed user through the base fragment's loading and list. It reloads
 * whenever the application's chat event bus reports a GlobalSocketEvent whose context is batches.
 * The host activity drives it through onTabSelected and onFabAction.
 */
package co.valmera.app.ui.student.home.batcheslist;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The batches tab of a student (or of a parent's selected child): the batches joined; the FAB asks
 * the host for a batch code to join. A joined batch shows at once.
 */
public class BatchesFragment extends main.app.core.ui.tutor.home.batches.BatchesFragment {
    public static BatchesFragment newInstance(String batchCode, String screenName) {
        return withArgs(new BatchesFragment(), batchCode, screenName);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subscription is kept in disposables, and each matching event is moved to the main
        // thread before refreshData runs.
        disposables.add(((ValmeraApplication) requireActivity().getApplication()).getChatEventBus().getEvents()
                .filter(event -> event instanceof GlobalSocketEvent && "batches".equals(((GlobalSocketEvent) event).getContext()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshData()));
    }

    @Override
    protected Single<JsonObject> request() {
        return dataManager.getApi().listItems("users/" + dataManager.getViewedUserId() + "/batches", ServerList.query());
    }

    public void onTabSelected() {
        // Reloads on every selection of the tab, not only when the tab is first shown.
        refreshData();
    }

    public void onFabAction() {
        // A host that does not implement BatchesListener gets no dialog; otherwise the dialog
        // opens with an empty code.
        if (getActivity() instanceof BatchesListener) {
            ((BatchesListener) getActivity()).showBatchCodeDialog("");
        }
    }
}
