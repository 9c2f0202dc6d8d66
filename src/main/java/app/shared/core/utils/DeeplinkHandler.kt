/*
 * Turns a deeplink's screen name into an intent and starts it. The web page, the two live screens
 * and the video template are each built by their own branch. Every other screen is looked up by
 * name in screens, gets paramOne to paramThree as extras plus its own extras, and for chats may be
 * swapped for a home class by userType. getIntent only builds the intent, openDeeplink starts it,
 * and navigate adds a toast when nothing matched.
 */
package app.shared.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity

/** Opens the app's screens named by a deeplink's screen (server data, pushes, options). */
class DeeplinkHandler {
    companion object {
        /**
         * The library web page of the deeplink (paramOne), its {hash} filled with a hash of the
         * session's token, never the token itself.
         */
        @JvmStatic
        fun getLibraryIntentWithAuthToken(context: Context, deeplink: DeeplinkModel, userType: Int?): Intent {
            // The application object must be ValmeraApplication, or this cast throws
            // ClassCastException.
            val token = (context.applicationContext as co.valmera.app.ValmeraApplication).userPrefs.accessToken ?: ""
            // Every {hash} in the address is replaced, and an address without one is used as
            // given.
            val url = (deeplink.paramOne ?: "").replace("{hash}", co.valmera.app.ValmeraApplication.md5Hex(token))
            return Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("deeplink", deeplink).putExtra("userType", userType)
        }

        /**
         * Passes no userType, so SCREEN_CHATS opened this way always uses the class listed in
         * screens, never one from homes.
         */
        @JvmStatic
        fun openDeeplink(context: Context, deeplink: DeeplinkModel): Boolean = DeeplinkNavigator.openDeeplink(context, deeplink, null)
    }

    /**
     * The name-to-class tables are built once for the process. A new screen needs an entry in
     * screens and, if it reads extras, a branch in getIntent's when.
     */
    object DeeplinkNavigator {
        /** The screens this handler knows, by name: the activity classes that show them. */
        private val screens = mapOf(
            "SCREEN_CHATS" to "co.valmera.app.ui.tutor.home.HomeActivity",
            "SCREEN_STUDENT_GROUPS" to "co.valmera.app.ui.tutor.home.chatslist.StudentGroupsActivity",
            "SCREEN_NEW_CHAT" to "co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity",
            "SCREEN_CATEGORIES" to "co.valmera.app.ui.common.chatV2.options.CategoryActivity",
            "UTIL_LOGIN_REGISTRATION" to "co.valmera.app.ui.common.loginV2.LoginLandingActivity",
            "SCREEN_NOTIFICATIONS" to "co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity",
            "SCREEN_PAYMENTS" to "co.valmera.app.ui.tutor.feemanagement.PaymentsActivity",
            "SCREEN_APP_DOWNLOADS" to "co.valmera.app.ui.tutor.signups.SignUpsActivity",
            "SCREEN_LINK_STUDENT" to "co.valmera.app.ui.parent.linkstudent.SearchStudentActivity",
            "SCREEN_OFFLINE_DOWNLOADS" to "co.valmera.app.ui.common.offline.download.OfflineDownloadActivity",
            "SCREEN_SMS_RECHARGE" to "co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity",
            "SCREEN_CREDIT_INFO" to "co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity",
            "SCREEN_COUPONS" to "co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing",
            "SCREEN_MATERIAL" to "co.valmera.app.ui.common.freeresources.FreeResourcesActivity",
            "SCREEN_BATCH_DETAILS" to "co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity"
        )
        /**
         * Used only for SCREEN_CHATS: userType 2 or 3 picks these classes in place of the screens
         * entry, and any other userType keeps it.
         */
        private val homes = mapOf(2 to "co.valmera.app.ui.student.home.StudentHomeActivity",
            3 to "co.valmera.app.ui.parent.home.ParentHomeActivity")

        /** The screen's intent with paramOne..Three as extras, or null for an unknown screen. */
        @JvmStatic
        fun getIntent(context: Context, deeplink: DeeplinkModel, userType: Int?): Intent? {
            // A web page: paramOne is its address.
            if (deeplink.screen == "UTIL_WEBVIEW") return Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.paramOne))
            // A batch's live class: paramTwo is the session (GoLive fetches it), else the batch's live classes.
            if (deeplink.screen == "SCREEN_GO_LIVE" || deeplink.screen == "SCREEN_JOIN_LIVE") return liveIntent(context, deeplink)
            // A video template: paramOne is the template, paramTwo the recipient type (batch or course), paramThree the category.
            if (deeplink.screen == "SCREEN_VIDEO_TEMPLATE") return RecipientDetailsActivity.createIntent(context, deeplink.paramOne ?: "", deeplink.paramTwo ?: "batch", deeplink.paramThree)
            // A screen not handled above and missing from screens yields null, which openDeeplink
            // turns into false.
            var target = screens[deeplink.screen] ?: return null
            // Example: SCREEN_CHATS with userType 3 opens ParentHomeActivity, while null or 1
            // keeps HomeActivity.
            if (deeplink.screen == "SCREEN_CHATS" && userType != null) target = homes[userType] ?: target
            // The class is named by a string in this app's package, so a wrong name still compiles
            // and fails only when startActivity finds no such activity.
            val intent = Intent().setClassName(context, target)
                .putExtra("deeplink", deeplink)
                .putExtra("param_one", deeplink.paramOne)
                .putExtra("param_two", deeplink.paramTwo)
                .putExtra("param_three", deeplink.paramThree)
            // The extras the drawer's screens read.
            when (deeplink.screen) {
                "SCREEN_CHATS" -> intent.putExtra("PARAM_TAB_NAME", deeplink.screen)
                "SCREEN_NEW_CHAT" -> intent.putExtra("extra_type", deeplink.paramOne)
                "SCREEN_APP_DOWNLOADS" -> intent.putExtra("PARAM_VIEW_TYPE", 69)
                "SCREEN_LINK_STUDENT" -> intent.putExtra("param_can_go_back", true)
                "SCREEN_MATERIAL" -> intent.putExtra("PARAM_TAB_NAME", deeplink.paramOne).putExtra("PARAM_VIDEO_ID", deeplink.paramTwo)
                "SCREEN_BATCH_DETAILS" -> intent.putExtra("PARAM_BATCH_CODE", deeplink.paramOne)
                    .putExtra("PARAM_BATCH_TAB_NAME", deeplink.paramTwo).putExtra("PARAM_VIDEO_ID", deeplink.paramThree)
            }
            return intent
        }

        /** Opens the deeplink's screen; one this version doesn't have says so. */
        @JvmStatic
        fun navigate(context: Context, deeplink: DeeplinkModel?, userType: Int?) {
            // A null deeplink, or one with no screen, is ignored without a toast. Past this check
            // both are known to be non-null.
            if (deeplink?.screen == null) return
            // False comes only from getIntent returning null, so the toast means an unknown screen
            // rather than a failed start.
            if (!openDeeplink(context, deeplink, userType)) {
                Toast.makeText(context, "Can't open " + deeplink.screen + " yet", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Both live screens come here, and paramTwo decides between one session and the batch's
         * list.
         */
        private fun liveIntent(context: Context, deeplink: DeeplinkModel): Intent {
            // A paramTwo that is null or not an integer, such as "abc", takes the fallback, while
            // "42" goes on as session 42.
            val sessionId = deeplink.paramTwo?.toIntOrNull()
                ?: return co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity.createIntent(context, "1", deeplink.paramOne ?: "", true)
            // The last argument is true for SCREEN_GO_LIVE and false for SCREEN_JOIN_LIVE; every
            // other argument is the same for both.
            return co.valmera.app.ui.live.GoLiveActivity.buildLiveIntent(context, sessionId, true, null, deeplink.screen == "SCREEN_GO_LIVE")
        }

        @JvmStatic
        fun openDeeplink(context: Context, deeplink: DeeplinkModel, userType: Int?): Boolean {
            val intent = getIntent(context, deeplink, userType) ?: return false
            // A non-Activity context, such as the application, has no task to join, so Android
            // needs FLAG_ACTIVITY_NEW_TASK to start from it.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }

        /** Called as DeeplinkNavigator(context, deeplink, userType): opens the deeplink. */
        operator fun invoke(context: Context, deeplink: DeeplinkModel, userType: Int?) = openDeeplink(context, deeplink, userType)

        @JvmStatic
        fun openHelpVideo(activity: Activity?, video: HelpVideoData?) {
            // A null video or address does nothing, and so does a null activity. The address opens
            // in whatever app handles a view intent.
            val url = video?.videoUrl ?: return
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
