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

    /** What a live class belongs to; several courses together get the elapsed-time clock. */
    public enum EntityType {
        MULTIPLE_COURSE(3);

        private final int value;

        EntityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
