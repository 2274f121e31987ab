// Stand-in for the Pool aggregation framework: device id helpers and MD5.
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PoolUtils {

    /**
     * Apps cannot read the IMEI since Android 10, so it is reported empty.
     */
    public static String getIMEI(Context context) {
        return "";
    }

    /**
     * The OAID needs a vendor SDK that is not part of this build, so it is reported empty.
     */
    public static String getOaid(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String getMD5Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
