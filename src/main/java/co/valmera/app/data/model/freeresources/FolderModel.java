/*
 * Holds a study-material folder's id, name and tags as read-only data.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.NameId;

import java.util.ArrayList;

/** A folder of study material, with its tags. */
public class FolderModel {
    private int id;
    private String name;
    private ArrayList<NameId> tags;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<NameId> getTags() {
        // Never returns null. A missing list becomes a new empty list that is not stored, so
        // adding to it does not change the folder.
        return tags == null ? new ArrayList<>() : tags;
    }
}
