/*
 * Shares a link or a downloaded photo through the Facebook share dialog and reports the outcome
 * with toasts and an FBShareCallBack. share stores a fresh CallbackManager and ShareDialog in
 * static fields. The host activity must forward its onActivityResult here so that dialog results
 * reach the registered callback. Photo shares download the image on a worker thread and hand it to
 * a main-looper Handler, which shows the dialog. Because all state is static, a later share
 * replaces the earlier callback, dialog and caption.
 */
package com.alvaza.platform.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvaza.platform.sdk.inner.CandyUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class FacebookShareManager {
    // 分享方式
    private static final String SHARE_TYPE_TEXT = "0";
    /**
     * share handles only these two codes; any other shareType, the text code included, registers
     * the callback but shows nothing and reports nothing.
     */
    public static final String SHARE_TYPE_LINK = "1";
    public static final String SHARE_TYPE_PIC = "2";

    /**
     * Kept for the photo path, where the Handler reports download failures after share has already
     * returned.
     */
    private static FBShareCallBack mFBShareCallBack;

    // 通过注册回调函数获取分享结果
    private static CallbackManager callbackManager;
    private static ShareDialog shareDialog;

    /**
     * Written by the download thread from share_str before it posts the bitmap, then read by the
     * Handler as the photo's hashtag.
     */
    private static String sharePicTxt;
    private static final String TAG = "FacebookShareManager";

    /**
     * When activity is null or the content type is unsupported, fBShareCallBack is called with no
     * null check, so callers pass a non-null one. Dialog outcomes show a localized toast first and
     * then notify the callback.
     */
    public static void share(Activity activity, String shareType, FBShareCallBack fBShareCallBack) {
        if (activity == null) {
            CandyUtils.getInstance().candyLog("activity is null");
            fBShareCallBack.shareFail();
            return;
        }
        mFBShareCallBack = fBShareCallBack;
        // 创建支持回调的callbackManager
        callbackManager = CallbackManager.Factory.create();
        // A new dialog and manager are made on each call, so onActivityResult only feeds the most
        // recent share.
        shareDialog = new ShareDialog(activity);
        // 注册回调
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (result != null) {
                            CandyUtils.getInstance().candyLog(TAG, result.toString());
                        }
                        shareSuccess(activity);
                        if (fBShareCallBack!=null){
                            fBShareCallBack.shareSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        CandyUtils.getInstance().candyLog(TAG, "onCancel");

                        shareFail(activity);
                        if (fBShareCallBack!=null){
                            fBShareCallBack.shareFail();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (error != null) {
                            CandyUtils.getInstance().candyLog(TAG, error.getMessage());
                        }
                        shareFail(activity);
                        if (fBShareCallBack!=null){
                            fBShareCallBack.shareFail();
                        }
                    }
                });
        // shareType must be non-null; the two branches exclude each other because one string
        // cannot equal both codes.
        if (shareType.equals(SHARE_TYPE_LINK)) {

            boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
            if (!canShow) {
                CandyUtils.getInstance().candyLog("not support link share");
                fBShareCallBack.shareFail();
                return;
            }
            // The link is the saved share_str value, the same key the photo path uses as its
            // hashtag.
            String link = getLinkContent(activity);
            ShareLinkContent linkContent =
                    new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(link))
                            .build();
            shareDialog.show(linkContent);
        }
        if (shareType.equals(SHARE_TYPE_PIC)) {
            boolean canShow = ShareDialog.canShow(SharePhotoContent.class);
            if (!canShow) {
                CandyUtils.getInstance().candyLog("not support photo share");
                fBShareCallBack.shareFail();
                return;
            }
            // Returns at once; the dialog or the failure arrives later through mHandler.
            getPhotoContent(activity);
        }
    }

    /**
     * Bound to the main looper so shareDialog.show runs on the UI thread. Code 2 carries the
     * decoded bitmap, and -1 reports a failed download.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // A null bitmap under code 2 would be ignored, but the download thread already sends a
            // failed decode as -1.
            if(msg.what == 2){
                Bitmap bitmap = (Bitmap) msg.obj;
                if(bitmap!=null){
                    SharePhoto sharePhoto =
                            new SharePhoto.Builder().setBitmap(bitmap).build();
                    SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                            .setShareHashtag(new ShareHashtag.Builder().setHashtag(sharePicTxt).build())
                            .addPhoto(sharePhoto)
                            .build();
                    shareDialog.show(sharePhotoContent);
                }
            }
            // Download failures reach only the callback; this path shows no failure toast.
            if(msg.what == -1){
                if (mFBShareCallBack!=null){
                    mFBShareCallBack.shareFail();
                }
            }
        }
    };

    /**
     * Keeps network I/O off the UI thread; the captured activity is only used to read preferences.
     */
    private static void getPhotoContent(Activity activity){

        new Thread(new Runnable(){
            @Override
            public void run(){
                SharedPreferences sharedPreferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                String sharePic  = sharedPreferences.getString("share_pic", "");
                sharePicTxt  = sharedPreferences.getString("share_str", "");
                CandyUtils.getInstance().candyLog("request share photo url = "+sharePic);
                // With no saved URL there is nothing to share, which fails like a failed download.
                if(sharePic==null||sharePic.isEmpty()){
                    mHandler.sendEmptyMessage(-1);
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(sharePic).openConnection();
                    connection.setRequestMethod("GET");
                    // Connecting and reading each wait at most 5000 ms before throwing, which
                    // lands in the catch and posts -1.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoInput(true);
                    //连接
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    CandyUtils.getInstance().candyLog("request share photo code = "+responseCode);
                    // A non-200 answer, bytes that decode to no image, or an exception post -1.
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                        Message msg = new Message();
                        msg.what = bitmap != null ? 2 : -1;
                        msg.obj = bitmap;
                        // 切回主线程显示分享对话框
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CandyUtils.getInstance().candyLog("request share photo exception = "+e.getMessage());
                    mHandler.sendEmptyMessage(-1);
                }finally {
                    if(connection!=null){
                        // Releases the connection whether the download succeeded, got a non-200
                        // answer or threw.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String getLinkContent(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String shareLink  = sharedPreferences.getString("share_str", "");
        CandyUtils.getInstance().candyLog("request share photo url = "+shareLink);
        return shareLink;
    }

    /**
     * The toast text comes from getTipFromSp, so it is the language-pack entry or the app string
     * resource for the key.
     */
    private static void shareSuccess(Activity activity){
        if(activity != null){
            CandyUtils.getInstance().showToast(activity,CandyUtils.getInstance().getTipFromSp(activity,"candy_share_suc"));
        }
    }

    private static void shareFail(Activity activity){
        if(activity != null){
            CandyUtils.getInstance().showToast(activity,CandyUtils.getInstance().getTipFromSp(activity,"candy_share_fail"));
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; before any share callbackManager
     * is null, and the result is only logged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        CandyUtils.getInstance().candyLog(TAG,""+resultCode);
        if (callbackManager != null) {//接收回调
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
