package co.valmera.app.ui.student.peerchallenge

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** The peer-challenge page (PARAM_URL) in a web view, titled with the batch (PARAM_TITLE). Shortest working form. */
class PeerChallengeWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("PARAM_TITLE") ?: title
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("PARAM_URL")?.let { webView.loadUrl(it) }
    }
}
