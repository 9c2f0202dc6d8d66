/*
 * A single shared instance whose logEvent hands the event name unchanged to
 * AppConstants.trackEvent.
 */
package co.valmera.app.data.analytics;

import co.valmera.app.utils.AppConstants;

/** Named analytics events. */
public class AnalyticsEvents {
    public static final AnalyticsEvents INSTANCE = new AnalyticsEvents();

    public void logEvent(String event) {
        AppConstants.trackEvent(event);
    }
}
