/*
 * Stand-in for com.jimi_wu.ptlrecyclerview.PullToLoad.PullToLoadRecyclerView of jimi_wu's PtlRecyclerView
 * (no registry serves that library): the pull-to-refresh RecyclerView that also calls its OnLoadListener
 * when it is scrolled or pulled up past its last item, showing "正在加载..." until completeLoad().
 * Only the members that the app calls.
 */
package com.jimi_wu.ptlrecyclerview.PullToLoad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jimi_wu.ptlrecyclerview.PullToRefresh.PullToRefreshRecyclerView;

public class PullToLoadRecyclerView extends PullToRefreshRecyclerView {

    private OnLoadListener mLoadListener;
    private boolean mLoading;
    /** Finger position of the last event, -1 when no gesture is going on. */
    private float mLastY = -1;

    public PullToLoadRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PullToLoadRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToLoadRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    /**
     * Ends the loading that the listener was called for and shows the adapter's data anew.
     *
     * @param loadItemCount the number of items that the load added (the app passes 0 whatever it added)
     */
    public void completeLoad(int loadItemCount) {
        mLoading = false;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        invalidate();
    }

    private void startLoading() {
        if (mLoadListener == null || mLoading || isRefreshing()) {
            return;
        }
        mLoading = true;
        invalidate();
        mLoadListener.onStartLoading(getAdapter() == null ? 0 : getAdapter().getItemCount());
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && !canScrollVertically(1)) {
            startLoading();
        }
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
                // pulled up at the end, also when the list is too short to scroll
                if (mLastY != -1 && y < mLastY && !canScrollVertically(1)) {
                    startLoading();
                }
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mLoading) {
            canvas.drawText("正在加载...", getWidth() / 2f,
                    getHeight() - mLabelPaint.descent() - 8, mLabelPaint);
        }
    }
}
