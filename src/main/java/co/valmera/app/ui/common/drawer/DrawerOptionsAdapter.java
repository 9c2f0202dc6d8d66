/*
 * Lists drawer options taken from a presenter, one text row each, and reports a tapped option to a
 * listener. The list is fetched once in the constructor and kept; the adapter never asks the
 * presenter again.
 */
package co.valmera.app.ui.common.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.ui.main.home.BasePresenter2;

import java.util.List;

/** The drawer's options, as the server lists them for the user type. */
public class DrawerOptionsAdapter extends RecyclerView.Adapter<DrawerOptionsAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(DrawerOptionsModel drawerOptionModel);
    }

    private final Context context;
    private final List<DrawerOptionsModel> options;
    private OnItemClickListener listener;

    public DrawerOptionsAdapter(Context context, int userType, BasePresenter2<?> presenter) {
        this.context = context;
        this.options = presenter.getDrawerOptions();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row uses the platform's one-line item layout, whose root is a TextView;
        // onBindViewHolder relies on that for its cast.
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DrawerOptionsModel option = options.get(position);
        ((TextView) holder.itemView).setText(option.getDisplayName());
        // The listener is read at tap time, so one set after binding still takes effect; while it
        // is null, taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(option);
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
