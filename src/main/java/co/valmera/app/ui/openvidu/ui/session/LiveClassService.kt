/*
 * Android service that keeps a low-importance foreground notification showing during a live class.
 * On O and later, onCreate builds the notification channel and calls startForeground, and bound
 * clients reach the instance through LocalBinder. A start intent carrying the stop action, or
 * removal of the app's task, removes the notification and stops the service.
 */
package co.valmera.app.ui.openvidu.ui.session

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import co.valmera.kic.R

class LiveClassService :
    Service() {
    lateinit var notificationManager: NotificationManager
    var channelId = "session.LiveClassService"
    var channelName = "live_class"
    val notificationId = 102

    private val STOP_ACTION = "STOP"
    /**
     * The same LocalBinder is returned for every bind.
     */
    var binder: IBinder = LocalBinder()


    inner class LocalBinder : Binder() {
        fun getService() = this@LiveClassService
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(): String {
        val chan = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // notificationManager is assigned only here, so on versions before O it is never
        // initialized.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(chan)
        return channelId
    }

    fun getStopAction(): String {
        return STOP_ACTION
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun startForegroundNotification() {
        // Priority 2 matches NotificationCompat.PRIORITY_MAX, though on O and later the channel's
        // low importance governs how the notification shows.
        val notificationBuilder = NotificationCompat.Builder(applicationContext, createNotificationChannel())
            .setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Live class in progress...")
            .setPriority(2)
            .setCategory("service")
            .build()
        startForeground(
            notificationId,
            notificationBuilder)
    }

    fun stopForegroundAndSelf() {
        stopForeground(true)
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Below O the service is never promoted to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A null intent or any other action leaves the service running.
        if (intent?.action == STOP_ACTION) {
            stopForegroundAndSelf()
        }
        // Not sticky: after the process is killed, the system does not recreate the service by
        // itself.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        println("onTaskRemoved called")
        super.onTaskRemoved(rootIntent)
        stopForegroundAndSelf()
    }

}
