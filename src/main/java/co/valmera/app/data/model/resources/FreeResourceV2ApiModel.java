/*
 * One page of study material from the server: Data holds this page's folders and videos, and its
 * counts give the totals across all pages, so a list can tell whether more remain.
 */
package co.valmera.app.data.model.resources;

import co.valmera.app.data.model.freeresources.FolderModel;

import java.util.ArrayList;

/** One page of study material: folders and videos, and how many there are in all. */
public class FreeResourceV2ApiModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<FolderModel> folders;
        private ArrayList<ResourceItem> videos;
        /**
         * Totals across all pages, not the sizes of the lists on this page.
         */
        private int foldersCount;
        private int videoCount;

        public ArrayList<FolderModel> getFolders() {
            return folders;
        }

        public ArrayList<ResourceItem> getVideos() {
            return videos;
        }

        public int getFoldersCount() {
            return foldersCount;
        }

        public int getVideoCount() {
            return videoCount;
        }
    }
}
