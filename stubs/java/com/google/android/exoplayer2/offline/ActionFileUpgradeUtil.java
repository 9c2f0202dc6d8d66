// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Moves the downloads of a legacy action file into a download index, then deletes the file. */
public final class ActionFileUpgradeUtil {

    public interface DownloadIdProvider {
        String getId(DownloadRequest downloadRequest);
    }

    private ActionFileUpgradeUtil() {}

    /**
     * Does nothing when the file is absent. Otherwise reads its add actions (version, count, then
     * per action: type, version, uri, isRemoveAction, data, and a custom cache key for progressive
     * or stream keys otherwise), puts each download the index lacks as queued (or completed), and
     * deletes the file. A file that can't be read is deleted when deleteOnFailure is set.
     */
    public static void upgradeAndDelete(File actionFilePath, DownloadIdProvider downloadIdProvider,
            DefaultDownloadIndex downloadIndex, boolean deleteOnFailure, boolean addNewDownloadsAsCompleted)
            throws IOException {
        if (!actionFilePath.exists()) {
            return;
        }
        List<DownloadRequest> requests = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(actionFilePath))) {
            in.readInt(); // file version
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String type = in.readUTF();
                in.readInt(); // action version
                Uri uri = Uri.parse(in.readUTF());
                boolean isRemoveAction = in.readBoolean();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                List<StreamKey> keys = new ArrayList<>();
                String customCacheKey = null;
                if (DownloadRequest.TYPE_PROGRESSIVE.equals(type)) {
                    customCacheKey = in.readBoolean() ? in.readUTF() : null;
                } else {
                    int keyCount = in.readInt();
                    for (int k = 0; k < keyCount; k++) {
                        keys.add(new StreamKey(in.readInt(), in.readInt(), in.readInt()));
                    }
                }
                if (!isRemoveAction) {
                    String id = customCacheKey != null ? customCacheKey : uri.toString();
                    DownloadRequest request = new DownloadRequest(id, type, uri, keys, customCacheKey, data);
                    if (downloadIdProvider != null) {
                        request = new DownloadRequest(downloadIdProvider.getId(request), type, uri, keys, customCacheKey, data);
                    }
                    requests.add(request);
                }
            }
        } catch (IOException e) {
            if (deleteOnFailure) {
                actionFilePath.delete();
            }
            throw e;
        }
        long now = System.currentTimeMillis();
        for (DownloadRequest request : requests) {
            if (downloadIndex.getDownload(request.id) == null) {
                int state = addNewDownloadsAsCompleted ? Download.STATE_COMPLETED : Download.STATE_QUEUED;
                downloadIndex.putDownload(new Download(request, state, now, now, -1, Download.STOP_REASON_NONE,
                        Download.FAILURE_REASON_NONE, new DownloadProgress()));
            }
        }
        actionFilePath.delete();
    }
}
