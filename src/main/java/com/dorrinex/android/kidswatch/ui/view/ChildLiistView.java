/*
 * ListView that asks for as much height as its rows need, so that all rows show when it sits
 * inside a ScrollView.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 修改适配ScrollView嵌套ListView只能显示一行
 */

public class ChildLiistView extends ListView {

    public ChildLiistView(Context context) {
        super(context);
    }

    public ChildLiistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChildLiistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
//        适配ScrollView嵌套ListView只能显示一行
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The height is replaced by an AT_MOST spec with a very large limit, so the list measures
        // every row. MeasureSpec keeps its mode in the top two bits, so the size is
        // Integer.MAX_VALUE shifted right by two to fit the remaining 30 bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
