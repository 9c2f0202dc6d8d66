/*
 * Holds one attendance sheet as AttendanceItem rows, shows it as a RecyclerView of check boxes and
 * records each row the user toggles. The host loads rows through setAttendanceItems, then reads
 * either every row (getMarkedAttendance) or only the toggled ones (getUpdatedAttendance) as JSON,
 * and calls resetChanges when the toggles should start over. The adapter shows a filtered copy of
 * the rows but writes presence into the same row objects, so marks made during a search stay in
 * the full sheet.
 */
package co.valmera.app.ui.tutor.attendance.viewmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.attendance.AttendanceItem;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The students of one attendance sheet, each present or absent. In mark mode every row counts;
 * in update mode only the rows changed since the last load.
 */
public class AttendanceFragment extends Fragment {
    public static final String TAG = "AttendanceFragment";

    /** What the screen holding the sheet offers it. */
    public interface AttendanceFragmentListener {
        void refreshAttendanceData();
    }

    /**
     * The full sheet. getAttendanceItems returns this same list, not a copy.
     */
    private final ArrayList<AttendanceItem> items = new ArrayList<>();
    /**
     * Keeps insertion order without repeats, so a row toggled three times is held once and sent
     * with its latest state. A row toggled back to its loaded state still stays in the set.
     */
    private final Set<AttendanceItem> changed = new LinkedHashSet<>();
    private final AttendanceAdapter adapter = new AttendanceAdapter();
    /**
     * True only when the last load had at least one row, so an empty load reads as not loaded.
     */
    private boolean loaded;

    public static AttendanceFragment newInstance(boolean canEdit, int batchId, int classId) {
        Bundle args = new Bundle();
        args.putBoolean("canEdit", canEdit);
        args.putInt("batchId", batchId);
        args.putInt("classId", classId);
        AttendanceFragment fragment = new AttendanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_attendance, container, false);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        return list;
    }

    public AttendanceAdapter getAdapter() {
        return adapter;
    }

    public void setAttendanceItems(ArrayList<AttendanceItem> attendanceItems, boolean markMode) {
        items.clear();
        items.addAll(attendanceItems);
        // A new load drops earlier toggles, so updates count from this load.
        changed.clear();
        loaded = !attendanceItems.isEmpty();
        adapter.show(items);
    }

    public boolean isAttendanceLoaded() {
        return loaded;
    }

    public ArrayList<AttendanceItem> getAttendanceItems() {
        return items;
    }

    public JsonArray getMarkedAttendance() {
        return toJson(items);
    }

    public JsonArray getUpdatedAttendance() {
        return toJson(changed);
    }

    public void resetChanges() {
        changed.clear();
    }

    /**
     * Each row becomes an object with studentId and isPresent, where isPresent is the YesNo value
     * the row holds; no rows give an empty array.
     */
    private static JsonArray toJson(Iterable<AttendanceItem> rows) {
        JsonArray array = new JsonArray();
        for (AttendanceItem item : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("studentId", item.getStudentId());
            o.addProperty("isPresent", item.getIsPresent());
            array.add(o);
        }
        return array;
    }

    /** The rows whose name matches the search. */
    public class AttendanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        /**
         * The rows on screen. Filtering replaces this list while items stays whole.
         */
        private final ArrayList<AttendanceItem> shown = new ArrayList<>();

        void show(ArrayList<AttendanceItem> rows) {
            shown.clear();
            shown.addAll(rows);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AttendanceItem item = shown.get(position);
            CheckBox box = (CheckBox) holder.itemView;
            // The old listener is removed before setChecked; otherwise binding a recycled box
            // would fire it and add a row the user never touched to changed.
            box.setOnCheckedChangeListener(null);
            box.setText(item.getName());
            box.setChecked(item.getIsPresent() == AppConstants.YesNo.YES.getValue());
            // A sheet created with canEdit false shows boxes that cannot be toggled.
            box.setEnabled(requireArguments().getBoolean("canEdit"));
            box.setOnCheckedChangeListener((b, checked) -> {
                item.setIsPresent((checked ? AppConstants.YesNo.YES : AppConstants.YesNo.NO).getValue());
                changed.add(item);
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<AttendanceItem> matches = new ArrayList<>();
                    // Matching is a case-insensitive substring test against the full sheet, so
                    // "AR" matches any name containing "ar". A row without a name never matches,
                    // and an empty query matches every named row.
                    String query = constraint.toString().toLowerCase();
                    // performFiltering runs off the main thread, while publishResults, which calls
                    // show(), runs on it.
                    for (AttendanceItem item : items) {
                        if (item.getName() != null && item.getName().toLowerCase().contains(query)) {
                            matches.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    show((ArrayList<AttendanceItem>) results.values);
                }
            };
        }
    }
}
