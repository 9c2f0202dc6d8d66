/*
 * Adds the student's own id and a signed-up flag to the user fields, and parcels by hand rather
 * than through GsonParcelable. writeToParcel and the Parcel constructor handle the same nine
 * fields in the same order: the seven inherited ones first, then studentId and signedUp. A field
 * added to one must be added at the same place in the other, or every later read picks up the
 * wrong value.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.UserBaseModel;

/** A student as a parent's child list holds it: the user and the student's id. */
public class StudentBaseModel extends UserBaseModel implements Parcelable {
    private int studentId;
    private int signedUp;

    public StudentBaseModel() {
    }

    /** A student known by id, name and picture (a live class's participant). */
    public StudentBaseModel(int id, String name, String imageUrl) {
        // The numeric id becomes the inherited string id, so 42 becomes "42". studentId stays 0
        // here, so getStudentId and getId disagree for students built this way.
        super(String.valueOf(id), name, imageUrl);
    }

    protected StudentBaseModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        mobile = in.readString();
        imageUrl = in.readString();
        type = in.readInt();
        bio = in.readString();
        studentId = in.readInt();
        signedUp = in.readInt();
    }

    public static final Creator<StudentBaseModel> CREATOR = new Creator<StudentBaseModel>() {
        @Override
        public StudentBaseModel createFromParcel(Parcel in) {
            return new StudentBaseModel(in);
        }

        @Override
        public StudentBaseModel[] newArray(int size) {
            return new StudentBaseModel[size];
        }
    };

    public int getStudentId() {
        return studentId;
    }

    public int getSignedUp() {
        return signedUp;
    }

    public void setSignedUp(int signedUp) {
        this.signedUp = signedUp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(imageUrl);
        dest.writeInt(type);
        dest.writeString(bio);
        dest.writeInt(studentId);
        dest.writeInt(signedUp);
    }
}
