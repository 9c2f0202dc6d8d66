/*
 * Holds TestLink, the details for opening a student's online test: its type, url, whether it opens
 * natively, the test id and a CMS access token.
 */
package co.valmera.app.data.model.student;

/** Where a student takes an online test. */
public class TestLinkModel {
    public static class TestLink {
        private int onlineTestType;
        private String url;
        /**
         * Integer rather than int, so it stays null when the data leaves it out, unlike the int
         * fields, which read as 0.
         */
        private Integer isNative;
        private int testId;
        private String cmsAccessToken;

        public int getOnlineTestType() {
            return onlineTestType;
        }

        public String getUrl() {
            return url;
        }

        public Integer getIsNative() {
            return isNative;
        }

        public int getTestId() {
            return testId;
        }

        public String getCmsAccessToken() {
            return cmsAccessToken;
        }
    }
}
