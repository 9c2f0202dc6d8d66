package co.valmera.app.utils;

import android.content.Context;

import app.core.main.utils.AnalyticsManager;
import co.valmera.app.ValmeraApplication;

/** The app's shared constants. */
public class AppConstants {
    public enum YesNo {
        YES(1), NO(0);

        private final int value;

        YesNo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The user types, as the server sends them. */
    public enum UserType2 {
        TUTOR(1), STUDENT(2), PARENT(3), GUEST(4);

        private final int value;

        UserType2(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The screens a help video belongs to (HelpVideoData.type). */
    public enum HelpVideoType {
        CHAT("CHAT");

        private final String value;

        HelpVideoType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The screens a home tab can show: the server names them, the bottom menu uses the ids. */
    public enum ScreenType {
        HOME, GROW, BATCHES, CHATS, PROFILE, STORE, STORE_OLD, TIMETABLE, REPORTS, OTHER;

        public String getName() {
            return "SCREEN_" + name();
        }

        /** The bottom menu item's id. */
        public int getValue() {
            return 1001 + ordinal();
        }

        public static ScreenType getInstance(int value) {
            for (ScreenType type : values()) {
                if (type.getValue() == value) return type;
            }
            return OTHER;
        }

        public static ScreenType getInstance(String name) {
            for (ScreenType type : values()) {
                if (type.getName().equalsIgnoreCase(name)) return type;
            }
            return OTHER;
        }
    }

    /** Screen names that push notifications send the homes to. */
    public enum TabType {
        CHATS("SCREEN_CHATS");

        private final String value;

        TabType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The types of the push notifications that open a home (the push's "type" extra). */
    public enum NotificationType {
        BATCH_REQUEST, SMS_REMINDER, FEES_PAID_ONLINE, PREMIUM_EXPIRY_REMIND, HELP_SUPPORT, HELP_SUPPORT_CHAT,
        NEW_SIGN_UP, NEW_MESSAGE, BATCH_ANNOUNCEMENT, OFFLINE_PAY, BATCH_ATTENDANCE, CLASS_FEEDBACK, TEST_MARKS,
        BATCH_TEST, BATCH_TIMING, RESOURCE_ADDED;

        public String getValue() {
            return name();
        }
    }

    /** Sends a named analytics event. */
    public static void trackEvent(String event) {
        trackEvent(ValmeraApplication.getAppContext(), event);
    }

    public static void trackEvent(Context context, String event) {
        if (context != null && AnalyticsManager.getInstance().getClient(context) != null) {
            AnalyticsManager.getInstance().getClient(context).pushEvent(event, new java.util.HashMap<>());
        }
    }
}
