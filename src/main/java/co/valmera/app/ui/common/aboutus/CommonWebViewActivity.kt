/*
 * Shows the URL passed through createIntent in a full-screen WebView; a missing URL leaves the
 * view blank.
 */
package co.valmera.app.ui.common.aboutus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import co.valmera.app.ui.base.BaseActivity

/** A web page of the app's (terms, about us) from PARAM_URL. */
class CommonWebViewActivity : BaseActivity() {
    companion object {
        /**
         * JvmStatic lets Java callers write CommonWebViewActivity.createIntent without going
         * through Companion.
         */
        @JvmStatic
        fun createIntent(context: Context, url: String?): Intent = Intent(context, CommonWebViewActivity::class.java).putExtra("PARAM_URL", url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // With a WebViewClient set, followed links open inside this WebView.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("PARAM_URL")?.let { webView.loadUrl(it) }
    }
}
