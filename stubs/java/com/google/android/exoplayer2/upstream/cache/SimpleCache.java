// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.database.DatabaseProvider;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A cache on disk. Each key has a folder named by the SHA-1 of the key, holding a "key" file with
 * the key, a "length" file once the content length is known, and one "<position>.v3.exo" file per
 * span. One instance per folder at a time: a second one throws until the first is released.
 */
public final class SimpleCache implements Cache {
    private static final Set<String> lockedFolders = new HashSet<>();
    /**
     * Span files here are named by position alone inside a per-key folder. ExoPlayer's SimpleCache
     * names them by content id, position and timestamp, and keeps the key-to-id map in its index,
     * so a folder written by one is not read by the other.
     */
    private static final String SPAN_SUFFIX = ".v3.exo";

    private final File cacheDir;
    private final CacheEvictor evictor;
    private final Map<String, TreeSet<CacheSpan>> spans = new HashMap<>();
    private final Map<String, Long> contentLengths = new HashMap<>();
    private long totalSpace;
    private boolean released;

    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        // The index lives in the folder itself, so the database provider is not needed.
        synchronized (lockedFolders) {
            if (!lockedFolders.add(cacheDir.getAbsoluteFile().toString())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + cacheDir);
            }
        }
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        // load reads the folder on the calling thread before the constructor returns. ExoPlayer's
        // SimpleCache reads its index on a background thread that its constructor starts.
        load();
        evictor.onCacheInitialized();
    }

    private void load() {
        cacheDir.mkdirs();
        File[] keyDirs = cacheDir.listFiles(File::isDirectory);
        if (keyDirs == null) {
            return;
        }
        for (File keyDir : keyDirs) {
            try {
                File keyFile = new File(keyDir, "key");
                if (!keyFile.exists()) {
                    continue;
                }
                String key = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8);
                File lengthFile = new File(keyDir, "length");
                if (lengthFile.exists()) {
                    contentLengths.put(key, Long.parseLong(new String(Files.readAllBytes(lengthFile.toPath()), StandardCharsets.UTF_8).trim()));
                }
                File[] files = keyDir.listFiles();
                for (File f : files == null ? new File[0] : files) {
                    String name = f.getName();
                    if (name.endsWith(".tmp")) {
                        f.delete(); // an uncommitted write from an earlier run
                    } else if (name.endsWith(SPAN_SUFFIX)) {
                        long position = Long.parseLong(name.substring(0, name.length() - SPAN_SUFFIX.length()));
                        addSpan(new CacheSpan(key, position, f.length(), f.lastModified(), f));
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // A folder that can't be read is left out.
            }
        }
    }

    private void addSpan(CacheSpan span) {
        spans.computeIfAbsent(span.key, k -> new TreeSet<>()).add(span);
        totalSpace += span.length;
    }

    private File keyDir(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return new File(cacheDir, hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private File ensureKeyDir(String key) throws CacheException {
        File dir = keyDir(key);
        try {
            dir.mkdirs();
            File keyFile = new File(dir, "key");
            if (!keyFile.exists()) {
                Files.write(keyFile.toPath(), key.getBytes(StandardCharsets.UTF_8));
            }
            return dir;
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    @Override
    public synchronized Set<String> getKeys() {
        return new HashSet<>(spans.keySet());
    }

    @Override
    public synchronized NavigableSet<CacheSpan> getCachedSpans(String key) {
        TreeSet<CacheSpan> set = spans.get(key);
        return set == null ? Collections.emptyNavigableSet() : new TreeSet<>(set);
    }

    @Override
    public synchronized long getCacheSpace() {
        return totalSpace;
    }

    @Override
    public synchronized File startFile(String key, long position, long length) throws CacheException {
        // No lock on the range is checked here. ExoPlayer's SimpleCache requires the caller to
        // have locked the key through startReadWrite before startFile.
        checkNotReleased();
        evictor.onStartFile(this, key, position, length);
        return new File(ensureKeyDir(key), position + "." + System.nanoTime() + ".tmp");
    }

    @Override
    public synchronized void commitFile(File file, long length) throws CacheException {
        checkNotReleased();
        if (length == 0 || !file.exists()) {
            file.delete();
            return;
        }
        String key;
        try {
            key = new String(Files.readAllBytes(new File(file.getParentFile(), "key").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new CacheException(e);
        }
        long position = Long.parseLong(file.getName().substring(0, file.getName().indexOf('.')));
        TreeSet<CacheSpan> set = spans.get(key);
        CacheSpan old = set == null ? null : set.ceiling(new CacheSpan(key, position, 0, 0, null));
        if (old != null && old.position == position) {
            removeSpan(old);
        }
        File target = new File(file.getParentFile(), position + SPAN_SUFFIX);
        if (!file.renameTo(target)) {
            throw new CacheException("Could not commit " + file);
        }
        CacheSpan span = new CacheSpan(key, position, target.length(), System.currentTimeMillis(), target);
        addSpan(span);
        evictor.onSpanAdded(this, span);
    }

    @Override
    public synchronized void removeSpan(CacheSpan span) {
        TreeSet<CacheSpan> set = spans.get(span.key);
        if (set != null && set.remove(span)) {
            totalSpace -= span.length;
            span.file.delete();
            if (set.isEmpty()) {
                spans.remove(span.key);
            }
            evictor.onSpanRemoved(this, span);
        }
    }

    @Override
    public synchronized void removeResource(String key) {
        for (CacheSpan span : getCachedSpans(key)) {
            removeSpan(span);
        }
        contentLengths.remove(key);
        File dir = keyDir(key);
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        dir.delete();
    }

    @Override
    public synchronized boolean isCached(String key, long position, long length) {
        long end = position + length;
        for (CacheSpan span : getCachedSpans(key)) {
            if (span.position > position) {
                return false;
            }
            if (span.position + span.length > position) {
                position = span.position + span.length;
                if (position >= end) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized long getContentLength(String key) {
        Long length = contentLengths.get(key);
        return length == null ? C.LENGTH_UNSET : length;
    }

    @Override
    public synchronized void setContentLength(String key, long length) throws CacheException {
        try {
            Files.write(new File(ensureKeyDir(key), "length").toPath(), Long.toString(length).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CacheException(e);
        }
        contentLengths.put(key, length);
    }

    @Override
    public synchronized void release() {
        if (!released) {
            released = true;
            synchronized (lockedFolders) {
                lockedFolders.remove(cacheDir.getAbsoluteFile().toString());
            }
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("SimpleCache was released");
        }
    }
}
