package module.app.core.data.analytics.visits.tracking;

import android.content.Context;

import co.valmera.app.data.analytics.AnalyticsHelper;

import java.util.HashMap;

/** Logs the user's visits to a part of the app as analytics events. */
public class VisitLogger {
    public static void logVisit(Context context, String visit, HashMap<String, Object> properties) {
        AnalyticsHelper.INSTANCE.trackEvent(context, visit);
    }
}
