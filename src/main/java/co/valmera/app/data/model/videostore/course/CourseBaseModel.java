package co.valmera.app.data.model.videostore.course;

/** A course of the store: its id, name and price. */
public class CourseBaseModel {
    private int id;
    private String name;
    private float price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }
}
