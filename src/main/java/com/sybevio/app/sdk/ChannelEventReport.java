/*
 * Decides whether channel SDK events may be reported and posts allowed ones to a configured URL on
 * a background thread. init must run first: it stores the context later used for device fields and
 * sets isOpenEventReport from the eventDays config and a saved start time. A stored on/off flag of
 * 1 then forces reporting on. reportChannelSdkEvent checks that gate, wraps the event in JSON and
 * passes it to report. collectParameters adds device and config fields, a seconds timestamp and an
 * MD5 signature before the post.
 */
package com.sybevio.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybevio.app.sdk.framework.Installation;
import com.sybevio.app.sdk.framework.OkHttpClientManager;
import com.sybevio.app.sdk.framework.PoolReport;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.framework.PoolUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEventReport {

    private static final String TAG = "ChannelEventReport.";
    private Context mContext;
    /**
     * Gate checked by reportChannelSdkEvent; written by init and sdkEventOnOffSetting.
     */
    private boolean isOpenEventReport = false;

    /**
     * Preferences file holding both the saved start time and the on/off override.
     */
    private final String eventSpFileName="event_channel_sdk";
    private final String sdkEventOnOffKey="sdk_event_on_off";

    //yes
    private final int sdkEventOn=1;


    /**
     * A missing or empty eventDays turns reporting off. Otherwise reporting stays on for that many
     * days, counted from a start time saved on the first run.
     */
    public void init(Context applicationContext){
        mContext = applicationContext;
        String eventDays = PoolSdkConfig.getConfigByKey("eventDays");
        PoolSdkLog.logInfo(TAG+"eventDays="+eventDays);

        SharedPreferences sp = applicationContext.getSharedPreferences(eventSpFileName, Context.MODE_PRIVATE);
        if (eventDays == null || "".equals(eventDays) ||eventDays.length() < 1) {
            isOpenEventReport = false;
        } else {
            // A non-numeric eventDays throws NumberFormatException out of init.
            int etDays = Integer.parseInt(eventDays);

            String startEventTime = "start_event_time";
            long nowTimes = System.currentTimeMillis();
            long startTimes = sp.getLong(startEventTime, 0);
            // A value of 0 means no start time is saved yet, so this first run opens reporting and
            // records now as the window start.
            if (startTimes == 0) {
                isOpenEventReport = true;
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong(startEventTime, nowTimes);
                editor.commit();
            } else {
                long days = etDays;
                // The multiply is done in long. For example, 3 days gives 259200000 ms, and
                // reporting stays on until now passes start plus that span.
                long daysms = days * 24 * 60 * 60 * 1000;
                long eventSubTimes = (nowTimes - startTimes - daysms);
                PoolSdkLog.logInfo(TAG +"--" + nowTimes + "--" + startTimes + "--" + daysms);
                PoolSdkLog.logInfo(TAG+"eventSubTimes=" + eventSubTimes);
                // A positive difference means the window has passed; exactly at its end reporting
                // is still on.
                if (eventSubTimes > 0) {
                    isOpenEventReport = false;
                } else {
                    isOpenEventReport = true;
                }
            }
        }
        // Applied after the window check, so a saved 1 overrides an expired or missing window,
        // while a saved 0 leaves the window result as it is.
        int channelSdkEventFlag=sp.getInt(sdkEventOnOffKey,0);
        if(channelSdkEventFlag==sdkEventOn) {
            isOpenEventReport=true;
        }
        PoolSdkLog.logInfo(TAG+"isOpenEventReport="+isOpenEventReport);
    }

    /**
     * Persists the override and updates the live gate at once. Any flag other than 1 stores 0 and
     * turns reporting off until the next init works out the window again.
     */
    public void sdkEventOnOffSetting(Context applicationContext,int eventSettingFlag){
        SharedPreferences sp = applicationContext.getSharedPreferences(eventSpFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(eventSettingFlag==sdkEventOn) {
            editor.putInt(sdkEventOnOffKey,sdkEventOn);
            isOpenEventReport=true;
        }else {
            editor.putInt(sdkEventOnOffKey,0);
            isOpenEventReport=false;
        }
        editor.commit();
    }

    /**
     * Adds device and config fields to the caller's JSON object itself; a failure partway is
     * logged, and the fields added so far are still sent.
     */
    private HashMap<String, String> collectParameters(String action, JSONObject data) {
        try {
            data.put("gameSimpleName", PoolSdkConfig.getConfigByKey("gamesimplename"));
            data.put("sdkSimpleName", PoolSdkConfig.getConfigByKey("sdksimplename"));
            data.put("sdkVersionCode", PoolSdkConfig.getConfigByKey("sdkversioncode"));
            data.put("di", Installation.reportDeviceId(mContext));
            data.put("nt", PoolReport.GetNetworkType());
            data.put("gv", PoolReport.getVersion());
            data.put("imei", PoolUtils.getIMEI(mContext));
            data.put("oaid", PoolUtils.getOaid(mContext));
            data.put("androidid", PoolUtils.getAndroidId(mContext));
            data.put("rl", PoolReport.getPhoneResolution());
            data.put("c1", PoolSdkConfig.getConfigByKey("channelparameter1"));
            data.put("c2", PoolSdkConfig.getConfigByKey("channelparameter2"));

            data.put("ot", PoolReport.getBuildInfo() + "|" + PoolUtils.getOaid(mContext));
        } catch (Exception e) {
            PoolSdkLog.logError("collect Parameters error", e);
        }
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("data", data.toString());
        mapData.put("action", action);

        String timeStamp = "" + System.currentTimeMillis();
        // Dropping the last three digits turns milliseconds into whole seconds, e.g.
        // "1234567890123" becomes "1234567890".
        timeStamp = timeStamp.substring(0,timeStamp.length()-3);
        mapData.put("t", timeStamp);

        String ta = "default";
        mapData.put("ta", ta);

        // The signed string joins action, data, t and ta in that fixed key order followed by a
        // constant, using the same values put in mapData above.
        String sign_str = String.format("action=%sdata=%st=%sta=%s%s", action, data.toString(), timeStamp, ta, "SIGN_SALT_PLACEHOLDER");
        PoolSdkLog.logError("report: action=" + action + " t=" + timeStamp);
        mapData.put("sign", PoolUtils.getMD5Hex(sign_str));

        return mapData;
    }

    /**
     * Starts a new thread per event, so report returns at once and callers never see the result.
     * collectParameters also runs on that thread, and any exception is only logged.
     */
    private void report(final String action, final JSONObject data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result="";
                try {
                    String url = PoolSdkConfig.getConfigByKey("logreporturl");
                    OkHttpClientManager okHttpClientManager = OkHttpClientManager.getInstance();
                    result = okHttpClientManager.reportPost(url, collectParameters(action, data));
                    PoolSdkLog.logInfo(TAG+ "提交数据结果 " + result);
                } catch (Exception e) {
                    PoolSdkLog.logInfo(TAG + "提交数据结果 " + "失败" + result);
                }
            }
        }).start();
    }

    /**
     * eventTime is stored as given; when the gate is closed the event is dropped with only a log
     * line.
     */
    public void reportChannelSdkEvent(String eventType,String eventMsg,long eventTime) {
        if (isOpenEventReport) {
            JSONObject j_data = new JSONObject();
            try {
                j_data.put("eventName", eventType);
                j_data.put("eventMsg", eventMsg);
                j_data.put("eventTime", eventTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PoolSdkLog.logInfo(TAG+"提交数据"+ "eventType=" + eventType);
            report(PoolReport.EVENT, j_data);
        } else {
            PoolSdkLog.logInfo(TAG + "拦截公共上报");
        }
    }

}
