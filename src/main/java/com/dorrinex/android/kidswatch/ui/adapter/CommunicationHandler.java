/*
 * Row holder for the communication timeline: it looks up the time text, the top and bottom
 * connector lines, the type icon and the event and detail texts once. CommunicationAdapter can
 * then bind a recycled row without repeated findViewById calls, and GroupComHandler extends it for
 * header rows.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

class CommunicationHandler extends RecyclerView.ViewHolder {

    TextView tvItemTime;
    View viewLineTop, viewLineBottom, layoutNodeLine;
    ImageView ivTypeIcon;
    TextView tvEvent, tvEventDetail;

    public CommunicationHandler(View view) {
        super(view);
        this.tvItemTime = (TextView) view.findViewById(R.id.child_item_time);
        this.viewLineTop = view.findViewById(R.id.type_line_top);
        this.ivTypeIcon = (ImageView) view.findViewById(R.id.type_icon);
        this.tvEvent = (TextView) view.findViewById(R.id.tv_event);
        this.tvEventDetail = (TextView) view.findViewById(R.id.tv_event_detail);
        this.viewLineBottom = view.findViewById(R.id.type_line_bottom);
        this.layoutNodeLine = view.findViewById(R.id.linearLayout_node_line);
    }
}
