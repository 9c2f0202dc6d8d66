/*
 * writeToParcel stores the whole object as one JSON string, and the creator made by creator(type)
 * reads that string back into the given class with Gson. The JSON names no class, so the type
 * passed to creator decides what is rebuilt.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A model that crosses screens as its JSON: each subclass names its CREATOR with creator(itself). */
public abstract class GsonParcelable implements Parcelable {
    private static final Gson GSON = new Gson();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    public static <T> Creator<T> creator(Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return GSON.fromJson(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // A generic array cannot be made with new, so reflection builds an array of the
                // real class.
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
