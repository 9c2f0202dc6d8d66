/*
 * Robolectric tests of the app's offline download stack. PlayerTestSupport.download puts a video
 * in the download cache, and OfflineDownloadActivity lists it and opens ExoPlayerActivity for it.
 * readBack streams the video back through the application's offline data source, and the first
 * cached span's file shows what is on disk. The bytes read back depend on ValmeraApplication's
 * player mode. This is application-wide state that readBack sets before each read and leaves set
 * afterwards.
 */
package co.valmera.app.ui.common.offline;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import co.valmera.app.SeedLogin;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.content.VideoContent;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity;
import co.valmera.kic.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline downloads: the app's download stack, the encrypted cache and OfflineDownloadActivity. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
    /**
     * Runs TestServer.get() once before any test; the value is not kept.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * The relative path resolves against the working directory, so the tests must run from the
     * directory that holds stubs. These are the plain bytes the read-back download is compared to.
     */
    private static byte[] served() throws IOException {
        return Files.readAllBytes(Paths.get("stubs/server/media/lesson-1.mp4"));
    }

    /** Reads the whole download back through the app's offline data source in the given player mode. */
    private static byte[] readBack(VideoContent content, int playerMode) throws IOException {
        ValmeraApplication app = ValmeraApplication.getInstance();
        // The mode is set before createDataSource and stays set afterwards; for example,
        // playerModesPickTheKey leaves the application in mode 5.
        app.setPlayerMode(playerMode);
        DataSource source = app.createOfflineDataSourceFactory().createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Opens at position 0 with LENGTH_UNSET, so the read runs to the end, and uses the URL as
        // the cache key.
        source.open(new DataSpec(Uri.parse(content.getUrl()), 0, C.LENGTH_UNSET, content.getUrl()));
        byte[] buffer = new byte[7000];
        int read;
        // read may return fewer than 7000 bytes, so only the count it returns is written;
        // RESULT_END_OF_INPUT ends the loop.
        while ((read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
            out.write(buffer, 0, read);
        }
        source.close();
        return out.toByteArray();
    }

    @Test
    public void downloadIsListedAndReadsBackDecrypted() throws IOException {
        SeedLogin.as(SeedLogin.STUDENT);
        VideoContent content = PlayerTestSupport.video();
        Intent[] started = new Intent[1];
        try (ActivityScenario<OfflineDownloadActivity> scenario = ActivityScenario.launch(OfflineDownloadActivity.class)) {
            scenario.onActivity(activity -> {
                // The download service is already running once the activity is open, before
                // anything is downloaded.
                assertTrue(ValmeraApplication.getInstance().getDownloadService().isStarted());
                // Downloading while the activity is open checks that its list updates by itself;
                // the wait ends at one entry.
                PlayerTestSupport.download(content);
                ListView list = activity.findViewById(R.id.lv_downloads);
                TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
                // populateItems makes the ListView create its child views, without which
                // getChildAt(0) would be null.
                shadowOf(list).populateItems();
                assertEquals("Algebra basics", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
                assertTrue(ValmeraApplication.getInstance().getDownloadCacheSize() > 0);

                shadowOf(list).performItemClick(0);
                started[0] = shadowOf(activity).getNextStartedActivity();
                assertEquals(ExoPlayerActivity.class.getName(), started[0].getComponent().getClassName());
                // Clicking the entry opens the player with the content, id 501, in PARAM_CONTENT.
                assertEquals("501", ((VideoContent) started[0].getSerializableExtra("PARAM_CONTENT")).getId());
            });
        }
        // The player reads the download (playerMode 0) in a mode that decrypts what the cache wrote.
        ActivityScenario.launch(started[0]).close();
        byte[] plain = served();
        assertArrayEquals(plain, readBack(content, ValmeraApplication.playerMode));

        // On disk the bytes are encrypted: same length, other content.
        CacheSpan span = ValmeraApplication.getInstance().getDownloadCache().getCachedSpans(content.getUrl()).first();
        byte[] stored = Files.readAllBytes(span.file.toPath());
        assertEquals(plain.length, stored.length);
        assertFalse(Arrays.equals(plain, stored));
    }

    @Test
    public void playerModesPickTheKey() throws IOException {
        VideoContent content = PlayerTestSupport.video();
        PlayerTestSupport.download(content);
        byte[] plain = served();
        byte[] stored = Files.readAllBytes(ValmeraApplication.getInstance().getDownloadCache()
                .getCachedSpans(content.getUrl()).first().file.toPath());
        // Mode 0 reads the files as they are; mode 1 decrypts with the suffixed key, which the
        // cache did not write with; any other mode with the new key the cache writes with.
        assertArrayEquals(stored, readBack(content, 0));
        // The suffix stays set on the application after this test.
        ValmeraApplication.getInstance().setUserAgentSuffix("x");
        assertFalse(Arrays.equals(plain, readBack(content, 1)));
        assertArrayEquals(plain, readBack(content, 5));
    }

    @Test
    public void onlyCompletedDownloadsGiveARequest() {
        VideoContent content = PlayerTestSupport.video();
        // A different id and URL; this download is expected not to complete, and so to give no
        // request.
        content.setId("missing");
        content.setUrl(System.getProperty("valmera.base_url") + "media/videos/999");
        ValmeraApplication app = ValmeraApplication.getInstance();
        app.getDownloadService().download(content);
        // Waits until the download manager has no current downloads, that is, until this download
        // has ended one way or another.
        TestServer.waitFor(() -> app.getDownloadManager().getCurrentDownloads().isEmpty());
        assertNull(app.getDownloadService().getDownloadRequest(Uri.parse(content.getUrl())));

        // A finished download of the usual video does give a request for its URL.
        PlayerTestSupport.download(PlayerTestSupport.video());
        assertNotNull(app.getDownloadService().getDownloadRequest(Uri.parse(PlayerTestSupport.video().getUrl())));
    }
}
