// Stand-in for the Facebook SDK's ShareDialog (no Facebook here): a share succeeds when its content can be
// shared (photos with bitmaps, an existing non-empty video file) from a live activity, and fails otherwise.
// Videos are shown only through the Facebook app (com.facebook.katana), so only when it is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        if (contentType != ShareVideoContent.class) {
            return true;
        }
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(Object content) {
        String why = null;
        if (activity.isFinishing() || activity.isDestroyed()) {
            why = "the dialog's activity is gone: " + activity;
        } else if (content instanceof SharePhotoContent) {
            if (((SharePhotoContent) content).getPhotos().isEmpty()) {
                why = "no photo to share";
            }
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getBitmap() == null) {
                    why = "photo has no bitmap";
                }
            }
        } else if (content instanceof ShareVideoContent) {
            File file = new File(((ShareVideoContent) content).getVideo().getLocalUrl().getPath());
            if (!file.isFile() || file.length() == 0) {
                why = "video file missing or empty: " + file;
            }
        } else {
            why = "cannot share " + content;
        }
        if (why == null) {
            // Answers before show returns; the SDK opens a dialog and answers through the
            // CallbackManager, which registerCallback ignores here.
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onError(new FacebookException(why));
        }
    }
}
