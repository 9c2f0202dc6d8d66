/*
 * Shows a batch's tests as rows, keeping its own copy of the list, which submitList replaces
 * wholesale. Each row shows the test's name plus a kind and timing label taken by index from two
 * arrays; a tap on the row or on the attempt button goes to the listener. Whether the user is a
 * student is read once, in the constructor, from the listener when it is also a BatchTestsView.
 */
package core.app.main.ui.tutor.batch.tests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The batch's tests: name, kind and when. A row opens its test; a student's attempt button shows
 * on an online or practice test that is on and not yet attempted.
 */
public class BatchTestsAdapter extends RecyclerView.Adapter<BatchTestsAdapter.Holder> {
    /**
     * Indexed by getTestType: 0 offline, 1 online, 2 practice; any other value shows Test.
     */
    private static final String[] KINDS = {"Offline test", "Online test", "Practice test"};
    /**
     * Indexed by getTestDateType clamped to 0..2: e.g. -1 reads Ongoing and 5 reads Completed.
     */
    private static final String[] WHEN = {"Ongoing", "Upcoming", "Completed"};
    private final List<BatchTestItem> items = new ArrayList<>();
    private final TestsListener listener;
    private final boolean student;

    public BatchTestsAdapter(List<? extends BatchTestItem> items, TestsListener listener) {
        this.items.addAll(items);
        this.listener = listener;
        // A listener that is not a BatchTestsView never gets attempt buttons.
        this.student = listener instanceof BatchTestsView && ((BatchTestsView) listener).isStudent();
    }

    /** Shows these tests instead (a copy: the caller's list may change later). */
    public void submitList(List<? extends BatchTestItem> tests) {
        items.clear();
        items.addAll(tests);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_test, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TestBaseModel test = items.get(position).getTest();
        holder.name.setText(test.getTestName());
        int type = test.getTestType();
        holder.info.setText((type >= 0 && type < KINDS.length ? KINDS[type] : "Test") + " · "
                + WHEN[Math.max(0, Math.min(2, test.getTestDateType()))]);
        // Attemptable means not offline, date type 0 (Ongoing in WHEN) and not marked attempted;
        // e.g. an upcoming online test keeps the button hidden.
        boolean attemptable = type != AppConstants.TestType.Offline.getValue() && test.getTestDateType() == 0
                && test.getIsAttempted() != AppConstants.YesNo.YES.getValue();
        holder.attempt.setVisibility(student && attemptable ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind, so a recycled row never keeps an earlier test.
        holder.itemView.setOnClickListener(v -> listener.onTestClick(test));
        holder.attempt.setOnClickListener(v -> listener.onTestAttempt(test));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final TextView attempt;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_test_name);
            info = view.findViewById(R.id.tv_test_info);
            attempt = view.findViewById(R.id.tv_attempt_test);
        }
    }
}
