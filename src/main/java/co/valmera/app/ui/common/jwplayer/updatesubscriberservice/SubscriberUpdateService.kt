/*
 * Turns each start intent into one JSON update and posts it through the app's shared API off the
 * main thread. The pending counter and the stop decision are both handled on the main thread.
 * toUpdate decides what is sent. onStartCommand counts the requests still in flight and stops the
 * service once that count falls back to zero. onDestroy disposes of any request that has not been
 * answered.
 */
package co.valmera.app.ui.common.jwplayer.updatesubscriberservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import co.valmera.app.ValmeraApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Sends a player's watch updates to the server (POST video_updates), one per start: either the
 * offline player's extras (PARAM_TYPE 1 start, 2 stop, 3 seek, with PARAM_ID, PARAM_TIME_STAMP and
 * PARAM_COUNT / PARAM_DURATION / PARAM_LAST_SEEK) or a player's PARAM_SUBSCRIBER_DATA object.
 * It stops itself once the last update is answered.
 */
class SubscriberUpdateService : Service() {
    private val disposables = CompositeDisposable()
    /**
     * The number of updates sent but not yet answered. It is read and changed only on the main
     * thread, in onStartCommand and in doFinally after observeOn.
     */
    private var pending = 0

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_NOT_STICKY means that if the system kills the service, it is not recreated to resend
     * anything.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val update = intent?.let { toUpdate(it) }
        if (update == null) {
            // An intent with no usable update still stops the service, but only when no earlier
            // request is still waiting.
            if (pending == 0) stopSelf(startId)
            return START_NOT_STICKY
        }
        pending++
        disposables.add(
            ValmeraApplication.getInstance().userPrefs.api.sendVideoUpdate(update)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { if (--pending == 0) stopSelf(startId) }
                .subscribe({ }, { Timber.e(it, "Video update failed") })
        )
        return START_NOT_STICKY
    }

    private fun toUpdate(intent: Intent): JsonObject? {
        val extras = intent.extras ?: return null
        // A PARAM_SUBSCRIBER_DATA object wins: it is serialised by Gson as it stands, and every
        // other extra is ignored.
        extras.get("PARAM_SUBSCRIBER_DATA")?.let { return Gson().toJsonTree(it).asJsonObject }
        // An unknown or missing PARAM_TYPE (default -1) gives null, so nothing is sent for that
        // intent.
        val type = when (intent.getIntExtra("PARAM_TYPE", -1)) {
            1 -> "start"
            2 -> "stop"
            3 -> "seek"
            else -> return null
        }
        return JsonObject().apply {
            addProperty("type", type)
            // Any extra type is sent as its text. For example, an Int 42 becomes "42".
            addProperty("contentId", extras.get("PARAM_ID")?.toString())
            addProperty("timeStamp", extras.getString("PARAM_TIME_STAMP"))
            if (extras.containsKey("PARAM_COUNT")) addProperty("count", extras.getInt("PARAM_COUNT"))
            if (extras.containsKey("PARAM_DURATION")) addProperty("duration", extras.getLong("PARAM_DURATION"))
            // A value that is not a Long becomes null here, which Gson stores as a JSON null under
            // lastSeek.
            if (extras.containsKey("PARAM_LAST_SEEK")) addProperty("lastSeek", extras.get("PARAM_LAST_SEEK") as? Long)
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
