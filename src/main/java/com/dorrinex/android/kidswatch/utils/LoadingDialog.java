/*
 * A progress dialog built in code, with a spinner followed by a line of text that callers set
 * through setDlgMessage.
 */
package com.dorrinex.android.kidswatch.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 请求网络时显示的等待对话框：转圈和一行提示文字
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessageView;

    public LoadingDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView adds content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp is converted with this context's density and used both for the outer padding and
        // for the gap to the left of the text.
        int padding = Tools.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setPadding(padding, 0, 0, 0);
        layout.addView(mMessageView);
        setContentView(layout);
    }

    public void setDlgMessage(String message) {
        mMessageView.setText(message);
    }
}
