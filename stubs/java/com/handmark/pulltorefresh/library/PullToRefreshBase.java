/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of Chris Banes' Android-PullToRefresh
 * (handmark; no registry serves that library): a vertical LinearLayout holding a header label, the
 * refreshable view and a footer label. Pulled down at the view's start (or up at its end, as the Mode
 * allows) past the release point and released, it shows the refreshing label and calls its
 * OnRefreshListener until onRefreshComplete(). Only the members that the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library scrolls a header with an arrow and a progress indicator and animates it back. This
 * stub only resizes plain text labels, at once, and reads no mode or other setting from the XML
 * attributes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    /** Pull distance at which a release starts a refresh. */
    private final int mReleaseHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        // The header and footer labels are fixed texts in this stub, where the library takes them
        // from its string resources.
        mHeaderLayout = new LoadingLayout(context, mReleaseHeight, "下拉刷新...", "松开刷新...");
        mRefreshableView = createRefreshableView(context, attrs);
        mFooterLayout = new LoadingLayout(context, mReleaseHeight, "上拉加载...", "松开加载...");
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the view that is refreshed; its id and attributes stay on this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very start, so that a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so that a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Protected in this stub; the library declares getRefreshableView public and final.
     */
    protected T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /** The direction of the current (or last) refresh: PULL_FROM_START or PULL_FROM_END. */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** The labels of both the header and the footer. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The labels of the header, the footer or both. */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final LoadingLayout start = includeStart ? mHeaderLayout : null;
        final LoadingLayout end = includeEnd ? mFooterLayout : null;
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (start != null) start.setLastUpdatedLabel(label);
                if (end != null) end.setLastUpdatedLabel(label);
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (start != null) start.setPullLabel(pullLabel);
                if (end != null) end.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (start != null) start.setRefreshingLabel(refreshingLabel);
                if (end != null) end.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (start != null) start.setReleaseLabel(releaseLabel);
                if (end != null) end.setReleaseLabel(releaseLabel);
            }
        };
    }

    /** Ends the refresh that the listener was called for and hides the header or footer. */
    public final void onRefreshComplete() {
        // In this stub this runs even when no refresh is under way, and it drops the header or
        // footer height to zero at once. The library acts only while refreshing and scrolls back
        // smoothly.
        mRefreshing = false;
        mIsBeingDragged = false;
        mHeaderLayout.setPulled(0, false);
        mFooterLayout.setPulled(0, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The refresh state is not checked here, so the inner view keeps scrolling during a
        // refresh. By default the library intercepts every move while it is refreshing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfReady(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfReady(event.getY());
                }
                if (mIsBeingDragged) {
                    int pulled = (int) Math.max(0, (mCurrentMode == Mode.PULL_FROM_START ? 1 : -1)
                            * (event.getY() - mInitialY) / 2);
                    currentLayout().setPulled(pulled, false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    LoadingLayout layout = currentLayout();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && layout.getPulled() >= mReleaseHeight) {
                        mRefreshing = true;
                        layout.setPulled(mReleaseHeight, true);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        layout.setPulled(0, false);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void startDragIfReady(float y) {
        if (mRefreshing) {
            return;
        }
        float dy = y - mInitialY;
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mIsBeingDragged = true;
        }
    }

    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
    }

    /** The header or footer: a centred label whose height is the pull distance. */
    private static class LoadingLayout extends TextView implements ILoadingLayout {
        private final int mReleaseHeight;
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mRefreshingLabel = "正在刷新...";
        private CharSequence mLastUpdatedLabel;
        private int mPulled;
        private boolean mShowRefreshing;

        LoadingLayout(Context context, int releaseHeight, CharSequence pullLabel, CharSequence releaseLabel) {
            super(context);
            mReleaseHeight = releaseHeight;
            mPullLabel = pullLabel;
            mReleaseLabel = releaseLabel;
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        int getPulled() {
            return mPulled;
        }

        void setPulled(int pulled, boolean refreshing) {
            mPulled = pulled;
            mShowRefreshing = refreshing;
            getLayoutParams().height = pulled;
            requestLayout();
            updateText();
        }

        private void updateText() {
            CharSequence label = mShowRefreshing ? mRefreshingLabel
                    : mPulled >= mReleaseHeight ? mReleaseLabel : mPullLabel;
            setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            updateText();
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            updateText();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            updateText();
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
            updateText();
        }
    }
}
