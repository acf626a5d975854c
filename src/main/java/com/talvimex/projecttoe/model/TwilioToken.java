package com.talvimex.projecttoe.model;

/**
 * A Twilio access token from the server and the identity it was issued for.
 */
public class TwilioToken {

    private String token;
    private String identity;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
