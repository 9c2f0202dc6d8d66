/*
 * Lists each Timing as a plain padded TextView showing the day, subject and formatted start time.
 * The list is kept by reference, so changes made to it appear after a notify call.
 */
package app.shared.core.ui.tutor.batch.overview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.utils.DateUtils2;

import java.util.ArrayList;

/** A batch's classes as chips: weekday, subject and time. */
public class BatchTimingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The array is indexed by the timing's day number, 1 to 7 from Monday. Slot 0 is blank so that
     * the number maps straight to a name.
     */
    private static final String[] DAYS = {"", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private final Context context;
    private final ArrayList<Timing> timings;

    public BatchTimingAdapter(Context context, ArrayList<Timing> timings, int mode, boolean editable) {
        this.context = context;
        this.timings = timings;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView chip = new TextView(context);
        // Padding is given in raw pixels, not dp.
        chip.setPadding(16, 8, 16, 8);
        // ViewHolder is abstract, so an empty anonymous subclass is created.
        return new RecyclerView.ViewHolder(chip) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Timing timing = timings.get(position);
        // A day outside 1 to 7 shows an empty name instead of throwing. For example, day 0 or day
        // 8 gives a text that starts with a space.
        String day = timing.getDay() > 0 && timing.getDay() < DAYS.length ? DAYS[timing.getDay()] : "";
        ((TextView) holder.itemView).setText(day + " " + timing.getSubjectName() + " " + DateUtils2.formatTime(timing.getStart()));
    }

    @Override
    public int getItemCount() {
        return timings.size();
    }
}
