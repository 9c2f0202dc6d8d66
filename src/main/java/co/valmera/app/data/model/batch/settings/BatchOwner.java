/*
 * Adds a faculty member's two permission flags to the UserBaseModel fields and parcels the whole
 * object as one JSON string through a shared Gson. writeToParcel and CREATOR must stay paired: the
 * reader expects exactly one string holding the object's JSON.
 */
package co.valmera.app.data.model.batch.settings;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.UserBaseModel;

import com.google.gson.Gson;

/** A faculty member of a batch (the owner or a co-owner), with what a co-owner may do (AppConstants.YesNo values). */
public class BatchOwner extends UserBaseModel implements Parcelable {
    /**
     * The same static Gson is used to write and to read. Fields inherited from UserBaseModel
     * travel in the same JSON as the two permission ints.
     */
    private static final Gson GSON = new Gson();
    private int batchEditPermission;
    private int studentManagementPermission;
    public static final Creator<BatchOwner> CREATOR = new Creator<BatchOwner>() {
        @Override
        public BatchOwner createFromParcel(Parcel source) {
            // Builds a new object from that single string, so adding a field needs no change here,
            // unlike parcels that write fields one by one.
            return GSON.fromJson(source.readString(), BatchOwner.class);
        }

        @Override
        public BatchOwner[] newArray(int size) {
            return new BatchOwner[size];
        }
    };

    public int getBatchEditPermission() {
        return batchEditPermission;
    }

    public int getStudentManagementPermission() {
        return studentManagementPermission;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }
}
