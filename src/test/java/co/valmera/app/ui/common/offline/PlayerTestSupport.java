package co.valmera.app.ui.common.offline;

import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.content.VideoContent;

import com.google.android.exoplayer2.offline.Download;

import app.core.main.ui.base.offline.download.DownloadManagerWrapper;

/** Shared steps of the player tests: the seed video and its download. */
final class PlayerTestSupport {
    private PlayerTestSupport() {}

    /** The seed's video 501, as the app would get it, with its url on the server stand-in. */
    static VideoContent video() {
        VideoContent content = new VideoContent();
        content.setId("501");
        content.setTitle("Algebra basics");
        content.setUrl(System.getProperty("valmera.base_url") + "media/videos/501");
        content.setDurationLimitEnabled(0);
        content.setCountLimitEnabled(0);
        content.setPlayerMode(0);
        return content;
    }

    /** Downloads the content through the app's stack and waits until it is complete. */
    static void download(VideoContent content) {
        DownloadManagerWrapper service = ValmeraApplication.getInstance().getDownloadService();
        service.download(content);
        TestServer.waitFor(() -> service.getDownloads().stream()
                .anyMatch(d -> d.request.id.equals(content.getId()) && d.state == Download.STATE_COMPLETED));
    }
}
