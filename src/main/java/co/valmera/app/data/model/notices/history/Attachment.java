package co.valmera.app.data.model.notices.history;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** A file attached to a notice, an answer or a chat message (passed between screens as a Parcelable). */
public class Attachment implements Parcelable {
    /** The server's id; -1 for a file not yet saved with its owner. */
    private int id = -1;
    private String url;
    private String fileName;
    /** The file on this device it came from, and its upload state (AppConstants.UploadStatus: 2 failed). */
    private String localPath;
    private int isUploaded;
    /** The picker's URI of a file picked on this device. */
    private transient Uri pathUri;

    public Attachment() {
    }

    public Attachment(String localPath) {
        this.localPath = localPath;
        this.url = "";
        this.fileName = localPath == null ? null : localPath.substring(localPath.lastIndexOf('/') + 1);
    }

    protected Attachment(Parcel in) {
        id = in.readInt();
        url = in.readString();
        fileName = in.readString();
        localPath = in.readString();
        isUploaded = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Uri getPathUri() {
        return pathUri;
    }

    public void setPathUri(Uri pathUri) {
        this.pathUri = pathUri;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(localPath);
        dest.writeInt(isUploaded);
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
