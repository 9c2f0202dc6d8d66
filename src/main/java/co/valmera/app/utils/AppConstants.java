package co.valmera.app.utils;

import android.content.Context;

import com.google.gson.JsonObject;

import co.valmera.app.ValmeraApplication;
import io.reactivex.schedulers.Schedulers;

/** The app's shared constants. */
public class AppConstants {
    /** A course of one batch, or a course that bundles several (the video store). */
    public enum CourseType {
        SINGLE_COURSE(1), MULTIPLE_COURSE(2);

        private final int value;

        CourseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The tabs of an online course after its overview, as the server's tab settings name them. */
    public enum TabType {
        CONTENT(1), ANNOUNCEMENTS(2), STUDENTS(3), UPDATES(4), LIVE(5);

        private final int value;

        TabType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The apps a course can be shared to (the server's social link types). */
    public enum ShareApp {
        WHATSAPP, FACEBOOK, TELEGRAM, LINKEDIN, TWITTER, MOREAPPS
    }

    /** Records an analytics event with the server (fire and forget). */
    public static void trackEvent(Context context, String eventName) {
        ValmeraApplication app = ValmeraApplication.getInstance();
        if (app == null || app.userPrefs == null) {
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("event", eventName);
        app.userPrefs.sendTrackingEvent(event).subscribeOn(Schedulers.io()).subscribe((r, e) -> { });
    }

    public static void trackStudentEvent(Context context, String eventName) {
        trackEvent(context, eventName);
    }

    public static void trackTutorEvent(Context context, String eventName) {
        trackEvent(context, eventName);
    }

    public static void logEvent(Context context, String eventName) {
        trackEvent(context, eventName);
    }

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
}
