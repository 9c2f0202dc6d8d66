package co.valmera.app.data.model.days;

/** A weekday (1 Monday .. 7 Sunday) and its classes. */
public class Day {
    private int day;
    private java.util.ArrayList<co.valmera.app.data.model.batch.overview.Timing> timings;

    public int getDay() {
        return day;
    }

    public java.util.ArrayList<co.valmera.app.data.model.batch.overview.Timing> getTimings() {
        return timings;
    }

    public Day(int day, java.util.ArrayList<co.valmera.app.data.model.batch.overview.Timing> timings) {
        this.day = day;
        this.timings = timings;
    }

}
