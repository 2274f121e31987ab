/*
 * Shared SDK helpers, reached through the lazily created singleton from getInstance. They cover
 * logging and toasts gated by a flag, screen orientation, device identifiers joined into a query
 * fragment, query-string parsing, hex MD5, a language tag and localized tip lookup. getTipFromSp
 * fills an instance cache from a JSON language pack in the "user_info" preferences and falls back
 * to app string resources. removeTipsMap drops that cache, so the next lookup rereads the
 * preferences.
 */
package com.alvaza.platform.sdk.inner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CandyUtils {

    private String TAG = "CandySdk.";
    private Map<String, String> mTipsMap;
    /**
     * When false, both candyLog overloads print nothing, while candyLogError still logs.
     */
    public boolean isShowLog = true; //控制 SDK 的log是否显示

    private CandyUtils() {
    }

    public void showToast(final Activity context, final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getDeviceInfo() {
        return Build.VERSION.RELEASE;
    }

    public void candyLog(String msg) {
        if (isShowLog)
            Log.i(TAG, msg);
    }

    /**
     * The child tag is appended to the shared prefix, so a child tag "Share" logs under
     * "CandySdk.Share".
     */
    public void candyLog(String childTag, String msg) {
        if (isShowLog)
            Log.i(TAG + childTag, msg);
    }

    public void candyLogError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Only ORIENTATION_LANDSCAPE yields true; portrait, square and undefined orientations all give
     * false.
     */
    public boolean isLandscapeOrientation(Context context) {
        Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = configuration.orientation; //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            return false;
        }
        return false;
    }

    /**
     * The JVM initializes Holder only when getInstance first touches it, once and thread-safely,
     * so the instance is created lazily without locking.
     */
    private static class Holder {
        static CandyUtils INSTANCE = new CandyUtils();
    }

    public static CandyUtils getInstance() {
        return Holder.INSTANCE;
    }

    /*
    获取设备信息，并拼接字符串
    */
    public static String getDeviceInfoParams(Activity activity) {
        String uuid = getUUID(activity);
        String idfv = getIDFV();
        String device_info = getDeviceInfo();
        // A null identifier is concatenated as the text "null", and an empty one leaves its key
        // bare, e.g. "&uuid=&idfv=&device_info=11".
        return "&uuid=" + uuid + "&idfv=" + idfv + "&device_info=" + device_info;
    }

    public static String getUUID(Context context) {
        String UUID = "";
        TelephonyManager telephonymanager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonymanager != null) {
            // getDeviceId can throw a SecurityException when the app lacks phone-state permission;
            // any exception leaves the empty string.
            try {
                UUID = telephonymanager.getDeviceId();
            } catch (Exception e) {
            }
        }
        return UUID;
    }

    public static String getIDFV() {
        String serialNumber = "";
        // Before Android O the serial is a public field; from O on it is read from the hidden
        // SystemProperties class by reflection, and any failure there returns the empty string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            serialNumber = Build.SERIAL;
        } else {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNumber = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serialNumber;
    }

    /*
      把以＆分割的 key=value 字符串转成 map 方便添加和修改
    * */
    public Map<String, String> parseQueryString(String result) {
        // Input without '&' returns null rather than a map, so a lone pair such as "a=1" is not
        // parsed.
        if (result == null || !result.contains("&"))
            return null;
        Map<String, String> map = new HashMap<>();
        String[] split = result.split("&");
        for (String s1 : split) {
            // A piece without '=' or with an empty value is dropped; for "a=b=c" only "b" is kept;
            // "=b" stores an empty key; a later duplicate key overwrites the earlier one.
            String[] valueArr = s1.split("=");
            if (valueArr.length >= 2) {
                map.put(valueArr[0], valueArr[1]);
            }
        }
        return map;
    }

    /* 16进制编码的MD5实现 */
    public String getMD5Hex(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            CandyUtils.getInstance().candyLog("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // digest() returns the 16-byte hash and resets the digest for reuse.
        byte[] byteArray = messageDigest.digest();

        return getBase16String(byteArray);
    }

    private String getBase16String(byte[] byteArray) {
        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, and values below 16 get a leading
            // zero (byte 0x0A becomes "0a"), so an MD5 digest gives 32 lowercase hex characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    /*
     获取系统当前语言
    * */
    public static String getCurrentLocalLanguage(Activity activity) {
        Locale locale = null;
        // From Android N the first locale in the resource configuration's list is used; earlier
        // versions use the JVM default locale.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        // Chinese keeps its country, e.g. "zh-TW", and an empty country gives "zh-"; every other
        // language becomes "en-US".
        if ("zh".equalsIgnoreCase(language)) {
            return language + "-" + locale.getCountry();
        }
        return "en-US";
    }

    /**
     * Checks the cache first. On a miss it copies every mobileWords entry of the pack stored under
     * "lng_entity_" plus the saved lng_type into the cache, then retries. As a last resort it
     * reads the app string resource named by tipKey.
     */
    public String getTipFromSp(Activity activity ,String tipKey) {
        if(mTipsMap!=null&&mTipsMap.containsKey(tipKey)){
            return mTipsMap.get(tipKey);
        }
        if(mTipsMap == null){
            mTipsMap = new HashMap<>();
        }
        SharedPreferences sp = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String lngType = sp.getString("lng_type", "");
        String lngEntity = sp.getString("lng_entity_" + lngType, "");
        try {
            // An empty or malformed pack, or one without mobileWords, throws JSONException and
            // falls through to the resource lookup; entries copied before a failure stay cached.
            JSONObject lngsAllData = new JSONObject(lngEntity);
            JSONObject mobileWords = lngsAllData.getJSONObject("mobileWords");
            Iterator<String> keys = mobileWords.keys();
            while (keys.hasNext()){
                String next = keys.next();
                mTipsMap.put(next,mobileWords.getString(next));
            }
            if(mTipsMap.containsKey(tipKey)){
                return mTipsMap.get(tipKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(activity!=null){
            return CandyResourceUtils.getString(activity,tipKey);
        }else{
            return "";
        }
    }

    /**
     * The next getTipFromSp call then rebuilds the cache from the current preferences.
     */
    public void removeTipsMap(){
        if(mTipsMap!=null){
            mTipsMap = null;
        }
    }
}
