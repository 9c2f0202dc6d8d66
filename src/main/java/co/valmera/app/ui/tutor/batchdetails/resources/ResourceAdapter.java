/*
 * Shows one flat list of folder rows followed by video rows, all in the item_resource layout, and
 * forwards every row action to a ResourceAdapterListener. The caller owns the folders and videos
 * lists, which are appended to or cleared in place. editable decides whether the edit, hide/show
 * and delete actions appear. shareable, taken from the latest addVideos call, decides whether the
 * share action appears.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.main.ui.tutor.batchdetails.resources.ResourcesPresenter;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.kic.R;

import java.util.ArrayList;

/** The folders, then the videos, of the study material; editors get edit, hide and delete. */
public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface ResourceAdapterListener {
        void onShareVideo(ResourceItem item);

        void onFolderEditClicked(FolderModel folder);

        void onVideoDeleteClicked(ResourceItem item);

        void onFolderClicked(FolderModel folder);

        void onFolderDeleteClicked(FolderModel folder);

        void onDataCleared();

        void onVideoVisibilityClicked(ResourceItem item);

        void onVideoClicked(ResourceItem item);
    }

    private final BaseActivity activity;
    private final ArrayList<FolderModel> folders;
    private final ArrayList<ResourceItem> videos;
    private ResourceAdapterListener listener;
    /**
     * Read only at bind time, so a change reaches only rows bound afterwards unless the caller
     * refreshes the list.
     */
    private boolean editable;
    /**
     * Each addVideos call overwrites this flag, so the latest page decides sharing for every video
     * row, earlier ones included once rebound.
     */
    private boolean shareable;

    public ResourceAdapter(BaseActivity activity, ArrayList<FolderModel> folders, ArrayList<ResourceItem> videos, ResourceAdapterListener listener) {
        this.activity = activity;
        this.folders = folders;
        this.videos = videos;
        this.listener = listener;
    }

    public void setNoBatchMode(boolean noBatch) {
    }

    public void setPresenter(ResourcesPresenter<?> presenter) {
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setListener(ResourceAdapterListener listener) {
        this.listener = listener;
    }

    public void addFolders(ArrayList<FolderModel> list, String query) {
        folders.addAll(list);
        notifyDataSetChanged();
    }

    public void addVideos(ArrayList<ResourceItem> list, String query, boolean shareable) {
        this.shareable = shareable;
        videos.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        folders.clear();
        videos.clear();
        notifyDataSetChanged();
        // The listener hears of the clear after the empty list is announced; it must not be null
        // at this point.
        listener.onDataCleared();
    }

    @Override
    public int getItemCount() {
        // Folders come first. With 3 folders and 4 videos there are 7 rows: positions 0 to 2 are
        // folders, and 3 to 6 are videos 0 to 3.
        return folders.size() + videos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout, so viewType is ignored and a bare anonymous ViewHolder is
        // enough; onBindViewHolder looks up its views on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_resource, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        TextView title = row.findViewById(R.id.tv_resource_title);
        TextView share = row.findViewById(R.id.tv_resource_share);
        TextView visibility = row.findViewById(R.id.tv_resource_visibility);
        TextView edit = row.findViewById(R.id.tv_resource_edit);
        TextView delete = row.findViewById(R.id.tv_resource_delete);
        // Rows are recycled between folders and videos, so every action is hidden first and only
        // the ones this row needs are shown again.
        edit.setVisibility(View.GONE);
        visibility.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        delete.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (position < folders.size()) {
            FolderModel folder = folders.get(position);
            title.setText(folder.getName());
            edit.setVisibility(editable ? View.VISIBLE : View.GONE);
            row.setOnClickListener(v -> listener.onFolderClicked(folder));
            edit.setOnClickListener(v -> listener.onFolderEditClicked(folder));
            delete.setOnClickListener(v -> listener.onFolderDeleteClicked(folder));
        } else {
            // Subtracting the folder count turns the row position into an index into videos.
            ResourceItem video = videos.get(position - folders.size());
            // A video counts as hidden when isHidden equals YesNo.YES; its visibility action then
            // reads Show, and otherwise Hide.
            boolean hidden = video.getIsHidden() == AppConstants.YesNo.YES.getValue();
            title.setText(video.getTitle());
            // Hidden videos are never offered for sharing, even when shareable is set.
            share.setVisibility(shareable && !hidden ? View.VISIBLE : View.GONE);
            visibility.setVisibility(editable ? View.VISIBLE : View.GONE);
            visibility.setText(hidden ? "Show" : "Hide");
            row.setOnClickListener(v -> listener.onVideoClicked(video));
            share.setOnClickListener(v -> listener.onShareVideo(video));
            visibility.setOnClickListener(v -> listener.onVideoVisibilityClicked(video));
            delete.setOnClickListener(v -> listener.onVideoDeleteClicked(video));
        }
    }
}
