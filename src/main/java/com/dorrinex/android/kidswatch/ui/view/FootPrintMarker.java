/*
 * Shows a map marker built from an inflated layout that holds a background image and a number
 * label, with chainable setters that each return the same view. setOnline and setIsMe both replace
 * the background image, so whichever is called last decides it.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

public class FootPrintMarker extends RelativeLayout {

    ImageView bgView;
    TextView numberView;

    public FootPrintMarker(Context context) {
        super(context);
        init(context);
    }

    public FootPrintMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FootPrintMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children directly to the marker,
        // so both lookups below search the marker's own tree.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.foot_print_marker_layout, this);
        numberView = (TextView) layoutView.findViewById(R.id.foot_print_number);
        bgView = (ImageView) layoutView.findViewById(R.id.foot_print_background);
    }

    public FootPrintMarker setOnline(boolean isOnline) {
        bgView.setImageResource(isOnline ? R.drawable.gps_info_2 : R.drawable.gps_info_3);
        return this;
    }

    public FootPrintMarker setNumber(int number) {
        numberView.setText(Integer.toString(number));
        return this;
    }

    /**
     * The own marker hides its number with GONE, so the number takes no space; every other marker
     * shows it.
     */
    public FootPrintMarker setIsMe(boolean isMe) {
        bgView.setImageResource(isMe ? R.drawable.ic_fence_me_point : R.drawable.ic_fence_point);
        numberView.setVisibility(isMe ? View.GONE : View.VISIBLE);
        return this;
    }
}
