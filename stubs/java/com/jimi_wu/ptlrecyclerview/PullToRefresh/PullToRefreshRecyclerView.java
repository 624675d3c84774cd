/*
 * Stand-in for com.jimi_wu.ptlrecyclerview.PullToRefresh.PullToRefreshRecyclerView of jimi_wu's
 * PtlRecyclerView (no registry serves that library): an androidx RecyclerView that, pulled down from its
 * top past the refresh height and released, shows "正在刷新..." and calls its OnRefreshListener until
 * completeRefresh(). Only the members that the app calls.
 */
package com.jimi_wu.ptlrecyclerview.PullToRefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class PullToRefreshRecyclerView extends RecyclerView {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;

    private OnRefreshListener mRefreshListener;
    private int mRefreshState = STATE_IDLE;
    /** Finger position of the last event, -1 when no gesture is going on. */
    private float mLastY = -1;
    /** How far the list is pulled down, half the finger's travel. */
    private float mPullDistance;
    /** Pull distance at which a release starts a refresh. */
    private final int mRefreshHeight;
    protected final Paint mLabelPaint;

    public PullToRefreshRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (60 * density);
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setColor(Color.GRAY);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(14 * density);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Ends the refresh that the listener was called for, shows the adapter's data anew and puts the list back in place. */
    public void completeRefresh() {
        mRefreshState = STATE_IDLE;
        mPullDistance = 0;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        invalidate();
    }

    protected boolean isRefreshing() {
        return mRefreshState == STATE_REFRESHING;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = e.getY();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float y = e.getY();
                float dy = mLastY == -1 ? 0 : y - mLastY;
                mLastY = y;
                if (mRefreshListener != null && mRefreshState == STATE_IDLE
                        && (mPullDistance > 0 || (dy > 0 && !canScrollVertically(-1)))) {
                    mPullDistance = Math.max(0, mPullDistance + dy / 2);
                    invalidate();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mRefreshState == STATE_IDLE && mPullDistance > 0) {
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mRefreshHeight) {
                        mRefreshState = STATE_REFRESHING;
                        mPullDistance = mRefreshHeight;
                        invalidate();
                        mRefreshListener.onStartRefreshing();
                    } else {
                        mPullDistance = 0;
                        invalidate();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mPullDistance <= 0) {
            super.draw(canvas);
            return;
        }
        String label = mRefreshState == STATE_REFRESHING ? "正在刷新..."
                : mPullDistance >= mRefreshHeight ? "松开刷新..." : "下拉刷新...";
        canvas.drawText(label, getWidth() / 2f,
                mPullDistance / 2 - (mLabelPaint.ascent() + mLabelPaint.descent()) / 2, mLabelPaint);
        int count = canvas.save();
        canvas.translate(0, mPullDistance);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
