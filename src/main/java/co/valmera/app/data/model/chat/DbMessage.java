package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

/** A chat message, as a push notification hands it to the chats tab. */
public class DbMessage implements Parcelable {
    private String id;
    private String conversationId;
    private String message;

    public DbMessage() {
    }

    protected DbMessage(Parcel in) {
        id = in.readString();
        conversationId = in.readString();
        message = in.readString();
    }

    public static final Creator<DbMessage> CREATOR = new Creator<DbMessage>() {
        @Override
        public DbMessage createFromParcel(Parcel in) {
            return new DbMessage(in);
        }

        @Override
        public DbMessage[] newArray(int size) {
            return new DbMessage[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(conversationId);
        dest.writeString(message);
    }
}
