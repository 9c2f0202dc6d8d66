// Stand-in for the Agora RTM SDK (not served here): the members this app calls.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
}
