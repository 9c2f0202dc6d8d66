/*
 * Downloads one URL on a background thread into a receipts folder under the external app files, or
 * under internal files when external storage is unavailable. A missing URL stops that start at
 * once. Otherwise each start runs its own thread and stops itself by startId when the thread ends,
 * whether or not the copy worked. START_NOT_STICKY means a killed service is not restarted.
 */
package co.valmera.app.ui.tutor.feemanagement.downloadreceipt

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** Downloads a payment receipt (param_bundle's param_download_url) into the app's receipts folder. */
class DownloadPaymentReceiptService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getBundleExtra("param_bundle")?.getString("param_download_url")
        if (url == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val folder = File(getExternalFilesDir(null) ?: filesDir, "receipts").apply { mkdirs() }
        Thread {
            var partial: File? = null
            try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) return@use
                    // The file takes the last path segment, e.g. .../r/42.pdf gives 42.pdf; a URL
                    // ending in / gives receipt.pdf.
                    val name = url.substringAfterLast('/').ifEmpty { "receipt.pdf" }
                    response.body()?.byteStream()?.use { input -> File(folder, name).also { partial = it }.outputStream().use { input.copyTo(it) } }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                partial?.delete()
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(applicationContext, "Receipt download failed", Toast.LENGTH_SHORT).show()
                }
            }
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }
}
