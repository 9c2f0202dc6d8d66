// Stand-in for the droidninja FilePicker library (not served here): pickPhoto / pickFile ask the system for an image / a document under the library's request codes.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import droidninja.filepicker.models.sort.SortingTypes;

public class FilePickerBuilder {
    /** The library's request code for photos; its result carries SELECTED_PHOTOS. */
    public static final int REQUEST_CODE_PHOTO = 233;

    /** The library's request code for documents; its result carries SELECTED_DOCS. */
    public static final int REQUEST_CODE_DOC = 234;

    private int maxCount = 1;
    private final ArrayList<Uri> selected = new ArrayList<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** The files shown as already picked (they count towards the maximum). */
    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> files) {
        selected.clear();
        selected.addAll(files);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enabled) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        return this;
    }

    public void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*", "text/*"})
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount - selected.size() > 1);
        activity.startActivityForResult(intent, REQUEST_CODE_DOC);
    }
}
