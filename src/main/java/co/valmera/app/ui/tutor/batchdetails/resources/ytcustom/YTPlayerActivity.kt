/*
 * Shows a YouTube video in a WebView that fills the screen. It loads the embed page for the id
 * that ViewUtils.getVideoId derives from the PARAM_VIDEO_KEY extra. Callers build the launching
 * intent through Launcher, which Java code reaches as the static field launcher.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.utils.ViewUtils

/** Plays a YouTube study-material video (PARAM_VIDEO_KEY): its YouTube embed page in a WebView. */
class YTPlayerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // JavaScript is switched on because the embed page runs its player through scripts.
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        setContentView(webView)
        webView.loadUrl("https://www.youtube.com/embed/" + ViewUtils.getVideoId(intent.getStringExtra("PARAM_VIDEO_KEY")))
    }

    object Launcher {
        /**
         * Writes each argument under its own PARAM_ extra. For putExtra to compile, sharingData's
         * type must be Parcelable or Serializable.
         */
        fun createIntent(context: Context, isHtml: Boolean, speedControl: Boolean, key: String?, sourceId: String?, source: String?,
                         resourceId: Int, sharingData: AppSharingData?): Intent =
            Intent(context, YTPlayerActivity::class.java).putExtra("PARAM_IS_HTML", isHtml).putExtra("PARAM_SPEED_CONTROL", speedControl)
                .putExtra("PARAM_VIDEO_KEY", key).putExtra("PARAM_SOURCE_ID", sourceId).putExtra("PARAM_SOURCE", source)
                .putExtra("PARAM_VIDEO_RESOURCE_ID", resourceId).putExtra("PARAM_SHAREABILITY_DATA", sharingData)
    }

    companion object {
        @JvmField
        val launcher = Launcher
    }
}
