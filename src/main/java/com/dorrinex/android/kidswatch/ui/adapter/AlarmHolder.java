/*
 * Caches the three views of an alarm choice row: label, check icon and bottom divider. They are
 * looked up once when the row is inflated, so binding can set them directly.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

class AlarmHolder extends RecyclerView.ViewHolder {

    public TextView textView;
    public ImageView ivChoose;
    public View viewLine;

    public AlarmHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv_alarm_choose_item);
        ivChoose = itemView.findViewById(R.id.iv_alarm_choose_item);
        viewLine = itemView.findViewById(R.id.view_alarm_choose_item_line);
    }
}
