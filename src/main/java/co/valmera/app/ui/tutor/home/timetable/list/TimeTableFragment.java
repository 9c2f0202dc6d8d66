/*
 * Supplies ServerListFragment with the timetable request and row text, and adds classes through a
 * text dialog. request picks the endpoint by user type. Type 1 lists classes by the user's own id,
 * capped at 100; any other type lists the viewed user's timetable. The FAB dialog splits one
 * comma-separated line into title, day and time, creates the entry, and refreshes the list once
 * the server confirms.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListFragment;
import co.valmera.app.ui.main.home.BasePresenter2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import module.app.core.ui.common.widgets.dialog.TopicDialogFragment;
import module.app.core.ui.common.widgets.listener.TopicDialogListener;

/**
 * The timetable tab: a tutor's classes, or the classes of a student's (a parent's child's)
 * batches. The tutor's FAB adds a class.
 */
public class TimeTableFragment extends ServerListFragment {
    /** The host. */
    public interface TimeTableListener {
    }

    public static TimeTableFragment newInstance() {
        return new TimeTableFragment();
    }

    @Override
    protected Single<JsonObject> request() {
        if (dataManager.getUserType() == 1) {
            return dataManager.getApi().listItems("timetable", ServerList.query("tutorId", dataManager.getUserId(), "limit", "100"));
        }
        return dataManager.getApi().listItems("users/" + dataManager.getViewedUserId() + "/timetable", ServerList.query());
    }

    @Override
    protected String rowText(JsonObject entry) {
        // E.g. day Mon, time 10:00, title Physics and batchCode B1 give "Mon 10:00  Physics (B1)";
        // without batchCode the bracket is left out.
        return ServerList.text(entry, "day") + " " + ServerList.text(entry, "time") + "  " + ServerList.text(entry, "title")
                + (entry.has("batchCode") ? " (" + ServerList.text(entry, "batchCode") + ")" : "");
    }

    /** Adds a class: "title, day, time" as entered. */
    public void onFabClicked() {
        TopicDialogFragment dialog = TopicDialogFragment.newInstance("New class", "Cancel", "Add", "Title, day, time", false, "");
        dialog.setListener(new TopicDialogListener() {
            @Override
            public void onCancel(String cancelText) {
                dialog.dismiss();
            }

            @Override
            public void onSubmit(String value) {
                // An empty submission leaves the dialog open and sends nothing.
                if (TextUtils.isEmpty(value)) return;
                // Parts past the third are ignored and missing ones become empty: "Maths, Tue"
                // gives title Maths, day Tue and an empty time.
                String[] parts = value.split(",");
                JsonObject entry = new JsonObject();
                entry.addProperty("title", parts[0].trim());
                entry.addProperty("day", parts.length > 1 ? parts[1].trim() : "");
                entry.addProperty("time", parts.length > 2 ? parts[2].trim() : "");
                entry.addProperty("tutorId", dataManager.getUserId());
                disposables.add(dataManager.getApi().createItem("timetable", entry)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(created -> {
                            // The dialog closes only after the server accepts the class; on error
                            // it stays open and the message is shown.
                            dialog.dismiss();
                            refreshData();
                        }, error -> showMessage(BasePresenter2.errorMessage(error))));
            }
        });
        dialog.show(getChildFragmentManager(), TopicDialogFragment.TAG);
    }
}
