/*
 * Shares an image or a local video to Facebook through ShareDialog and reports the outcome to a
 * ShareCallback. The singleton registers itself on the default EventBus whenever getInstance is
 * called and unregisters when a share result arrives, so each share should start with getInstance.
 * shareImage loads a Bitmap on a worker thread and posts it to the bus; downloadImageFinish
 * receives any posted Bitmap on the main thread and shows the photo dialog, logging in first if
 * photos cannot be shown. shareVideo hands the link to DownLoadVideo, and downloadVideoFinish
 * treats any posted String as a local video path.
 */
package com.rentetor.sdk.thrid.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.util.DownLoadVideo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FacebookShare {

    private static FacebookShare mInstance;
    private ShareDialog shareDialog;
    private CallbackManager mCallbackManager;
    /**
     * Activity and callback come from the latest share call; a newer call replaces them before an
     * earlier result is delivered.
     */
    private ShareCallback mCallback;
    private Activity mAct;
    public static final String TAG = "FacebookShare";

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {

        if (mInstance == null) {
            mInstance = new FacebookShare();
        }

        // Registration is checked on every call because each share result unregisters the
        // instance.
        if (!EventBus.getDefault().isRegistered(mInstance)) {
            EventBus.getDefault().register(mInstance);
        }
        return mInstance;
    }

    /**
     * 分享图片
     */
    public void shareImage(final Activity act, final String url, ShareCallback scallback) {
        mAct = act;
        mCallback = scallback;
        // Picasso's get() blocks while loading, so the load runs on a new thread rather than the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap image;
                    // Anything starting with http, including https, is loaded as a URL; everything
                    // else is treated as a file path.
                    if (url.startsWith("http")) {
                        image = Picasso.with(act).load(url).get();
                    } else {
                        File f = new File(url);
                        image = Picasso.with(act).load(f).get();
                    }
                    // The Bitmap goes out on the default bus, and downloadImageFinish picks it up
                    // on the main thread only while this instance is registered.
                    EventBus.getDefault().post(image);
                } catch (IOException e) {
                    e.printStackTrace();
                    // This failure is reported on the worker thread, not the main thread.
                    mCallback.shareFailed();
                }
            }
        }).start();
    }


    /**
     * 分享视频
     */
    public void shareVideo(Activity act, String link, ShareCallback scallback) {
        mAct = act;
        mCallback = scallback;
        // The share continues only when downloadVideoFinish receives a String event carrying the
        // file path.
        DownLoadVideo.download(mAct, link);
    }


    /**
     * Any Bitmap posted to the default bus while this instance is registered triggers a photo
     * share.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadImageFinish(final Bitmap bm) {

        shareDialog = new ShareDialog(mAct);

        // Created once and reused, so onActivityResult has a manager to forward results to after
        // the first share.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        shareDialog.registerCallback(mCallbackManager, shareResultCallback);

        // If the photo dialog cannot be shown, the user goes through Facebook login and the dialog
        // is shown from the login success callback; cancel and error there are only logged, so
        // mCallback gets no result.
        if (ShareDialog.canShow(SharePhotoContent.class)) {

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bm)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)

                    .build();

            shareDialog.show(content);

        } else {

            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.e(TAG, "LoginManager-->registerCallback-->onSuccess");
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bm)
                            .build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    shareDialog.show(content);
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "LoginManager-->registerCallback-->onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e(TAG, "LoginManager-->registerCallback-->onError " + error.getMessage());
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(mAct, Arrays.asList("public_profile"));
        }


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadVideoFinish(String path) {


        shareDialog = new ShareDialog(mAct);

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        shareDialog.registerCallback(mCallbackManager, shareResultCallback);


        if (ShareDialog.canShow(ShareVideoContent.class)) {

            Uri uri = Uri.fromFile(new File(path));
            ShareVideo sv = new ShareVideo.Builder()
                    .setLocalUrl(uri)
                    .build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(sv)
                    .build();
            shareDialog.show(content);
        } else {
            // Video has no login fallback: if the dialog cannot show video, the share fails at
            // once.
            mCallback.shareFailed();
        }

    }


    /**
     * mCallbackManager exists only after a download-finish handler has run, so this must not be
     * called before then.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Every outcome unregisters the instance from the bus, so later Bitmap or String events are
     * ignored until getInstance is called again; success maps to shareSuccess, and cancel and
     * error map to shareFailed.
     */
    private FacebookCallback<Sharer.Result> shareResultCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {

            Log.e(TAG, "onSuccess");

            if (EventBus.getDefault().isRegistered(mInstance)) {
                EventBus.getDefault().unregister(mInstance);
            }
            mCallback.shareSuccess();
        }

        @Override
        public void onCancel() {

            Log.e(TAG, "onCancel");

            if (EventBus.getDefault().isRegistered(mInstance)) {
                EventBus.getDefault().unregister(mInstance);
            }
            mCallback.shareFailed();
        }

        @Override
        public void onError(FacebookException error) {

            Log.e(TAG, "error-->" + error.getMessage());

            if (EventBus.getDefault().isRegistered(mInstance)) {
                EventBus.getDefault().unregister(mInstance);
            }
            mCallback.shareFailed();
        }
    };


    private FacebookCallback<Sharer.Result> fl = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {

            Log.e(TAG, "onSuccess");

            if (EventBus.getDefault().isRegistered(mInstance)) {
                EventBus.getDefault().unregister(mInstance);
            }
            mCallback.shareSuccess();
        }

        @Override
        public void onCancel() {

            Log.e(TAG, "onCancel");

            if (EventBus.getDefault().isRegistered(mInstance)) {
                EventBus.getDefault().unregister(mInstance);
            }
            mCallback.shareFailed();
        }

        @Override
        public void onError(FacebookException error) {

            Log.e(TAG, "error-->" + error.getMessage());

            if (EventBus.getDefault().isRegistered(mInstance)) {
                EventBus.getDefault().unregister(mInstance);
            }
            mCallback.shareFailed();
        }
    };


}
