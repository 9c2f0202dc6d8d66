package co.valmera.app.data.model.base;

/** A student as batch lists show one. */
public class StudentBaseModel extends co.valmera.app.data.model.UserBaseModel {
    public StudentBaseModel() {
    }

    /** A student known by id, name and picture (a live class's participant). */
    public StudentBaseModel(int id, String name, String imageUrl) {
        super(String.valueOf(id), name, imageUrl);
    }
}
