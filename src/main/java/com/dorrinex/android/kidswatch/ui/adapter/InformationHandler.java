/*
 * Holds the views that every timeline row shares: time, top line, type icon and event title, each
 * looked up once per inflated row; header rows extend it with their date view.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

class InformationHandler extends RecyclerView.ViewHolder {

    TextView tvItemTime;
    View viewLineTop;
    ImageView ivTypeIcon;
    TextView tvEvent;


    public InformationHandler(View itemView) {
        super(itemView);
        tvItemTime = (TextView) itemView.findViewById(R.id.child_item_time);
        viewLineTop = itemView.findViewById(R.id.type_line_top);
        ivTypeIcon = (ImageView) itemView.findViewById(R.id.type_icon);
        tvEvent = (TextView) itemView.findViewById(R.id.tv_event);
    }

}
