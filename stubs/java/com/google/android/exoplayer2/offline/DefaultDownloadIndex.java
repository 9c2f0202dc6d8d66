// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.google.android.exoplayer2.database.DatabaseProvider;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Keeps downloads as rows of the table "ExoPlayerDownloads" + name in the provider's database. */
public final class DefaultDownloadIndex implements WritableDownloadIndex {
    private static final String[] COLUMNS = {"id", "type", "uri", "stream_keys", "custom_cache_key", "data", "state",
            "start_time_ms", "update_time_ms", "content_length", "stop_reason", "failure_reason", "percent_downloaded",
            "bytes_downloaded"};

    private final DatabaseProvider databaseProvider;
    private final String tableName;
    private boolean tableReady;

    public DefaultDownloadIndex(DatabaseProvider databaseProvider) {
        this(databaseProvider, "");
    }

    public DefaultDownloadIndex(DatabaseProvider databaseProvider, String name) {
        this.databaseProvider = databaseProvider;
        this.tableName = "ExoPlayerDownloads" + name;
    }

    @Override
    public synchronized Download getDownload(String id) throws IOException {
        List<Download> found = query("id = ?", new String[] {id});
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public synchronized DownloadCursor getDownloads(int... states) throws IOException {
        StringBuilder where = new StringBuilder();
        for (int state : states) {
            where.append(where.length() == 0 ? "state IN (" : ",").append(state);
        }
        // All matching rows are read into a list up front, and the returned cursor walks that
        // list; ExoPlayer's index hands back a cursor over the database query itself.
        List<Download> downloads = query(where.length() == 0 ? null : where.append(")").toString(), null);
        return new ListCursor(downloads);
    }

    @Override
    public synchronized void putDownload(Download download) throws IOException {
        DownloadRequest r = download.request;
        StringBuilder keys = new StringBuilder();
        for (StreamKey k : r.streamKeys) {
            keys.append(keys.length() == 0 ? "" : ",").append(k);
        }
        ContentValues values = new ContentValues();
        values.put("id", r.id);
        values.put("type", r.type);
        values.put("uri", r.uri.toString());
        values.put("stream_keys", keys.toString());
        values.put("custom_cache_key", r.customCacheKey);
        values.put("data", r.data);
        values.put("state", download.state);
        values.put("start_time_ms", download.startTimeMs);
        values.put("update_time_ms", download.updateTimeMs);
        values.put("content_length", download.contentLength);
        values.put("stop_reason", download.stopReason);
        values.put("failure_reason", download.failureReason);
        values.put("percent_downloaded", download.getPercentDownloaded());
        values.put("bytes_downloaded", download.getBytesDownloaded());
        try {
            database().replaceOrThrow(tableName, null, values);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public synchronized void removeDownload(String id) throws IOException {
        try {
            database().delete(tableName, "id = ?", new String[] {id});
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    private SQLiteDatabase database() {
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        // The table is made on first use without recording a schema version, whereas ExoPlayer's
        // index also keeps its version in a version table.
        if (!tableReady) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (id TEXT PRIMARY KEY NOT NULL, type TEXT, uri TEXT NOT NULL,"
                    + " stream_keys TEXT, custom_cache_key TEXT, data BLOB, state INTEGER NOT NULL, start_time_ms INTEGER,"
                    + " update_time_ms INTEGER, content_length INTEGER, stop_reason INTEGER, failure_reason INTEGER,"
                    + " percent_downloaded REAL, bytes_downloaded INTEGER)");
            tableReady = true;
        }
        return db;
    }

    private List<Download> query(String where, String[] args) throws IOException {
        List<Download> out = new ArrayList<>();
        try (Cursor c = database().query(tableName, COLUMNS, where, args, null, null, "start_time_ms ASC")) {
            while (c.moveToNext()) {
                List<StreamKey> keys = new ArrayList<>();
                String keyText = c.getString(3);
                if (keyText != null && !keyText.isEmpty()) {
                    for (String k : keyText.split(",")) {
                        String[] p = k.split("\\.");
                        keys.add(new StreamKey(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])));
                    }
                }
                DownloadRequest request = new DownloadRequest(c.getString(0), c.getString(1), Uri.parse(c.getString(2)), keys,
                        c.getString(4), c.getBlob(5));
                DownloadProgress progress = new DownloadProgress();
                progress.percentDownloaded = c.getFloat(12);
                progress.bytesDownloaded = c.getLong(13);
                out.add(new Download(request, c.getInt(6), c.getLong(7), c.getLong(8), c.getLong(9), c.getInt(10),
                        c.getInt(11), progress));
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
        return out;
    }

    private static final class ListCursor implements DownloadCursor {
        private final List<Download> downloads;
        private int position = -1;
        private boolean closed;

        ListCursor(List<Download> downloads) {
            this.downloads = downloads;
        }

        @Override
        public int getCount() {
            return downloads.size();
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public boolean moveToPosition(int position) {
            this.position = Math.max(-1, Math.min(position, downloads.size()));
            return this.position >= 0 && this.position < downloads.size();
        }

        @Override
        public Download getDownload() {
            return downloads.get(position);
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
