package com.dorrinex.android.kidswatch.ui.view.control;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Calls onDoubleClick when two touches go down within the system's double-tap timeout (the call
 * screens swap the small and the large video this way).
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    public interface DoubleClickCallback {
        void onDoubleClick();
    }

    private final DoubleClickCallback mCallback;
    private long mLastDownTime = -1;

    public OnDoubleClickListener(DoubleClickCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            long downTime = event.getEventTime();
            if (mLastDownTime != -1 && downTime - mLastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                mLastDownTime = -1;
                if (mCallback != null) {
                    mCallback.onDoubleClick();
                }
            } else {
                mLastDownTime = downTime;
            }
        }
        return true;
    }
}
