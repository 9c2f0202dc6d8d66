// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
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

    /** A variant of a master playlist: its uri and video size. */
    public static final class Variant {
        public final Uri uri;
        public final int width;
        public final int height;
        public final int bitrate;

        Variant(Uri uri, int width, int height, int bitrate) {
            this.uri = uri;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }
    }

    /** What the playlist says: its variants (a master playlist) and the length in ms (C.TIME_UNSET when unknown). */
    public static final class PlaylistInfo {
        public final java.util.List<Variant> variants = new java.util.ArrayList<>();
        public long durationMs = C.TIME_UNSET;
    }

    /**
     * Reads the playlist: a master playlist's #EXT-X-STREAM-INF variants (RESOLUTION, BANDWIDTH),
     * whose first variant gives the length; a media playlist's length is the sum of its #EXTINF.
     */
    public static PlaylistInfo readPlaylist(HlsMediaSource source) {
        PlaylistInfo info = new PlaylistInfo();
        String text = read(source.dataSourceFactory, source.uri);
        if (text == null) {
            return info;
        }
        String[] lines = text.split("\\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.length) {
                int width = Format.NO_VALUE, height = Format.NO_VALUE, bitrate = Format.NO_VALUE;
                for (String attribute : line.substring(18).split(",")) {
                    String[] kv = attribute.split("=", 2);
                    if (kv.length == 2 && kv[0].equals("RESOLUTION") && kv[1].contains("x")) {
                        width = Integer.parseInt(kv[1].substring(0, kv[1].indexOf('x')));
                        height = Integer.parseInt(kv[1].substring(kv[1].indexOf('x') + 1));
                    } else if (kv.length == 2 && kv[0].equals("BANDWIDTH")) {
                        bitrate = Integer.parseInt(kv[1]);
                    }
                }
                Uri variantUri = Uri.parse(java.net.URI.create(source.uri.toString()).resolve(lines[++i].trim()).toString());
                info.variants.add(new Variant(variantUri, width, height, bitrate));
            }
        }
        if (!info.variants.isEmpty()) {
            String media = read(source.dataSourceFactory, info.variants.get(0).uri);
            info.durationMs = media == null ? C.TIME_UNSET : sumExtinfMs(media);
        } else {
            info.durationMs = sumExtinfMs(text);
        }
        return info;
    }

    private static long sumExtinfMs(String playlist) {
        double seconds = 0;
        boolean found = false;
        for (String line : playlist.split("\\n")) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                found = true;
            }
        }
        return found ? (long) (seconds * 1000) : C.TIME_UNSET;
    }

    /** The text at uri (at most 1 MB), or null when it can't be read. */
    private static String read(DataSource.Factory factory, Uri uri) {
        DataSource dataSource = factory.createDataSource();
        try {
            dataSource.open(new DataSpec(uri, 0, C.LENGTH_UNSET, null));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT && out.size() < 1 << 20) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                dataSource.close();
            } catch (Exception ignored) {
                // nothing more to read
            }
        }
    }
}
