/*
 * Holds only read-only values: the outer class has no members of its own, and the nested
 * ForceUpdate exposes its private fields through getters alone.
 */
package co.valmera.app.data.model.base;

/** The server's app-update settings (part of the organization settings). */
public class ForceUpdateModel {
    /**
     * Being static, ForceUpdate needs no outer instance, and with no setters or constructor its
     * fields stay 0, false or null unless set reflectively.
     */
    public static class ForceUpdate {
        private int toUpdate;
        private String versionName;
        private boolean enableInAppUpdate;
        private boolean forceUpdate;
        private String title;
        private String message;

        public int getToUpdate() {
            return toUpdate;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isEnableInAppUpdate() {
            return enableInAppUpdate;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
}
