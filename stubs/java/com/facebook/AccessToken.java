// Stand-in for the Facebook SDK (login): the token of the signed-in user, kept in memory.
package com.facebook;

/**
 * Keeps the user's token in memory; isExpired always gives false, unlike the Facebook SDK, which
 * checks the expiry.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return false;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
