package app.shared.core.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;

/** Opens the screen a deeplink names, with its parameters. */
public class DeeplinkHandler {
    public static class DeeplinkNavigator {
        /** userType: the user's AppConstants.UserType2 value, or null for the logged-in user's. */
        public static void navigate(Context context, DeeplinkModel deeplink, Integer userType) {
            if (deeplink == null || deeplink.getScreen() == null) {
                return;
            }
            Intent intent = null;
            switch (deeplink.getScreen()) {
                case "SCREEN_NOTIFICATIONS":
                    intent = new Intent(context, NotificationPanelActivity.class);
                    break;
                case "SCREEN_PAYMENTS":
                    intent = new Intent(context, PaymentsActivity.class);
                    break;
                case "SCREEN_APP_DOWNLOADS":
                    intent = new Intent(context, SignUpsActivity.class).putExtra("PARAM_VIEW_TYPE", 69);
                    break;
                case "SCREEN_LINK_STUDENT":
                    intent = new Intent(context, SearchStudentActivity.class).putExtra("param_can_go_back", true);
                    break;
                case "SCREEN_OFFLINE_DOWNLOADS":
                    intent = new Intent(context, OfflineDownloadActivity.class);
                    break;
                case "SCREEN_MATERIAL":
                    FreeResourcesActivity.start(context, deeplink.getParamOne(), deeplink.getParamTwo());
                    return;
                case "UTIL_LOGIN_REGISTRATION":
                    intent = LoginLandingActivity.createIntent(context);
                    break;
                default:
            }
            if (intent == null) {
                Toast.makeText(context, "Can't open " + deeplink.getScreen() + " yet", Toast.LENGTH_SHORT).show();
                return;
            }
            context.startActivity(intent);
        }
    }
}
