package co.valmera.app.data.model.notices.history;

import android.os.Parcel;
import android.os.Parcelable;

/** A file attached to a notice, an answer or a chat message (passed between screens as a Parcelable). */
public class Attachment implements Parcelable {
    private String id;
    private String url;
    private String fileName;

    public Attachment() {
    }

    protected Attachment(Parcel in) {
        id = in.readString();
        url = in.readString();
        fileName = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
