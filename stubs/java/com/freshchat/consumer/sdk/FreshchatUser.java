// Stand-in for the Freshchat SDK (not served here): keeps the user's details.
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    public String firstName, email, phoneCountryCode, phone;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }
}
