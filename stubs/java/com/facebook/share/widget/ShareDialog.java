// Stand-in for the Facebook SDK (share): starts the share screen and turns its result into the callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandInActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * Starts FacebookStandInActivity under the Share request code, with a link and quote or a photo
 * count and hashtag as extras. Its callback gives onError for an error extra, onSuccess with the
 * post id for RESULT_OK, and onCancel otherwise. canShow always gives true here, unlike the
 * Facebook SDK, which gives false for content no available dialog can share.
 */
public class ShareDialog {

    private static final String TAG = "FacebookStandIn";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        String error = data == null ? null : data.getStringExtra(FacebookStandInActivity.EXTRA_ERROR);
                        if (error != null) {
                            callback.onError(new FacebookException(error));
                        } else if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result(data == null ? null
                                    : data.getStringExtra(FacebookStandInActivity.EXTRA_POST_ID)));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookStandInActivity.class)
                .putExtra(FacebookStandInActivity.EXTRA_ACTION, FacebookStandInActivity.ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(FacebookStandInActivity.EXTRA_LINK, String.valueOf(link.getContentUrl()))
                    .putExtra(FacebookStandInActivity.EXTRA_QUOTE, link.getQuote());
        } else if (content instanceof SharePhotoContent) {
            SharePhotoContent photos = (SharePhotoContent) content;
            intent.putExtra(FacebookStandInActivity.EXTRA_PHOTO_COUNT, photos.getPhotos().size());
            if (photos.getShareHashtag() != null) {
                intent.putExtra(FacebookStandInActivity.EXTRA_HASHTAG, photos.getShareHashtag().getHashtag());
            }
        }
        Log.i(TAG, "share " + intent.getExtras());
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }
}
