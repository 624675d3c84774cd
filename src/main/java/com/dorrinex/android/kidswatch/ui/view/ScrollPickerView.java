package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: shows visibleItemCount items, the selected one at centerPosition. Dragging
 * moves the items; on release the nearest item snaps to the centre, becomes the selection and is
 * reported to the OnSelectedListener. Without circulation the wheel stops at its first and last item.
 * Subclasses draw the items.
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    private List<T> mData = new ArrayList<>();
    private int mSelected;
    private int mVisibleItemCount = 3;
    private int mCenterPosition = 1;
    private boolean mIsCirculation = true;
    private OnSelectedListener mListener;

    private int mItemHeight;
    /** How far the items are moved from their rest place, within (-mItemHeight, mItemHeight). */
    private float mMoveLength;
    private float mLastY;
    private int mSelectedOnDown;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws one item.
     *
     * @param relative the item's distance from the centre, in items (0 is the selected one)
     * @param moveLength how far the items are moved now
     * @param top the item's top edge
     */
    protected abstract void drawItem(Canvas canvas, List<T> data, int position, int relative,
                                     float moveLength, float top);

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        mSelected = Math.max(0, Math.min(mSelected, mData.size() - 1));
        mMoveLength = 0;
        invalidate();
    }

    public void setIsCirculation(boolean isCirculation) {
        mIsCirculation = isCirculation;
        invalidate();
    }

    public void setVisibleItemCount(int visibleItemCount) {
        mVisibleItemCount = visibleItemCount;
        computeItemHeight();
        invalidate();
    }

    public void setCenterPosition(int centerPosition) {
        mCenterPosition = Math.max(0, Math.min(centerPosition, mVisibleItemCount - 1));
        invalidate();
    }

    public void setSelectedPosition(int position) {
        if (mData.isEmpty()) {
            return;
        }
        mSelected = Math.max(0, Math.min(position, mData.size() - 1));
        mMoveLength = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public T getSelectedItem() {
        return mData.isEmpty() ? null : mData.get(mSelected);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    protected int getItemHeight() {
        return mItemHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeItemHeight();
    }

    private void computeItemHeight() {
        mItemHeight = mVisibleItemCount > 0 ? getHeight() / mVisibleItemCount : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = mData.size();
        if (size == 0 || mItemHeight == 0) {
            return;
        }
        // one more item on each side, for the one sliding in
        for (int relative = -mCenterPosition - 1; relative <= mVisibleItemCount - mCenterPosition; relative++) {
            int position = mSelected + relative;
            if (mIsCirculation) {
                position = ((position % size) + size) % size;
            } else if (position < 0 || position >= size) {
                continue;
            }
            float top = (mCenterPosition + relative) * mItemHeight + mMoveLength;
            drawItem(canvas, mData, position, relative, mMoveLength, top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty() || mItemHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mSelectedOnDown = mSelected;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - mLastY);
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snap to the nearest item
                if (mMoveLength > mItemHeight / 2f) {
                    moveBy(mItemHeight - mMoveLength);
                } else if (mMoveLength < -mItemHeight / 2f) {
                    moveBy(-mItemHeight - mMoveLength);
                }
                mMoveLength = 0;
                invalidate();
                if (mSelected != mSelectedOnDown && mListener != null) {
                    mListener.onSelected(this, mSelected);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the items by dy (down is positive); a whole item moved changes the selection. */
    private void moveBy(float dy) {
        int size = mData.size();
        mMoveLength += dy;
        while (mMoveLength >= mItemHeight) {
            if (!mIsCirculation && mSelected == 0) {
                mMoveLength = 0;
                break;
            }
            mSelected = (mSelected - 1 + size) % size;
            mMoveLength -= mItemHeight;
        }
        while (mMoveLength <= -mItemHeight) {
            if (!mIsCirculation && mSelected == size - 1) {
                mMoveLength = 0;
                break;
            }
            mSelected = (mSelected + 1) % size;
            mMoveLength += mItemHeight;
        }
        if (!mIsCirculation && ((mSelected == 0 && mMoveLength > 0) || (mSelected == size - 1 && mMoveLength < 0))) {
            mMoveLength = 0;
        }
    }
}
