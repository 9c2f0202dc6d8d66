// Stand-in for the Agora RTM SDK (not served here): the members this app calls.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

/** A channel of the stand-in: members are the clients that joined it, in this process. */
public class RtmChannel {
    private final RtmClient client;
    private final String id;
    final RtmChannelListener listener;
    private boolean joined;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        if (!client.isLoggedIn()) {
            client.fail(callback, 102, "not logged in");
            return;
        }
        List<RtmChannel> others;
        synchronized (RtmClient.CHANNELS) {
            List<RtmChannel> members = RtmClient.CHANNELS.computeIfAbsent(id, k -> new ArrayList<>());
            others = new ArrayList<>(members);
            members.add(this);
            joined = true;
        }
        client.succeed(callback);
        int count = others.size() + 1;
        for (RtmChannel other : others) {
            other.client.post(() -> {
                other.listener.onMemberJoined(new RtmChannelMember(client.userId, id));
                other.listener.onMemberCountUpdated(count);
            });
        }
        client.post(() -> listener.onMemberCountUpdated(count));
    }

    public void leave(ResultCallback<Void> callback) {
        List<RtmChannel> others;
        synchronized (RtmClient.CHANNELS) {
            List<RtmChannel> members = RtmClient.CHANNELS.get(id);
            if (!joined || members == null) {
                client.fail(callback, 5, "not in channel");
                return;
            }
            members.remove(this);
            others = new ArrayList<>(members);
            joined = false;
        }
        client.succeed(callback);
        for (RtmChannel other : others) {
            other.client.post(() -> {
                other.listener.onMemberLeft(new RtmChannelMember(client.userId, id));
                other.listener.onMemberCountUpdated(others.size());
            });
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        if (!joined || !client.isLoggedIn()) {
            client.fail(callback, 5, "not in channel");
            return;
        }
        List<RtmChannel> others;
        synchronized (RtmClient.CHANNELS) {
            others = new ArrayList<>(RtmClient.CHANNELS.get(id));
        }
        client.succeed(callback);
        String text = message.getText();
        for (RtmChannel other : others) {
            if (other != this) {
                other.client.post(() -> other.listener.onMessageReceived(new RtmMessage(text), new RtmChannelMember(client.userId, id)));
            }
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> result = new ArrayList<>();
        synchronized (RtmClient.CHANNELS) {
            for (RtmChannel member : RtmClient.CHANNELS.getOrDefault(id, new ArrayList<>())) {
                result.add(new RtmChannelMember(member.client.userId, id));
            }
        }
        client.post(() -> callback.onSuccess(result));
    }

    /**
     * Here release only leaves the channel, with no callback, if it was joined, and the object can
     * still join again. The Agora RTM SDK's release frees the channel, which must not be used
     * afterwards.
     */
    public void release() {
        if (joined) {
            leave(null);
        }
    }
}
