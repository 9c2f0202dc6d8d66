/*
 * Shows a chat panel for a live session, sized to half the screen. It has a chat tab and, for
 * tutors only, a room tab, both supplied by a pager adapter. initContent reads the intent extras,
 * takes the attendee count and connection state from the shared LiveSessionController, then
 * subscribes to its event bus. Events update the room tab title or the connection banner, or show
 * a blocking session-ended dialog. Back and the cancel button finish with RESULT_OK, while the
 * dialog's OK clears the application's current session id and finishes with RESULT_CANCELED.
 */
package co.valmera.app.ui.live.ui.message

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import androidx.fragment.app.FragmentPagerAdapter

import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R

import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.liveclass.ChatSingleton as LiveSessionController
import app.base.core.ui.live.chat.message.MessageFragment
import app.base.core.ui.live.chat.people.ParticipantsFragment
import co.valmera.app.ui.liveclass.events.ConnectionStateEvent as ConnectionStatusEvent
import co.valmera.app.ui.liveclass.events.LiveEvent
import co.valmera.app.ui.liveclass.events.AttendeeCountEvent as RoomCountEvent
import co.valmera.app.ui.liveclass.events.SessionEndedEvent
import shared.app.core.utils.ErrorLogger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_message.*

@Suppress("INACCESSIBLE_TYPE")
@SuppressLint("Registered")
class MessageActivity : BaseActivity() {

    // Created in initContent. It posts bannerRunnable to hide the banner, and onDestroy removes
    // that task from it.
    private var handler: Handler? = null

    // The one hide-banner task. Reusing a single instance lets showConnectionStatus and onDestroy
    // cancel a pending hide with removeCallbacks.
    private var bannerRunnable: Runnable? = null

    // Set once any banner has been shown and never reset, so every later showConnectionStatus call
    // first cancels any pending hide.
    private var bannerShown = false

    // Created in initContent before the event subscription starts. handleSessionEvent reads it, so
    // a session-ended event arriving before it was set would hit an uninitialized lateinit.
    private lateinit var alertDialog: AlertDialog

    // Intent extra used as the chat tab's channel name and for reconnecting. When it is null, the
    // banner's reconnect tap does nothing.
    private var targetName: String? = null

    // Passed back to loginRtm when the banner is tapped to reconnect.
    private var rtmToken: String? = null

    private var userId: Int = 0

    private val emptyValue = ""

    // Holds the event-bus subscription so that onDestroy can dispose it and stop callbacks into a
    // destroyed activity.
    private val disposables = CompositeDisposable()

    // Attendee count for the room tab. It starts from the controller's attendeesCount and then
    // follows each RoomCountEvent.
    private var roomNumber: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_message)
        // A missing extra gives 0, which falls to the else branch and sizes the panel from the
        // current configuration.
        val orientationMode = intent.getIntExtra("orientationMode", 0)
        when (orientationMode) {
            1 -> {
                // The orientation is forced only below API level 26. On newer levels only the
                // panel size is set.
                if (Build.VERSION.SDK_INT < 26) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                setPortraitLayoutHeight()
            }
            2 -> {
                if (Build.VERSION.SDK_INT < 26) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                setLandscapeLayoutWidth()
            }
            else -> {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setLandscapeLayoutWidth()
                } else {
                    setPortraitLayoutHeight()
                }
            }
        }
        initContent()
    }

    override fun onDestroy() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        bannerRunnable?.let { handler?.removeCallbacks(it) }
        setResult(Activity.RESULT_CANCELED)
        super.onDestroy()
    }

    override fun onBackPressed() {
        finishWithOk()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the panel fills the height and takes half the screen width, e.g. a
            // screen 2340 px wide gives 1170.
            ll_message_main.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            val widthPixels = Resources.getSystem().displayMetrics.widthPixels / 2
            ll_message_main.layoutParams.width = widthPixels
        } else {
            // In portrait the panel fills the width and takes half the screen height.
            ll_message_main.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            val heightPixels = Resources.getSystem().displayMetrics.heightPixels / 2
            ll_message_main.layoutParams.height = heightPixels
        }
    }

    fun subscribeToSessionEvents() {
        // Events are observed on the main thread because the handlers change views and show a
        // dialog. An error ends the stream, after which no further events arrive.
        disposables.add(LiveSessionController.getInstance().eventBus
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { message -> handleSessionEvent(message) },
                { error -> reportError(error) }
            )
        )
    }

    private fun handleSessionEvent(event: LiveEvent) {
        when (event) {
            is RoomCountEvent -> {
                roomNumber = event.count
                updateRoomTabTitle()
            }
            is SessionEndedEvent -> {
                // The dialog is shown once; repeated end events while it is open are ignored.
                if (!alertDialog.isShowing) {
                    setEndedMessage(alertDialog, event.reason)
                    alertDialog.show()
                }
            }
            is ConnectionStatusEvent -> showConnectionStatus(handler, bannerRunnable, event.state)
        }
    }

    private fun reportError(error: Throwable) {
        // Wraps only the error's message in a new Exception before logging it.
        ErrorLogger.logException(Exception(error.message))
    }

    fun updateRoomTabTitle() {
        val roomTitle = String.format(getString(R.string.channel_title), "Room", roomNumber)
        // Tab 1 exists only when the adapter has two pages (tutors). Otherwise getTabAt returns
        // null and nothing changes.
        tab_layout_message.getTabAt(1)?.setText(roomTitle)
    }

    fun setPortraitLayoutHeight() {
        // Half of the physical screen height from system metrics, e.g. 2340 px gives 1170.
        val heightPixels = Resources.getSystem().displayMetrics.heightPixels / 2
        ll_message_main.layoutParams.height = heightPixels
    }

    fun setLandscapeLayoutWidth() {
        val widthPixels = Resources.getSystem().displayMetrics.widthPixels / 2
        val heightPixels = Resources.getSystem().displayMetrics.heightPixels / 2
        // Takes the larger half so the width follows the long side even if the metrics still
        // report portrait. For example, 1080x2340 gives 1170 rather than 540.
        if (heightPixels > widthPixels) {
            ll_message_main.layoutParams.width = heightPixels
        } else {
            ll_message_main.layoutParams.width = widthPixels
        }
    }

    fun initContent() {
        userId = intent.getIntExtra("userId", 0)
        targetName = intent.getStringExtra("targetName")
        rtmToken = intent.getStringExtra("rtmToken")
        val isTutor = intent.getBooleanExtra("isTutor", false)
        val liveSessionController = LiveSessionController.getInstance()
        roomNumber = liveSessionController.attendeesCount
        alertDialog = createEndSessionDialog()

        handler = Handler()
        bannerRunnable = Runnable {
            tv_internet_banner.visibility = View.GONE
        }

        val connectionStatus = liveSessionController.connectionState
        // The banner is shown at start only when the session is not already connected; a connected
        // session starts with it hidden.
        if (!connectionStatus.contentEquals("CONNECTED")) {
            showConnectionStatus(handler, bannerRunnable, liveSessionController.connectionState)
        }

        subscribeToSessionEvents()

        // roomNumber is copied into the adapter here, so the adapter's page title keeps that
        // value. Later counts reach the tab through updateRoomTabTitle.
        view_pager_message.adapter =
            MessagePagerAdapter(supportFragmentManager, userId.toString(), targetName, roomNumber, isTutor)
        tab_layout_message.setupWithViewPager(view_pager_message)
        val selectedTabColor = ContextCompat.getColor(this, R.color.intercom_composer_blue)
        val defaultTabColor = ContextCompat.getColor(this, R.color.gray100)
        // Only the first tab's icon is tinted, because that tab is selected after
        // setupWithViewPager. TabColorListener receives both colours for later selections.
        setTabIcons(selectedTabColor)
        tab_layout_message.addOnTabSelectedListener(
            TabColorListener(
                defaultTabColor,
                selectedTabColor,
                this
            )
        )

        // Tapping the banner after an aborted connection reconnects to the channel
        tv_internet_banner.setOnClickListener {
            val connectionStatus = LiveSessionController.getInstance().connectionState
            // A null targetName skips the reconnect, which keeps the non-null assertion below from
            // running on null.
            if (connectionStatus.contentEquals("ABORTED") && targetName != null) {
                LiveSessionController.getInstance().disconnect()
                LiveSessionController.getInstance()
                    .loginRtm(rtmToken, userId, targetName!!, true)
            }
        }

        message_cancel.setOnClickListener {
            // Routed through onBackPressed so the cancel button also finishes with RESULT_OK.
            onBackPressed()
        }
    }

    fun setTabIcons(selectedTabColor : Int) {
        tab_layout_message.getTabAt(0)?.setIcon(R.drawable.ic_chat_grey)
        tab_layout_message.getTabAt(0)?.icon?.setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_IN)
        tab_layout_message.getTabAt(1)?.setIcon(R.drawable.ic_peoples_grey)
    }

    fun showConnectionStatus(
        handler: Handler?, bannerRunnable: Runnable?, connectionState: String?
    ) {
        // Cancels a pending hide left by an earlier Connected banner, so it cannot hide this newer
        // state.
        if (bannerShown && bannerRunnable != null && handler != null) {
            handler.removeCallbacks(bannerRunnable)
        }
        // Only the connected banner hides itself after a delay
        var dismiss = false
        bannerShown = true
        // A null or unlisted state matches no branch, yet the banner is still made visible with
        // whatever text and colour it already had.
        when (connectionState) {
            "CONNECTING" -> {
                tv_internet_banner.text = "Connecting.."
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.orange1))
            }

            "CONNECTED" -> {
                dismiss = true
                tv_internet_banner.text = "Connected"
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.ForestGreen))
            }

            "RECONNECTING" -> {
                tv_internet_banner.text = "Reconnecting.."
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.orange1))
            }

            "DISCONNECTED" -> {
                tv_internet_banner.text = "No Internet"
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.ayp_red))
            }

            "ABORTED" -> {
                tv_internet_banner.text = "Disconnected! Tap to Refresh"
                tv_internet_banner.setBackgroundColor(ContextCompat.getColor(this, R.color.ayp_red))
            }
        }

        tv_internet_banner.visibility = View.VISIBLE

        if (dismiss && bannerRunnable != null && handler != null) {
            // Hides the banner 2.5 s later unless a newer state cancels the hide first.
            handler.postDelayed(bannerRunnable, 2500L)
        }
    }

    // Builds a dialog that cannot be cancelled, so its OK button is the only way to dismiss it.
    fun createEndSessionDialog(): AlertDialog {
        return AlertDialog.Builder(this)
            .setPositiveButton("OKAY") { dialog, which -> onEndDialogOkClick(dialog, which) }
            .setCancelable(false)
            .create()
    }

    // Resets the application's current session id to -1, then finishes with RESULT_CANCELED.
    private fun onEndDialogOkClick(dialog: DialogInterface, which: Int) {
        (application as ValmeraApplication).currentLiveSessionId = -1
        finishWithCancel2()
    }

    fun finishWithCancel2() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    fun setEndedMessage(dialog: AlertDialog?, message: String?) {
        // An empty or null reason gives the plain text. Otherwise the reason is appended in
        // parentheses, e.g. "timeout" gives "Live session ended by tutor! (timeout)".
        val m =
            if (TextUtils.isEmpty(message)) "Live session ended by tutor!" else "Live session ended by tutor! ($message)"
        dialog?.setMessage(m)
    }

    public override fun getActivityComponent(): ActivityComponent? {
        // Returns null; this activity supplies no ActivityComponent.
        return null
    }

    fun finishWithOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    class MessagePagerAdapter(
        fragmentManager: FragmentManager,
        private val userId: String,
        private val channelName: String?,
        private val roomCount: Int,
        private val isTutor: Boolean
    ) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Position 0 is the chat page, given the user id and channel name. Any other position is
         * the participants page with empty arguments.
         */
        override fun getItem(position: Int): Fragment = if (position == 0) {
            MessageFragment.getInstance(Bundle().also {
                it.putString("userId", userId)
                it.putString("channelName", channelName)
            })
        } else {
            ParticipantsFragment.newInstance(Bundle())
        }

        /**
         * Non-tutors get only the chat page, so the room tab and its title updates apply only to
         * tutors.
         */
        override fun getCount(): Int = if (isTutor) 2 else 1
        /**
         * The count in this title is fixed when the adapter is constructed.
         */
        override fun getPageTitle(position: Int): CharSequence? = if (position == 0) {
            "Chat"
        } else {
            "Room($roomCount)"
        }
    }
}
