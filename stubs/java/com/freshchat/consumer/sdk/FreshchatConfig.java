// Stand-in for the Freshchat SDK (not served here): keeps its settings.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {
    public final String appId, appKey;
    public boolean cameraCaptureEnabled, gallerySelectionEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setCameraCaptureEnabled(boolean enabled) {
        cameraCaptureEnabled = enabled;
    }

    public void setGallerySelectionEnabled(boolean enabled) {
        gallerySelectionEnabled = enabled;
    }
}
