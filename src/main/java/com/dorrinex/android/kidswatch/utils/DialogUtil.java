/*
 * Builds and shows three kinds of dialog and returns each so callers can dismiss it later: a
 * message with one OK button, a loading dialog, and a dialog with optional cancel and confirm
 * buttons. Each calls show() before returning, so it must run on the main thread with a context
 * that can host a window, such as an activity.
 */
package com.dorrinex.android.kidswatch.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorrinex.android.kidswatch.R;

/**
 * 对话框工具
 */
public class DialogUtil {

    /** 显示一条消息和"确定"按钮 */
    public static AlertDialog showMessageDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // The listener may be null; the button still dismisses the dialog.
        builder.setPositiveButton(R.string.label_btn_ok, listener);
        return builder.show();
    }

    /** 显示等待对话框 */
    public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setDlgMessage(message);
        dialog.setCancelable(cancelable);
        // Outside taps never close it; the back key does when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** 显示带"取消"/"确定"按钮的对话框，按钮文字为空时不显示该按钮 */
    public static AlertDialog showAlertDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside,
                                              String title, String message,
                                              String negativeText, String positiveText,
                                              DialogInterface.OnClickListener negativeListener,
                                              DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // Empty text leaves that button out, so two empty texts give a dialog with no buttons.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        // create() comes first because the Builder has no setCanceledOnTouchOutside; show() comes
        // last so both settings apply before display.
        AlertDialog dialog = builder.create();
        // Passing true here also makes the dialog cancelable even if cancelable was false, since
        // Dialog turns that on with it.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
