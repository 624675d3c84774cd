package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that remembers the list position of its row (WatchAlarmListActivity's delete button finds
 * the alarm to delete by getPosition()).
 */
public class StatusButton extends Button {

    private long mPosition;

    public StatusButton(Context context) {
        super(context);
    }

    public StatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPosition(long position) {
        mPosition = position;
    }

    public long getPosition() {
        return mPosition;
    }
}
