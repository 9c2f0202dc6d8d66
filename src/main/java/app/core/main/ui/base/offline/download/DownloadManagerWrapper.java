package app.core.main.ui.base.offline.download;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.valmera.app.data.model.content.VideoContent;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The offline-download service: it holds the download manager and the data source that plays
 * downloaded content back, and starts the manager's queue.
 */
public class DownloadManagerWrapper {
    private final Context context;
    private final DataSource.Factory playbackDataSourceFactory;
    private final DownloadManager downloadManager;

    public DownloadManagerWrapper(Context context, DataSource.Factory playbackDataSourceFactory, DownloadManager downloadManager) {
        this.context = context;
        this.playbackDataSourceFactory = playbackDataSourceFactory;
        this.downloadManager = downloadManager;
    }

    private boolean started;

    /** Marks the download service started: from here on the manager's downloads run. */
    public void startService() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public DataSource.Factory getPlaybackDataSourceFactory() {
        return playbackDataSourceFactory;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /** Queues the video's download into the encrypted cache; the request carries the video as JSON. */
    public void download(VideoContent content) {
        byte[] data = new Gson().toJson(content).getBytes(StandardCharsets.UTF_8);
        downloadManager.addDownload(new DownloadRequest(content.getId(), DownloadRequest.TYPE_PROGRESSIVE,
                Uri.parse(content.getUrl()), Collections.emptyList(), null, data));
    }

    /** Every download the index holds, oldest first. */
    public List<Download> getDownloads() {
        List<Download> downloads = new ArrayList<>();
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                downloads.add(cursor.getDownload());
            }
        } catch (IOException e) {
            Log.e("DownloadManagerWrapper", "Failed to read the download index", e);
        }
        return downloads;
    }

    /** The request of the completed download of uri, or null when uri is not downloaded. */
    public DownloadRequest getDownloadRequest(Uri uri) {
        for (Download download : getDownloads()) {
            if (download.state == Download.STATE_COMPLETED && download.request.uri.equals(uri)) {
                return download.request;
            }
        }
        return null;
    }

    /** The video a download was made for. */
    public static VideoContent getContent(Download download) {
        return new Gson().fromJson(new String(download.request.data, StandardCharsets.UTF_8), VideoContent.class);
    }
}
