/*
 * Lists the app's downloads and keeps the list current while the screen is open. onCreate starts
 * the download service, then registers this activity with the download manager. Every change or
 * removal calls refresh, which reloads the list from the download service and updates the empty
 * label and the storage line. onDestroy removes the listener.
 */
package co.valmera.app.ui.common.offline.download

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.core.main.ui.base.offline.download.DownloadManagerWrapper
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.kic.R
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager

/**
 * The downloaded videos (the home's offline button opens it): each row shows the title and the
 * state; a completed one opens in the offline player. The list follows the download manager.
 */
class OfflineDownloadActivity : BaseActivity(), DownloadManager.Listener {
    private lateinit var adapter: ArrayAdapter<Download>
    private val app get() = application as ValmeraApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_download)
        title = getString(R.string.offline_downloads)
        app.startDownloadService()
        adapter = object : ArrayAdapter<Download>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // super fills text1 with the Download's toString; both lines are then overwritten
                // with the title and the state.
                val row = super.getView(position, convertView, parent)
                val download = getItem(position)!!
                row.findViewById<TextView>(android.R.id.text1)!!.text = DownloadManagerWrapper.getContent(download).title
                row.findViewById<TextView>(android.R.id.text2)!!.text = stateText(download)
                return row
            }
        }
        findViewById<ListView>(R.id.lv_downloads)!!.apply {
            adapter = this@OfflineDownloadActivity.adapter
            setOnItemClickListener { _, _, position, _ ->
                val download = this@OfflineDownloadActivity.adapter.getItem(position)!!
                // Taps on rows that are not completed do nothing.
                if (download.state == Download.STATE_COMPLETED) {
                    startActivity(ExoPlayerActivity.createIntent(this@OfflineDownloadActivity, DownloadManagerWrapper.getContent(download)))
                }
            }
        }
        app.getDownloadManager().addListener(this)
        refresh()
    }

    /**
     * Stopped, downloading, removing and restarting states all fall to the last branch. An unknown
     * percentage is -1 in ExoPlayer and is shown as 0%.
     */
    private fun stateText(download: Download): String = when (download.state) {
        // Completed rows show their size; for example, 1048576 bytes shows as about 1.0 MB.
        Download.STATE_COMPLETED -> Formatter.formatShortFileSize(this, download.contentLength)
        Download.STATE_FAILED -> "Failed"
        Download.STATE_QUEUED -> "Queued"
        else -> "Downloading ${download.percentDownloaded.toInt().coerceAtLeast(0)}%"
    }

    private fun refresh() {
        val downloads = app.getDownloadService().downloads
        // The list is cleared and refilled whole on each call, so a single changed download
        // redraws every row.
        adapter.clear()
        adapter.addAll(downloads)
        findViewById<TextView>(R.id.tv_empty_downloads)!!.visibility = if (downloads.isEmpty()) View.VISIBLE else View.GONE
        // The storage line uses the app's download cache size, not a sum over the listed
        // downloads.
        findViewById<TextView>(R.id.tv_storage_used)!!.text =
            getString(R.string.download_storage_used, Formatter.formatShortFileSize(this, app.downloadCacheSize))
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download) = refresh()

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) = refresh()

    override fun onDestroy() {
        // Removed here to match addListener in onCreate, so the manager no longer calls refresh on
        // a destroyed activity.
        app.getDownloadManager().removeListener(this)
        super.onDestroy()
    }
}
