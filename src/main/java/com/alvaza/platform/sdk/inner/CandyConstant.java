/*
 * Holds the request code that Google sign-in passes to startActivityForResult and matches again in
 * onActivityResult.
 */
package com.alvaza.platform.sdk.inner;

public final class CandyConstant {

    public static final int GOOGLE_LOGIN_TYPE = 600;
}
