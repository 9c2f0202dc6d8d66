package co.valmera.app.utils;

import android.content.Context;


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

    public static void trackStudentEvent(Context context, String eventName) {
        recordEvent(eventName);
    }

    public static void trackTutorEvent(Context context, String eventName) {
        recordEvent(eventName);
    }

    public enum YesNo {
        YES(1), NO(0), INVALID(-1);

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

    // Batch details
    /** The user types the batch screens tell apart (values as UserType2's). */
    public enum UserType {
        TUTOR(1), STUDENT(2), GUEST(4);

        private final int value;

        UserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The screens a help video belongs to (HelpVideoData.type). */
    public enum HelpVideoType {
        CHAT("CHAT"), ASSIGN_TEST("ASSIGN_TEST"), ADD_BATCH_MATERIAL("ADD_BATCH_MATERIAL"), MARK_ATTENDANCE("MARK_ATTENDANCE");

        private final String value;

        HelpVideoType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The orders of the study material, as the server names them. */
    public enum SortType {
        CREATED_AT("createdAt"), NAME("name");

        private final String value;

        SortType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The kinds of thing a live class belongs to; several courses together get the elapsed-time clock. */
    public enum EntityType {
        BATCH(1), MULTIPLE_COURSE(3);

        private final int value;

        EntityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a picker (SelectActivity) picks. */
    public enum ADD_OPTION_TYPE {
        Subject, Faculty
    }

    /** The days of the week as the classes name them (Sunday is day 0). */
    public enum DayOfWeek {
        SUNDAY("Sunday"), MONDAY("Monday"), TUESDAY("Tuesday"), WEDNESDAY("Wednesday"),
        THURSDAY("Thursday"), FRIDAY("Friday"), SATURDAY("Saturday");

        private final String dayString;

        DayOfWeek(String dayString) {
            this.dayString = dayString;
        }

        public String getDayString() {
            return dayString;
        }
    }

    /** Analytics: an event by name, sent through EventTracker. */
    public static void recordEvent(String name) {
        shared.app.core.data.analytics.EventTracker.INSTANCE.trackEvent(name);
    }

    public static void trackEvent(android.content.Context context, String name) {
        recordEvent(name);
    }

    public static void trackClickEvent(android.content.Context context, String name) {
        recordEvent(name);
    }

    public static void logEvent(String name) {
        recordEvent(name);
    }

    public static void logEvent(android.content.Context context, String name) {
        recordEvent(name);
    }

    public static void logAction(android.content.Context context, String name) {
        recordEvent(name);
    }

    // Tests, classes, batches, fees, SMS, credits
    /** How a test is taken: on paper, online, or as a practice paper with uploaded questions. */
    public enum TestType {
        Offline(0), Online(1), Practice(2);

        private final int value;

        TestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Where an online test runs: the ProProfs quiz site or the content system's own tests. */
    public enum OnlineTestType {
        PRO_PROFS(1), CLP_CMS(2);

        private final int value;

        OnlineTestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The state the content-system web screen reports back on closing. */
    public enum TestState {
        TEST_LISTING_SCREEN("TEST_LISTING_SCREEN"), TEST_CREATION_SCREEN("TEST_CREATION_SCREEN");

        private final String value;

        TestState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** An attachment's upload state (Attachment.isUploaded). */
    public enum UploadStatus {
        NOT_UPLOADED(0), UPLOADED(1), UPLOAD_FAILED(2);

        private final int value;

        UploadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void logScreen(String name) {
        recordEvent("Screen " + name);
    }

    public static void logAppEvent(android.content.Context context, String name) {
        recordEvent(name);
    }

    // Players and downloads
    /** The position a player reports before it knows one. */
    public static final long PLAYER_POSITION_UNKNOWN = com.google.android.exoplayer2.C.TIME_UNSET;

    /** An id that names nothing. */
    public enum IdValue {
        INVALID(-1);

        private final int value;

        IdValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a player reports about a video: a view (time watched) or a count (one more play). */
    public enum VideoEventType {
        VIEW("view"), COUNT("count");

        private final String value;

        VideoEventType(String value) {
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

    /** The chats tab's screen name, as a push sends the homes to it. */
    public enum ChatScreen {
        CHATS("SCREEN_CHATS");

        private final String value;

        ChatScreen(String value) {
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
        recordEvent(event);
    }
}
