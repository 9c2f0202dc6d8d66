/*
 * Runs each start as one Rx chain. The first picked file, if any, is read, Base64-encoded and
 * uploaded, and its returned url is added to the body. The body then goes to the create or edit
 * call chosen by the tag. Work runs on an io thread, each chain stops its own start id when done,
 * and onDestroy disposes any chain still running.
 */
package co.valmera.app.ui.common.attachment

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Base64
import android.widget.Toast
import co.valmera.app.ValmeraApplication
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Uploads a screen's picked files, then makes its API call with them (PARAM_BUNDLE:
 * PARAM_PHOTOS paths, PARAM_JSON_OBJECT body, PARAM_API_TAG which call, PARAM_ID the item edited
 * or -1). The uploaded file's address goes into the body as imageUrl. A failure is shown in a toast.
 */
class AttachmentUploadService : Service() {
    private val disposables = CompositeDisposable()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without the bundle there is nothing to send, so this start stops at once.
        val bundle = intent?.getBundleExtra("PARAM_BUNDLE") ?: run { stopSelf(startId); return START_NOT_STICKY }
        val api = (application as ValmeraApplication).userPrefs.api
        val body = JsonParser.parseString(bundle.getString("PARAM_JSON_OBJECT") ?: "{}").asJsonObject
        val id = bundle.getInt("PARAM_ID", -1)
        // Only the first path is uploaded; any further ones are ignored.
        val photo = bundle.getStringArrayList("PARAM_PHOTOS")?.firstOrNull()
        // fromCallable defers reading the file until subscription, so the read also runs on the io
        // thread.
        val upload: Single<JsonObject> = if (photo == null) Single.just(body) else Single.fromCallable {
            val file = File(photo)
            JsonObject().apply {
                addProperty("fileName", file.name)
                addProperty("data", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
            }
        }.flatMap { api.uploadAttachment(it) }.map { uploaded ->
            body.add("imageUrl", uploaded.get("url"))
            body
        }
        // Only the matching tag with an id other than -1 edits; every other case creates.
        disposables.add(upload.flatMap { json ->
            when (bundle.getString("PARAM_API_TAG")) {
                "API_CREATE_EDIT_NEW_NOTIFICATION" -> if (id != -1) api.editCustomNotification(id, json) else api.createCustomNotification(json)
                else -> api.createCustomNotification(json)
            }
        }.subscribeOn(Schedulers.io()).subscribe({ stopSelf(startId) }, {
            it.printStackTrace()
            // The error callback runs on the io thread, so the toast is posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(applicationContext, "Sending notification failed", Toast.LENGTH_LONG).show()
            }
            // stopSelf(startId) stops the service only if no later start has arrived.
            stopSelf(startId)
        }))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
