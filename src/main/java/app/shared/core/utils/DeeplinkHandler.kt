package app.shared.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData

/** Opens the app's screens named by a deeplink's screen (server data, pushes, options). */
class DeeplinkHandler {
    companion object {
        @JvmStatic
        fun openDeeplink(context: Context, deeplink: DeeplinkModel): Boolean = DeeplinkNavigator.openDeeplink(context, deeplink, null)
    }

    object DeeplinkNavigator {
        /** The screens this handler knows, by name: the activity classes that show them. */
        private val screens = mapOf(
            "SCREEN_CHATS" to "co.valmera.app.ui.tutor.home.HomeActivity",
            "SCREEN_STUDENT_GROUPS" to "co.valmera.app.ui.tutor.home.chatslist.StudentGroupsActivity",
            "SCREEN_NEW_CHAT" to "co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity",
            "SCREEN_CATEGORIES" to "co.valmera.app.ui.common.chatV2.options.CategoryActivity",
            "UTIL_LOGIN_REGISTRATION" to "co.valmera.app.ui.common.loginV2.LoginLandingActivity"
        )
        private val homes = mapOf(2 to "co.valmera.app.ui.student.home.StudentHomeActivity",
            3 to "co.valmera.app.ui.parent.home.ParentHomeActivity")

        /** The screen's intent with paramOne..Three as extras, or null for an unknown screen. */
        @JvmStatic
        fun getIntent(context: Context, deeplink: DeeplinkModel, userType: Int?): Intent? {
            // A web page: paramOne is its address.
            if (deeplink.screen == "UTIL_WEBVIEW") return Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.paramOne))
            var target = screens[deeplink.screen] ?: return null
            if (deeplink.screen == "SCREEN_CHATS" && userType != null) target = homes[userType] ?: target
            return Intent().setClassName(context, target)
                .putExtra("deeplink", deeplink)
                .putExtra("param_one", deeplink.paramOne)
                .putExtra("param_two", deeplink.paramTwo)
                .putExtra("param_three", deeplink.paramThree)
        }

        @JvmStatic
        fun openDeeplink(context: Context, deeplink: DeeplinkModel, userType: Int?): Boolean {
            val intent = getIntent(context, deeplink, userType) ?: return false
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }

        /** Called as DeeplinkNavigator(context, deeplink, userType): opens the deeplink. */
        operator fun invoke(context: Context, deeplink: DeeplinkModel, userType: Int?) = openDeeplink(context, deeplink, userType)

        @JvmStatic
        fun openHelpVideo(activity: Activity?, video: HelpVideoData?) {
            val url = video?.videoUrl ?: return
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
