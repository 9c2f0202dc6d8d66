package co.valmera.app.data.model.liveClasses;

import com.google.gson.annotations.SerializedName;

/** A user's name and picture, for a student the tutor's list did not know yet. */
public class StudentMetaData {
    @SerializedName("id")
    private int userId;
    private String name;
    private String imageUrl;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
