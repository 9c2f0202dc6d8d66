package app.core.main.utils;

/** The chat-support SDKs' credentials (placeholders, like the CleverTap ones in ValmeraApplication). */
public class FreshchatKeys {
    public static String getIntercomApiKey() {
        return "YOUR_INTERCOM_API_KEY";
    }

    public static String getIntercomAppId() {
        return "YOUR_INTERCOM_APP_ID";
    }

    public static String getAppId() {
        return "YOUR_FRESHCHAT_APP_ID";
    }

    public static String getAppKey() {
        return "YOUR_FRESHCHAT_APP_KEY";
    }
}
