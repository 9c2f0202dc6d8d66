/*
 * Holds a user's fields, read through getters only. The fields are protected so that subclasses
 * can fill them directly, as StudentBaseModel does when read from a parcel. The three-argument
 * constructor sets only id, name and imageUrl, leaving the rest null and type 0.
 */
package co.valmera.app.data.model;

/** A user of any type: tutor, student, parent or guest (AppConstants.UserType2 values). */
public class UserBaseModel {
    protected String id;
    protected String name;
    protected String email;
    protected String mobile;
    protected String imageUrl;
    protected int type;
    protected String bio;

    public UserBaseModel() {
    }

    protected UserBaseModel(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getBio() {
        return bio;
    }
}
