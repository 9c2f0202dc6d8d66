/*
 * Opens a web page in a single WebView that fills the screen, with JavaScript turned on.
 * Subclasses inherit the page and its setup unchanged.
 */
package co.valmera.app.ui.student.testdetails.givetest

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** The online test's page (PARAM_URL) in a web view. Shortest working form. */
open class WebTestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When there is no PARAM_TITLE, the activity keeps its existing title.
        title = intent.getStringExtra("PARAM_TITLE") ?: title
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // When there is no PARAM_URL, the page stays blank.
        intent.getStringExtra("PARAM_URL")?.let { webView.loadUrl(it) }
    }
}
