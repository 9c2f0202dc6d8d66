// Stand-in for the Play install-referrer library (not served here): there is no Play Store, so the
// service is unavailable unless the install's referrer was given with setInstallReferrer.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
    }

    private static String installReferrer;

    public static void setInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(installReferrer == null
                ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() {
        long now = System.currentTimeMillis() / 1000;
        return new ReferrerDetails(installReferrer, now, now);
    }

    public void endConnection() {
    }
}
