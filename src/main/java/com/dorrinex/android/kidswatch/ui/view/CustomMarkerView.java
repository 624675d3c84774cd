/*
 * Map marker view that inflates its layout into itself and shows one of two background images
 * depending on online state.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dorrinex.android.kidswatch.R;

/**
 * @desc 定位点的自定义View
 */
public class CustomMarkerView extends RelativeLayout {

    private String TAG = getClass().getSimpleName();
    private ImageView backgroundView;

    public CustomMarkerView(Context context) {
        super(context);
        init(context);
    }

    public CustomMarkerView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomMarkerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout directly, so marker_background is
        // found inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_marker_layout, this);
        this.backgroundView = view.findViewById(R.id.marker_background);

    }


    /**
     * Returns this, so the call can be chained when building the marker.
     */
    public CustomMarkerView setOnline(boolean isOnline) {
        if (isOnline) {
            backgroundView.setImageResource(R.drawable.gps_info_2);
        } else {
            backgroundView.setImageResource(R.drawable.gps_info_1);
        }
        return this;
    }


}
