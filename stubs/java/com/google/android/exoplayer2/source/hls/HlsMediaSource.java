// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** An HLS stream at a playlist uri, read through the data source factory. */
public final class HlsMediaSource implements MediaSource {
    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory);
        }
    }

    /** The sum of the playlist's #EXTINF durations in ms, or C.TIME_UNSET when it can't be read or lists none. */
    public static long readPlaylistDurationMs(HlsMediaSource source) {
        DataSource dataSource = source.dataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(source.uri, 0, C.LENGTH_UNSET, null));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT && out.size() < 1 << 20) {
                out.write(buffer, 0, read);
            }
            double seconds = 0;
            boolean found = false;
            for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8).split(",")[0].trim();
                    seconds += Double.parseDouble(value);
                    found = true;
                }
            }
            return found ? (long) (seconds * 1000) : C.TIME_UNSET;
        } catch (Exception e) {
            return C.TIME_UNSET;
        } finally {
            try {
                dataSource.close();
            } catch (Exception ignored) {
                // nothing more to read
            }
        }
    }
}
