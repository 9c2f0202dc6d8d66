/*
 * Lists the batches of the user whose id dataManager holds, each row showing the name and code.
 * Picking a row opens that batch's screen through a deep link. Tutors also get an "Add batch"
 * header that asks for a name, creates the batch on the server and reloads the list. Each load
 * stores the reply's total for HomePresenter.hasBatches. On first creation, arguments naming a
 * batch code and a screen open that screen directly.
 */
package main.app.core.ui.tutor.home.batches;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import app.shared.core.utils.DeeplinkHandler;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListFragment;
import co.valmera.app.ui.main.home.BasePresenter2;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import main.app.core.ui.tutor.home.HomePresenter;
import module.app.core.ui.common.widgets.dialog.TopicDialogFragment;
import module.app.core.ui.common.widgets.listener.TopicDialogListener;

/**
 * The tutor's batches tab: the batches the tutor owns or teaches in; a batch opens its details. The FAB or the tab's
 * "Add batch" header adds a batch. A push that names a batch and one of its screens (arguments)
 * opens that batch's screen.
 */
public class BatchesFragment extends ServerListFragment {
    /** The host. */
    public interface BatchesListener {
        default void showBatchCodeDialog(String batchCode) {
        }
    }

    public static class Factory {
        public static BatchesFragment newInstance(String batchCode, String screenName) {
            return withArgs(new BatchesFragment(), batchCode, screenName);
        }
    }

    /**
     * Generic so that subclasses get their own type back. onViewCreated reads both keys.
     */
    public static <T extends BatchesFragment> T withArgs(T fragment, String batchCode, String screenName) {
        Bundle args = new Bundle();
        args.putString("PARAM_BATCH_CODE", batchCode);
        args.putString("PARAM_SCREEN_NAME", screenName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A picked row opens the batch on its OVERVIEW tab.
        list.setOnPick(batch -> openBatch(ServerList.text(batch, "batchCode"), "OVERVIEW"));
        // The home shows its FAB here only while the tutor has no batch: the tab's own add stays.
        if (dataManager.getUserType() == AppConstants.UserType.TUTOR.getValue()) {
            list.setHeader("Add batch");
            // The header calls the same add flow as the FAB.
            view.findViewById(R.id.list_header).setOnClickListener(v -> onFabClicked());
        }
        Bundle args = getArguments();
        // The savedInstanceState check opens the named screen only on first creation, not again
        // after the fragment is re-created. Both the code and the screen name must be non-empty.
        if (savedInstanceState == null && args != null && !TextUtils.isEmpty(args.getString("PARAM_BATCH_CODE"))
                && !TextUtils.isEmpty(args.getString("PARAM_SCREEN_NAME"))) {
            openBatch(args.getString("PARAM_BATCH_CODE"), args.getString("PARAM_SCREEN_NAME"));
        }
    }

    /**
     * Builds a SCREEN_BATCH_DETAILS deep link, with the code as the first parameter and the tab as
     * the second, and lets DeeplinkHandler navigate to it.
     */
    public void openBatch(String batchCode, String tabName) {
        DeeplinkModel deeplink = new DeeplinkModel();
        deeplink.setScreen("SCREEN_BATCH_DETAILS");
        deeplink.setParamOne(batchCode);
        deeplink.setParamTwo(tabName);
        DeeplinkHandler.DeeplinkNavigator.navigate(requireContext(), deeplink, null);
    }

    @Override
    protected Single<JsonObject> request() {
        // The reply's "total" is stored as a string; HomePresenter.hasBatches parses it back and
        // checks that it is above zero.
        return dataManager.getApi().listItems("users/" + dataManager.getUserId() + "/batches", ServerList.query())
                .doOnSuccess(page -> dataManager.putString(HomePresenter.PREF_KEY_BATCH_COUNT, page.get("total").getAsString()));
    }

    @Override
    protected String rowText(JsonObject batch) {
        // Two lines per row, for example "Physics" and then "Code: PHY1".
        return ServerList.text(batch, "name") + "\nCode: " + ServerList.text(batch, "batchCode");
    }

    /** Adds a batch with the name entered; its code is the name's letters and digits, in capitals. */
    public void onFabClicked() {
        // The dialog is titled "New batch", single-line, with no prefill.
        TopicDialogFragment dialog = TopicDialogFragment.newInstance("New batch", "Cancel", "Add", "Batch name", false, "");
        dialog.setListener(new TopicDialogListener() {
            @Override
            public void onCancel(String cancelText) {
                dialog.dismiss();
            }

            @Override
            public void onSubmit(String name) {
                // The dialog trims the text, so a name of only spaces also returns here and the
                // dialog stays open.
                if (TextUtils.isEmpty(name)) return;
                JsonObject batch = new JsonObject();
                batch.addProperty("name", name);
                // For example, "Maths 10-a" becomes "MATHS 10-A" and then "MATHS10A". A name with
                // no Latin letters or digits gives an empty code.
                batch.addProperty("batchCode", name.toUpperCase().replaceAll("[^A-Z0-9]", ""));
                // Integer.parseInt throws if the user id is not numeric.
                batch.addProperty("ownerId", Integer.parseInt(dataManager.getUserId()));
                batch.add("students", new com.google.gson.JsonArray());
                // The call runs on the io scheduler and its result is handled on the main thread.
                // The subscription is kept in disposables. On success the dialog closes and
                // refreshData runs; on error a message shows and the dialog stays open for another
                // try.
                disposables.add(dataManager.getApi().createItem("batches", batch)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(created -> {
                            dialog.dismiss();
                            refreshData();
                        }, error -> showMessage(BasePresenter2.errorMessage(error))));
            }
        });
        dialog.show(getChildFragmentManager(), TopicDialogFragment.TAG);
    }
}
