/*
 * Holds the current list of ResourceItem entries and answers whether it is empty. setItems
 * replaces the held entries with the contents of the given list, so later changes to that list do
 * not show here.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import co.valmera.app.data.model.resources.ResourceItem;

import java.util.ArrayList;

/** The videos loaded so far, page by page. */
public class ResourcesAdapter {
    private final ArrayList<ResourceItem> items = new ArrayList<>();
    private int page;

    public void setPage(int page) {
        this.page = page;
    }

    public void setItems(ArrayList<ResourceItem> list) {
        items.clear();
        items.addAll(list);
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean hasNoItems() {
        return items.isEmpty();
    }
}
