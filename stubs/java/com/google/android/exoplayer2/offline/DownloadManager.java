// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs downloads on background threads (up to three at once) and records each state change
 * (queued, downloading, completed, failed, removing) in the index. Listeners are called on the
 * thread that built the manager (the main thread when it has no Looper). Downloads the index holds
 * as queued or downloading are started again when the manager is built.
 */
public final class DownloadManager {
    private static final String TAG = "DownloadManager";
    public static final int DEFAULT_MAX_PARALLEL_DOWNLOADS = 3;

    public interface Listener {
        default void onDownloadChanged(DownloadManager downloadManager, Download download) {}

        default void onDownloadRemoved(DownloadManager downloadManager, Download download) {}

        default void onIdle(DownloadManager downloadManager) {}
    }

    private final WritableDownloadIndex downloadIndex;
    private final DownloaderFactory downloaderFactory;
    private final Handler handler;
    private final ExecutorService executor;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Download> downloads = new LinkedHashMap<>();
    private final Map<String, Downloader> downloaders = new HashMap<>();
    private final Map<String, Future<?>> tasks = new HashMap<>();

    public DownloadManager(Context context, WritableDownloadIndex downloadIndex, DownloaderFactory downloaderFactory) {
        this.downloadIndex = downloadIndex;
        this.downloaderFactory = downloaderFactory;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.executor = Executors.newFixedThreadPool(DEFAULT_MAX_PARALLEL_DOWNLOADS, r -> {
            Thread t = new Thread(r, "ExoPlayer:DownloadManager");
            t.setDaemon(true);
            return t;
        });
        synchronized (this) {
            restartUnfinished();
        }
    }

    private void restartUnfinished() {
        // Downloads left in STATE_REMOVING are not picked up again, so a removal cut short stays
        // unfinished; ExoPlayer's manager also resumes those when it starts.
        try (DownloadCursor cursor = downloadIndex.getDownloads(Download.STATE_QUEUED, Download.STATE_DOWNLOADING,
                Download.STATE_RESTARTING)) {
            while (cursor.moveToNext()) {
                Download d = cursor.getDownload();
                start(d.request, d.startTimeMs);
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to load the download index", e);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public WritableDownloadIndex getDownloadIndex() {
        return downloadIndex;
    }

    /** The downloads that are queued, running or being removed. */
    public synchronized List<Download> getCurrentDownloads() {
        return Collections.unmodifiableList(new ArrayList<>(downloads.values()));
    }

    public synchronized boolean isIdle() {
        return tasks.isEmpty();
    }

    /** Downloads request.uri into the cache; a request whose id is already running is left alone. */
    public synchronized void addDownload(DownloadRequest request) {
        // A second request for an id that is still running is dropped, whereas ExoPlayer's manager
        // merges it into the existing download.
        if (!tasks.containsKey(request.id)) {
            start(request, System.currentTimeMillis());
        }
    }

    /** A progressive download of uri under id. */
    public void addDownload(String id, Uri uri) {
        addDownload(new DownloadRequest(id, DownloadRequest.TYPE_PROGRESSIVE, uri, Collections.emptyList(), null, null));
    }

    /** Cancels the download of id if it runs, removes its data from the cache and its row from the index. */
    public synchronized void removeDownload(String id) {
        Download known = downloads.get(id);
        if (known == null) {
            try {
                known = downloadIndex.getDownload(id);
            } catch (IOException e) {
                Log.e(TAG, "Failed to read the download index", e);
            }
        }
        if (known == null) {
            return;
        }
        Downloader running = downloaders.get(id);
        if (running != null) {
            running.cancel();
        }
        Future<?> previous = tasks.get(id);
        Download removing = update(known.request, Download.STATE_REMOVING, known.startTimeMs, known.contentLength,
                Download.FAILURE_REASON_NONE, known.progress);
        tasks.put(id, executor.submit(() -> {
            awaitQuietly(previous);
            Downloader downloader = downloaderFactory.createDownloader(removing.request);
            try {
                downloader.remove();
                downloadIndex.removeDownload(id);
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "Failed to remove download " + id, e);
            }
            synchronized (DownloadManager.this) {
                downloads.remove(id);
                tasks.remove(id);
            }
            post(l -> l.onDownloadRemoved(this, removing));
        }));
    }

    /** Stops the download threads; running downloads stay queued in the index for the next manager. */
    public synchronized void release() {
        for (Downloader downloader : downloaders.values()) {
            downloader.cancel();
        }
        executor.shutdownNow();
        listeners.clear();
    }

    private void start(DownloadRequest request, long startTimeMs) {
        DownloadProgress progress = new DownloadProgress();
        Download queued = update(request, Download.STATE_QUEUED, startTimeMs, -1, Download.FAILURE_REASON_NONE, progress);
        Downloader downloader = downloaderFactory.createDownloader(request);
        downloaders.put(request.id, downloader);
        tasks.put(request.id, executor.submit(() -> {
            long contentLength = -1;
            int state = Download.STATE_COMPLETED;
            synchronized (DownloadManager.this) {
                if (downloads.get(request.id) != queued) {
                    return; // removed before it started
                }
                update(request, Download.STATE_DOWNLOADING, startTimeMs, -1, Download.FAILURE_REASON_NONE, progress);
            }
            try {
                long[] length = {-1};
                downloader.download((len, bytes, percent) -> {
                    length[0] = len;
                    progress.bytesDownloaded = bytes;
                    progress.percentDownloaded = percent;
                });
                contentLength = length[0];
            } catch (InterruptedException e) {
                state = -1; // cancelled by removeDownload or release
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Download failed: " + request.uri, e);
                // A download fails on its first error in this stub, while ExoPlayer's manager
                // retries a failing download several times before marking it STATE_FAILED.
                state = Download.STATE_FAILED;
            }
            synchronized (DownloadManager.this) {
                downloaders.remove(request.id);
                if (state != -1 && !executor.isShutdown() && downloads.get(request.id) != null
                        && downloads.get(request.id).state == Download.STATE_DOWNLOADING) {
                    tasks.remove(request.id);
                    update(request, state, startTimeMs, contentLength,
                            state == Download.STATE_FAILED ? Download.FAILURE_REASON_UNKNOWN : Download.FAILURE_REASON_NONE, progress);
                    downloads.remove(request.id);
                }
            }
        }));
    }

    /** Records the new state in the index and the current list, and tells the listeners. */
    private synchronized Download update(DownloadRequest request, int state, long startTimeMs, long contentLength,
            int failureReason, DownloadProgress progress) {
        Download download = new Download(request, state, startTimeMs, System.currentTimeMillis(), contentLength,
                Download.STOP_REASON_NONE, failureReason, progress);
        downloads.put(request.id, download);
        try {
            downloadIndex.putDownload(download);
        } catch (IOException e) {
            Log.e(TAG, "Failed to update the download index", e);
        }
        post(l -> l.onDownloadChanged(this, download));
        return download;
    }

    private void post(java.util.function.Consumer<Listener> event) {
        handler.post(() -> {
            for (Listener l : listeners) {
                event.accept(l);
            }
            if (isIdle()) {
                for (Listener l : listeners) {
                    l.onIdle(this);
                }
            }
        });
    }

    private static void awaitQuietly(Future<?> future) {
        if (future == null) {
            return;
        }
        try {
            future.get();
        } catch (Exception ignored) {
            // the earlier task's outcome does not matter to the removal
        }
    }
}
