// Stand-in for the Layer SDK: a user taking part in conversations. Identities are equal when their
// user ids are equal; subclasses may supply the user id and display name.
package com.layer.sdk.messaging;

public class Identity {
    private String userId;

    public Identity() {
    }

    public Identity(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return getUserId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identity && getUserId() != null && getUserId().equals(((Identity) o).getUserId());
    }

    @Override
    public int hashCode() {
        return getUserId() == null ? 0 : getUserId().hashCode();
    }

    @Override
    public String toString() {
        return "Identity{" + getUserId() + "}";
    }
}
