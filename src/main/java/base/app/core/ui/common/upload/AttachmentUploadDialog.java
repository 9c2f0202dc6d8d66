/*
 * Drives a chain of uploads from uploadNext. show starts the chain, and each reply, good or bad,
 * adds one Attachment to results and calls uploadNext again, so the size of results is also the
 * index of the next path. Only one request runs at a time, held in running so Cancel can stop it.
 */
package base.app.core.ui.common.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.core.main.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.AppConstants;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads local files one after another while showing how many are done. Each file comes back as
 * an Attachment with its url (uploaded) or isUploaded 2 (failed); Cancel stops and reports that.
 */
public class AttachmentUploadDialog extends AlertDialog {
    public interface UploadListener {
        void onUploadCancelled();

        void onUploaded(ArrayList<Attachment> attachmentsArray);
    }

    private final ArrayList<String> paths;
    private final DataManager dataManager;
    private final UploadListener listener;
    private final ArrayList<Attachment> results = new ArrayList<>();
    private Disposable running;

    public AttachmentUploadDialog(Context context, ArrayList<String> paths, DataManager dataManager, UploadListener listener) {
        super(context);
        // The list is copied so later changes to the caller's list can't shift the indexes.
        this.paths = new ArrayList<>(paths);
        this.dataManager = dataManager;
        this.listener = listener;
        setTitle("Uploading files");
        // Back presses and outside taps can't close the dialog, so Cancel is the only way out
        // before the end and the listener hears of it.
        setCancelable(false);
        setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", (dialog, which) -> {
            if (running != null) {
                // Disposing drops the pending reply, so a late success can't start the next file
                // after the cancel.
                running.dispose();
            }
            listener.onUploadCancelled();
        });
    }

    @Override
    public void show() {
        super.show();
        uploadNext();
    }

    private void uploadNext() {
        // With no paths this is true at once, so show closes the dialog and reports an empty list.
        if (results.size() == paths.size()) {
            dismiss();
            listener.onUploaded(results);
            return;
        }
        // Example: with three paths and one result, this reads "Uploading 2 of 3" and path index 1
        // is next.
        setMessage("Uploading " + (results.size() + 1) + " of " + paths.size());
        String path = paths.get(results.size());
        Attachment attachment = new Attachment(path);
        running = Single.fromCallable(() -> {
                    File file = new File(path);
                    JsonObject body = new JsonObject();
                    body.addProperty("fileName", file.getName());
                    // The whole file is read into memory and Base64-encoded without line breaks. A
                    // read error reaches the error branch just like a failed request.
                    body.addProperty("data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
                    return body;
                })
                .flatMap(body -> dataManager.getApi().uploadAttachment(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    attachment.setUrl(reply.get("url").getAsString());
                    attachment.setIsUploaded(AppConstants.UploadStatus.UPLOADED.getValue());
                    results.add(attachment);
                    uploadNext();
                }, error -> {
                    // A failure doesn't stop the chain: the file is kept with its failed status
                    // and the next one starts.
                    attachment.setIsUploaded(AppConstants.UploadStatus.UPLOAD_FAILED.getValue());
                    results.add(attachment);
                    uploadNext();
                });
    }
}
