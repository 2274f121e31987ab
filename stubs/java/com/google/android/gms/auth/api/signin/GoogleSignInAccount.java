// Stand-in for Google Sign-In: the signed-in account, built from the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

/**
 * Carries only the id, names, email and ID token, fewer fields than Google's account.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String familyName;
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String id, String displayName, String familyName, String email, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.familyName = familyName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
