// Stand-in for the Facebook SDK's ShareDialog (no Facebook here): a share succeeds when its content can be
// shared (photos with bitmaps, an existing non-empty video file) and fails otherwise.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(Object content) {
        String why = null;
        if (content instanceof SharePhotoContent) {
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
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onError(new FacebookException(why));
        }
    }
}
