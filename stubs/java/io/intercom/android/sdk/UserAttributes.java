// Stand-in for the Intercom SDK (not served here): a user's attributes.
package io.intercom.android.sdk;

import java.util.Map;

public class UserAttributes {
    public String userId, email, name, phone;
    public Map<String, Object> customAttributes;

    public static class Builder {
        private final UserAttributes attributes = new UserAttributes();

        public Builder withUserId(String userId) {
            attributes.userId = userId;
            return this;
        }

        public Builder withEmail(String email) {
            attributes.email = email;
            return this;
        }

        public Builder withName(String name) {
            attributes.name = name;
            return this;
        }

        public Builder withPhone(String phone) {
            attributes.phone = phone;
            return this;
        }

        public Builder withCustomAttributes(Map<String, Object> custom) {
            attributes.customAttributes = custom;
            return this;
        }

        /**
         * This stub's build returns the builder's own object, so later builder calls also change
         * an object already built. The Intercom SDK's build makes a new UserAttributes.
         */
        public UserAttributes build() {
            return attributes;
        }
    }
}
