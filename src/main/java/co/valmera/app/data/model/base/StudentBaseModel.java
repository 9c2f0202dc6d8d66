package co.valmera.app.data.model.base;

/** A student as lists show one: id, name and picture. */
public class StudentBaseModel {
    private int id;
    private String name;
    private String imageUrl;

    public StudentBaseModel(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
