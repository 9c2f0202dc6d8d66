package co.valmera.app.data.model;

/** A user of any type: tutor, student, parent or guest (AppConstants.UserType2 values). */
public class UserBaseModel {
    private String id;
    private String name;
    private String email;
    private String mobile;
    private String imageUrl;
    private int type;
    private String bio;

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
