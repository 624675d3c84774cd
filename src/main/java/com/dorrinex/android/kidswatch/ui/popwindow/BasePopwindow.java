/*
 * Inflates a layout into a focusable, dimmed PopupWindow. Subclasses configure it through the
 * public view and popupWindow fields, show it at the top-left of a parent, and dispose of it with
 * recycle.
 */
package com.dorrinex.android.kidswatch.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorrinex.android.kidswatch.R;

public abstract class BasePopwindow {

    public View view;
    public PopupWindow popupWindow;

    public BasePopwindow(Context context, int viewId) {
        initView(context, viewId);
    }

    private void initView(Context mContext, int viewId) {
        view = LayoutInflater.from(mContext).inflate(viewId, null);
        // Width fills the parent and height wraps the content. Subclasses that need the full
        // screen change the height after construction.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        // A background drawable combined with outside-touchable lets taps outside the content
        // dismiss the window. Turning clipping off lets the window extend past the screen edges.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    public void showPopwindow(View parent) {
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    public void recycle() {
        // Because the field is nulled, a second call does nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
