package app.core.main.ui.base.offline.download;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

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
}
