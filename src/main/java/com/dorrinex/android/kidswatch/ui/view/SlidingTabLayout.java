/*
 * Shows one tab per pager page in a horizontally scrolling row and keeps the row, its indicator
 * and the pager in step. setViewPager registers a page-change listener and builds the tabs from
 * the adapter. Each scroll callback passes the page and its fraction both to TabStrip, which
 * stores them and redraws, and to scrollToTab, which scrolls the row. Tab clicks go the other way
 * by setting the pager's current item. TabStrip holds all the drawing state: the selected
 * position, the offset towards the next page and the optional colorizer.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager, one per page with the adapter's page title. Tapping a tab shows its
 * page; the row follows the pager's scrolling with an indicator under the current tab and dividers
 * between the tabs, both coloured by the TabColorizer.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the indicator and divider colours of each tab. */
    public interface TabColorizer {
        /**
         * Called with a tab index: once for the selected tab and, during a swipe, again for the
         * next tab, whose colour is blended in.
         */
        int getIndicatorColor(int position);

        /**
         * Called once per divider on each draw, with the index of the tab to the divider's left,
         * so the last tab is never asked.
         */
        int getDividerColor(int position);
    }

    /**
     * Multiplied by the display density in createTabView to give the pixel padding on all four
     * sides of a tab.
     */
    private static final int TAB_PADDING_DIPS = 16;
    /**
     * Applied in scaled pixels, so it follows the user's font-size setting.
     */
    private static final int TAB_TEXT_SIZE_SP = 12;

    /**
     * Created once in the constructor and is this scroll view's only child; setViewPager empties
     * and refills it.
     */
    private final TabStrip mTabStrip;
    /**
     * Null until setViewPager is called; populateTabStrip and the tab click listeners read it.
     */
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so the weight-1 tabs share that width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stored on the strip and used from its next draw on; null brings back the built-in colours.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /** Fills the row from the pager's adapter, which must be set before. */
    public void setViewPager(ViewPager viewPager) {
        // Tabs built for any earlier pager are dropped before the new ones are made.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // A null pager leaves an empty strip and registers no listener.
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last state the pager reported; it starts at 0, the value of SCROLL_STATE_IDLE.
            private int mScrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onPageScrolled(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Only when idle does the selection arrive without scroll callbacks moving the
                // indicator, so it jumps straight to the page here; otherwise the scroll callbacks
                // are already moving it.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mTabStrip.onPageScrolled(position, 0f);
                    scrollToTab(position, 0f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
        // Tabs are built once from the adapter's count at this moment.
        populateTabStrip();
    }

    /**
     * Adds one equal-weight tab per adapter page, titled by getPageTitle, then puts the indicator
     * under the pager's current item with no offset. Without an adapter the strip stays empty.
     */
    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            tab.setText(adapter.getPageTitle(i));
            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip's width, whatever
            // the length of its title.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Places the indicator before any scroll callback, e.g. a pager already on page 2 shows it
        // under the third tab at once.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        // Dips to pixels: 16 at density 2.0 gives 32 px, truncated to an int.
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Scrolls so that the tab's left edge, moved on by the swipe fraction of its width, is at the
     * view's left. Example: a tab at left 200 and 100 px wide with offset 0.5 gives scrollTo(250,
     * 0), which HorizontalScrollView clamps to its scroll range.
     */
    private void scrollToTab(int position, float positionOffset) {
        // Positions outside the tab list, including any call before tabs exist, are ignored.
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        View tab = mTabStrip.getChildAt(position);
        int target = tab.getLeft() + (int) (positionOffset * tab.getWidth());
        scrollTo(target, 0);
    }

    /** The tabs themselves, with the indicator under the current tab and dividers between tabs. */
    private static class TabStrip extends LinearLayout {
        /**
         * Heights in dips, multiplied by mDensity when drawn.
         */
        private static final int INDICATOR_DIPS = 3;
        private static final int BOTTOM_BORDER_DIPS = 1;
        /**
         * Fraction of the strip's height taken by each divider, centred vertically.
         */
        private static final float DIVIDER_HEIGHT = 0.5f;

        /**
         * One paint reused for border, indicator and dividers; its colour is set before each
         * shape.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;
        private TabColorizer mColorizer;
        /**
         * Written only by onPageScrolled; the offset is the fraction of the way towards the tab
         * after mSelectedPosition.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A ViewGroup skips onDraw by default, so without this the indicator and dividers
            // would not be drawn.
            setWillNotDraw(false);
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        /**
         * Stores the state and requests a redraw; onDraw clamps a position past the last tab.
         */
        void onPageScrolled(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            // A fixed colour is used when no colorizer is set.
            return mColorizer != null ? mColorizer.getIndicatorColor(position) : 0xFF33B5E5;
        }

        private int dividerColor(int position) {
            // The fallback is translucent black.
            return mColorizer != null ? mColorizer.getDividerColor(position) : Color.argb(0x20, 0, 0, 0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            mPaint.setColor(Color.argb(0x26, 0, 0, 0));
            canvas.drawRect(0, height - BOTTOM_BORDER_DIPS * mDensity, getWidth(), height, mPaint);
            // With no tabs only the border is drawn.
            if (childCount == 0) {
                return;
            }
            // Clamps a position past the end, e.g. position 5 with 3 tabs draws under tab 2.
            int position = Math.min(mSelectedPosition, childCount - 1);
            View selected = getChildAt(position);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = indicatorColor(position);
            // Interpolates both edges and the colour towards the next tab. Example: edges 0–100
            // and 100–300 at offset 0.25 give left 25 and right 150. On the last tab there is no
            // next one, so the indicator stays put.
            if (mSelectionOffset > 0f && position < childCount - 1) {
                View next = getChildAt(position + 1);
                left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
                // The next tab's colour goes in as color1, so offset 0 keeps the current colour
                // and values near 1 approach the next.
                color = blend(indicatorColor(position + 1), color, mSelectionOffset);
            }
            mPaint.setColor(color);
            canvas.drawRect(left, height - INDICATOR_DIPS * mDensity, right, height, mPaint);

            // Centres a divider half the strip's height: height 96 gives dividerTop 24 and a line
            // from 24 to 72.
            int dividerTop = (int) ((height - DIVIDER_HEIGHT * height) / 2);
            // One dip wide; only the lines below use the stroke width, the filled rectangles above
            // ignore it.
            mPaint.setStrokeWidth(mDensity);
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(dividerColor(i));
                canvas.drawLine(child.getRight(), dividerTop, child.getRight(), height - dividerTop, mPaint);
            }
        }

        /**
         * Mixes each channel linearly towards color1 by ratio and truncates it to an int; alpha is
         * dropped, so the result is opaque. Example: red 200 and 100 at ratio 0.25 gives 0.25·200
         * + 0.75·100 = 125.
         */
        private static int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
