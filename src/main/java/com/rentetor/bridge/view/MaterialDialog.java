/*
 * Builds a titleless dialog in code: a vertical layout holding the title text, the content text
 * and a row of two equal-width buttons. The fluent setters return the same dialog so texts can be
 * chained after construction, and setOnBtnClickL attaches the actions for the two buttons. Nothing
 * in the dialog itself shows or dismisses it.
 */
package com.rentetor.bridge.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框: 标题, 内容, 左右两个按钮
 */
public class MaterialDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final Button leftBtn;
    private final Button rightBtn;

    public MaterialDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 density-independent pixels converted to screen pixels and truncated: at a density of
        // 2.0 this is 32 px, used for the outer padding and for the space above and below the
        // content.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        contentView = new TextView(context);
        contentView.setPadding(0, padding, 0, padding);
        LinearLayout buttons = new LinearLayout(context);
        leftBtn = new Button(context);
        rightBtn = new Button(context);
        // Width 0 with weight 1 on both buttons splits the row's width evenly between them,
        // whatever the length of their text.
        buttons.addView(leftBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleView);
        root.addView(contentView);
        root.addView(buttons);
        setContentView(root);
    }

    public MaterialDialog content(String content) {
        contentView.setText(content);
        return this;
    }

    public MaterialDialog btnText(String left, String right) {
        leftBtn.setText(left);
        rightBtn.setText(right);
        return this;
    }

    public MaterialDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    public MaterialDialog titleTextSize(float size) {
        titleView.setTextSize(size);
        return this;
    }

    /**
     * Both listeners must be non-null, since each click calls its listener directly; a click only
     * runs the listener, so closing the dialog is up to the listener.
     */
    public void setOnBtnClickL(final OnBtnClickL left, final OnBtnClickL right) {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left.onBtnClick();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right.onBtnClick();
            }
        });
    }
}
