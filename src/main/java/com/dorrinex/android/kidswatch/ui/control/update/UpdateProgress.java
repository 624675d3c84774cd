/*
 * Wraps a dialog that cannot be cancelled, showing an update's progress bar on a 0 to 100 scale
 * and a line of hint text. The constructor builds the dialog and finds its views at once, so every
 * other method can be called right after construction. showDialog and dismissDialog open and close
 * it, and the setProgress overloads move the bar. setContentText posts its text change through the
 * handler. The dismiss listener field is read only when the dialog closes, so it can be set at any
 * point before that.
 */
package com.dorrinex.android.kidswatch.ui.control.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.utils.SystemUtils;

public class UpdateProgress {

    private final Context mContext;
    private Dialog dialog;
    private ProgressBar progressBarUpdate;
    private TextView tvHintUpdateValue;

    public UpdateProgress(Context mContext) {
        this.mContext = mContext;
        initView();
    }

    /**
     * Built with the no-argument constructor, this handler is bound to the looper of the thread
     * that constructs UpdateProgress, and setContentText runs its text changes there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
        }
    };

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.view_update_peogress, null);
        dialog = new Dialog(mContext, R.style.uploadImageDialog);
        dialog.setContentView(contentView);
        // Back press and touches outside do not close the dialog, so it stays open until
        // dismissDialog is called.
        dialog.setCancelable(false);

        Window win = dialog.getWindow();

        win.setLayout(SystemUtils.getScreenWidth() - SystemUtils.dip2px(190.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        progressBarUpdate = (ProgressBar) contentView.findViewById(R.id.progress_update);
        tvHintUpdateValue = (TextView) contentView.findViewById(R.id.tv_update_value);
        WindowManager.LayoutParams lp = win.getAttributes();
        // This width replaces the one passed to setLayout above, so the dialog ends up 90dp
        // narrower than the screen while its height stays wrap-content.
        lp.width = SystemUtils.getScreenWidth() - SystemUtils.dip2px(90.0F);
        win.setAttributes(lp);
        // Fixes the bar's range at 0..100, so both setProgress overloads work in percent.
        progressBarUpdate.setMax(100);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The null check lets the dialog close when no listener has been registered.
                if (mOnDismissListener != null) {
                    mOnDismissListener.dismiss();
                }
            }
        });

    }

    /**
     * 关闭更新对话框
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * 弹出更新对话框
     */
    public void showDialog() {
         if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShow(){
        return dialog.isShowing();
    }


    private OnDismissListener mOnDismissListener;

    /**
     * 设置进度条
     */
    public void setProgress(int max, long progress, boolean fromUser) {
        //更新进度
        progressBarUpdate.setProgress((int) (progress * 100 / max));
    }

    /**
     * Takes a value that is already a percent; the overload above converts instead (progress 50 of
     * max 200 gives 50*100/200 = 25, and a max of 0 throws ArithmeticException).
     */
    public void setProgress(int progress) {
        //更新进度
        progressBarUpdate.setProgress(progress);
    }

    /**
     * 设置提示文本
     */
    public void setContentText(final String progress) {
        // Posting lets callers on other threads set the text, because the change runs on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tvHintUpdateValue.setText(progress);
            }
        });
    }

    /**
     * 设置dialog消失时的监听
     */
    public void setOnDismissListener(OnDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
    }

    public interface OnDismissListener {
        void dismiss();
    }
}
