package co.valmera.app.utils;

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
}
