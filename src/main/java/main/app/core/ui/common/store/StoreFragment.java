package main.app.core.ui.common.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListFragment;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity;

import io.reactivex.Single;

/**
 * The store tab: the store's courses as the server lets the user see them (the published ones, and the
 * user's own unpublished ones; the tab's query, e.g. "search=maths", narrows them); a course with batches
 * opens as a multi-batch course, any other as an online course.
 */
public class StoreFragment extends ServerListFragment {
    public static class Factory {
        public static StoreFragment newInstance(String query, String tabId, boolean fromHome) {
            StoreFragment fragment = new StoreFragment();
            Bundle args = new Bundle();
            args.putString("query", query);
            args.putString("tabId", tabId);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    protected Single<JsonObject> request() {
        java.util.Map<String, String> query = ServerList.query("limit", "100");
        String tabQuery = requireArguments().getString("query");
        if (tabQuery != null && tabQuery.contains("=")) {
            for (String pair : tabQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) query.put(kv[0], kv[1]);
            }
        }
        return dataManager.getApi().listItems("store_courses", query);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list.setOnPick(course -> startActivity(new Intent(requireContext(), course.has("batches") ? CourseDetailActivity.class : OnlineBatchDetailActivity.class)
                .putExtra("PARAM_COURSE_ID", course.get("id").getAsInt())
                .putExtra("PARAM_COURSE_NAME", ServerList.text(course, "name"))));
    }

    @Override
    protected String rowText(JsonObject course) {
        return ServerList.text(course, "name") + "  ₹" + ServerList.text(course, "price");
    }
}
