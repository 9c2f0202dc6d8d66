package co.valmera.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** Opens the screen a deeplink names. */
public final class DeeplinkHandler {
    private DeeplinkHandler() {
    }

    public static void openDeeplink(Context context, DeeplinkModel deeplink) {
        if (deeplink == null || deeplink.getScreen() == null) {
            return;
        }
        switch (deeplink.getScreen()) {
            case "UTIL_WEBVIEW":
                // A web page: paramOne is its address.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.getParamOne())));
                break;
            default:
        }
    }
}
