package com.dorrinex.android.kidswatch.ui.control;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A GridLayoutManager whose vertical scrolling can be switched off, so that the grid stays fixed
 * (the home screen's bottom menu).
 */
public class FixedGridLayoutManager extends GridLayoutManager {

    private boolean isScrollEnabled = true;

    public FixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
