/*
 * Shows a modal dialog with an optional title, a scrolling list of message lines, and a left and a
 * right button, all configured through a builder. with(context) stores the context and returns a
 * HintBuilder whose setters write straight into the outer instance's fields. init() then inflates
 * the layout, creates and shows the dialog, and returns that instance. The button, dismiss and
 * back-key listeners are read from fields when each event happens, so they can be set after
 * init(). Clicking either button dismisses the dialog and reports TYPE_LEFT or TYPE_RIGHT to the
 * click listener.
 */
package com.dorrinex.android.kidswatch.ui.control.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.adapter.ToastHintAdapter;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.logger.Log;

import java.util.ArrayList;

public class ToastHintWindow {
    public final static int TYPE_LEFT = 0;
    public final static int TYPE_RIGHT = 1;

    private Context mContext;
    private OnBtnClickListener mBtnClickListener;
    private OnDismissListener mDismissListener;
    private OnKeyListener mOnKeyListener;
    private Dialog dialog;
    private String title;
    private String leftName;
    private RecyclerView rcHintMsg;
    private String rightName;
    /**
     * Both default to true. isClickOut takes effect only when set to false, and canBack becomes
     * the dialog's cancelable flag.
     */
    private boolean isClickOut = true;
    private boolean canBack = true;
    private boolean hideLeft;
    private View viewToastLine;
    private TextView tvHintRightBtn;
    private TextView tvHintLeftBtn;
    private TextView tvHintTitle;
    /**
     * Starts empty, so a builder without msgs() gives a dialog with no message rows; msgs()
     * replaces this reference with the caller's list.
     */
    ArrayList<String> msgs = new ArrayList<>();

    /**
     * A null context returns null instead of a builder, so chaining on the result needs a null
     * check.
     */
    public HintBuilder with(Context context) {
        if (context != null) {
            mContext = context;
        } else {
            return null;
        }
        return new HintBuilder();
    }

    public class HintBuilder {
        public HintBuilder() {
        }

        public HintBuilder leftBtnName(String name) {
            leftName = name;
            return this;
        }

        public HintBuilder rightBtnName(String name) {
            rightName = name;
            return this;
        }

        public HintBuilder isClickOut(boolean name) {
            isClickOut = name;
            return this;
        }

        public HintBuilder canBack(boolean back) {
            canBack = back;
            return this;
        }

        public HintBuilder title(String title) {
            ToastHintWindow.this.title = title;
            return this;
        }

        public HintBuilder hideLeft(boolean hideLeft) {
            ToastHintWindow.this.hideLeft = hideLeft;
            return this;
        }

        public HintBuilder msgs(ArrayList<String> msgs) {
            ToastHintWindow.this.msgs = msgs;
            return this;
        }

        /**
         * Setters called after init() change the fields but not the dialog already built, because
         * initView reads them only once.
         */
        public ToastHintWindow init() {
            initView();
            return ToastHintWindow.this;
        }
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_toast_hint_pop, null);

        Dialog dialog = new Dialog(mContext, R.style.uploadImageDialog);
        dialog.setContentView(view);
        // The field must be set before initData runs, because initData and the button handlers
        // reach the dialog through the field and not this local.
        ToastHintWindow.this.dialog = dialog;
        Window window = dialog.getWindow();
        ToastHintWindow.this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDismissListener != null) {
                    mDismissListener.dismiss();
                }
            }
        });
        // With canBack false, the back key no longer dismisses the dialog, but keylistener still
        // receives it.
        dialog.setCancelable(canBack);
        viewToastLine = ((View) view.findViewById(R.id.view_toast_hint_pop));
        tvHintRightBtn = ((TextView) view.findViewById(R.id.tv_toast_hint_title_right));
        tvHintLeftBtn = ((TextView) view.findViewById(R.id.tv_toast_hint_title_left));
        tvHintTitle = ((TextView) view.findViewById(R.id.tv_toast_hint_title));
        rcHintMsg = (RecyclerView) view.findViewById(R.id.rc_toast_hint_msg);
        tvHintRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("UpdateManager", ", devtagCCCCC, initView, tvHintRightBtn.setOnClickListener, onClick");
                // The right button dismisses before it notifies the listener, while the left
                // button notifies first and dismisses afterwards.
                ToastHintWindow.this.dialog.dismiss();
                if (mBtnClickListener != null) {
                    mBtnClickListener.click(TYPE_RIGHT);
                }
            }
        });
        tvHintLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBtnClickListener != null) {
                    mBtnClickListener.click(TYPE_LEFT);
                }
                ToastHintWindow.this.dialog.dismiss();
            }
        });
        initData();

        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The width is the screen width minus SystemUtils.dip2px(90); if getScreenWidth returns
        // 1080 and dip2px(90) returns 270, the dialog is 810 wide.
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = SystemUtils.getScreenWidth();
        lp.width = width - SystemUtils.dip2px(90);
        window.setAttributes(lp);
        dialog.setOnKeyListener(keylistener);
    }

    private void initData() {
        rcHintMsg.setLayoutManager(new LinearLayoutManager(mContext));
        ToastHintAdapter adapter = new ToastHintAdapter(mContext, msgs);
        rcHintMsg.setAdapter(adapter);
        // Each text is replaced only when it is non-empty, so null or "" keeps the label from the
        // layout.
        if (!TextUtils.isEmpty(leftName)) {
            tvHintLeftBtn.setText(leftName);
        }
        // Hiding the left button also hides viewToastLine.
        if (hideLeft) {
            tvHintLeftBtn.setVisibility(View.GONE);
            viewToastLine.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(rightName)) {
            tvHintRightBtn.setText(rightName);
        }
        if (!TextUtils.isEmpty(title)) {
            tvHintTitle.setText(title);
        }
        // Only false is applied; when isClickOut stays true, the dialog's own touch-outside
        // behaviour is left unchanged.
        if (!isClickOut) {
            dialog.setCanceledOnTouchOutside(isClickOut);
        }

    }

    public void setBtnClickListener(OnBtnClickListener btnClickListener) {
        Log.d("ToastHintWindow", ", devtagCCCCC, setBtnClickListener");
        mBtnClickListener = btnClickListener;
    }
    public void setOnDismissListener(OnDismissListener btnClickListener) {
        Log.d("ToastHintWindow", ", devtagCCCCC, setBtnClickListener");
        mDismissListener = btnClickListener;
    }
    public void setOnKeyListener(OnKeyListener btnClickListener) {
        mOnKeyListener = btnClickListener;
    }
    public interface OnBtnClickListener {
        void click(int type);
    }
    /**
     * Called from the dialog's dismiss listener, so it fires for button clicks as well as for any
     * other way the dialog is dismissed.
     */
    public interface OnDismissListener {
        void dismiss();
    }
    /**
     * Called on the first ACTION_DOWN of the back key, before the dialog handles that key.
     */
    public interface OnKeyListener {
        void onKey();
    }

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            Log.d("ToastHintWindow", ", devtagCCCCC, keylistener, onKey");
            Log.d("ToastHintWindow", ", devtagCCCCC, keylistener, onKey, keyCode = " + keyCode);

            // On the first back event, the listener runs for ACTION_DOWN only, and returning false
            // lets the dialog's own back handling continue, so with canBack true the dialog still
            // closes. Any other key, or a repeated back event, returns true and is consumed before
            // the dialog sees it.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

                if (mOnKeyListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d("ToastHintWindow", ", devtagCCCCC, keylistener, will: mOnKeyListener.onKey()");
                    mOnKeyListener.onKey();
                }

                return false;

            } else {
                return true;
            }
        }
    };


}
