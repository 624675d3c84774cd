/*
 * Draws each string item of a scroll picker at a size and colour set by how far it currently is
 * from the centre slot. The base class calls drawItem for each visible item with its slot offset
 * and the current drag distance; this class turns those into a text size between 14 and 20 scaled
 * pixels and a black or grey colour.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.List;

/**
 * A ScrollPickerView of strings: the centre item is larger and dark, the others grow smaller and
 * lighter with their distance from the centre.
 */
public class StringScrollPicker extends ScrollPickerView<String> {

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes in pixels from scaled density, so they follow the user's font-size setting.
     */
    private final float mMinTextSize;
    private final float mMaxTextSize;
    private final int mSelectedColor = Color.BLACK;
    private final int mNormalColor = Color.GRAY;

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mMinTextSize = 14 * scaledDensity;
        mMaxTextSize = 20 * scaledDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawItem(Canvas canvas, List<String> data, int position, int relative,
                            float moveLength, float top) {
        int itemHeight = getItemHeight();
        // distance of the item's centre from the picker's centre item, in items
        float distance = Math.abs(relative + moveLength / itemHeight);
        // Size shrinks linearly to the minimum one item away and stays there: distance 0 gives 20
        // sp, 0.5 gives 17 sp, 1 or more gives 14 sp.
        float fraction = Math.max(0f, 1f - distance);
        mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * fraction);
        // The colour switches to black as an item comes within half an item of the centre.
        mPaint.setColor(distance < 0.5f ? mSelectedColor : mNormalColor);
        // Puts the glyphs' vertical middle at the slot's centre; ascent is negative and descent
        // positive.
        float baseline = top + itemHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
        // Centred horizontally by the CENTER alignment set in the constructor.
        canvas.drawText(data.get(position), getWidth() / 2f, baseline, mPaint);
    }
}
