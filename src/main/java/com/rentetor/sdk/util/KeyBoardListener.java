/*
 * Watches the first child of the activity's content frame and, on every global layout, compares
 * the visible window height with the root view height to detect the soft keyboard. It then shrinks
 * that child to the visible height or restores it to full height. init must be called after the
 * activity's content view is set, since it reads that child at once.
 */
package com.rentetor.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘弹出, 把页面高度缩到键盘之上
 */
public class KeyBoardListener {
    private final Activity activity;
    private View content;
    private int usableHeightPrevious;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    public void init() {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        // usableHeightPrevious starts at 0, so the first layout pass always sets a height; later
        // passes change it only when the visible height moves.
        int usableHeight = r.bottom - r.top;
        if (usableHeight != usableHeightPrevious) {
            int fullHeight = content.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeight;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // The keyboard counts as open when it hides more than a quarter of the root. With a
            // 2000 px root and 1200 px visible, 800 > 500, so the content gets 1200 px; with 1950
            // px visible, 50 < 500, so it returns to MATCH_PARENT.
            params.height = keyboardHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
