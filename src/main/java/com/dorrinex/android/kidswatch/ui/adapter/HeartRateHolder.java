/*
 * Holds the time and value text views of one heart-rate row, looked up once so HeartRateAdapter
 * can rebind recycled rows.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

class HeartRateHolder extends RecyclerView.ViewHolder {

    TextView tvRateTime, tvRateValue;

    public HeartRateHolder(View view) {
        super(view);
        this.tvRateTime = (TextView) view.findViewById(R.id.tv_rate_item_time);
        this.tvRateValue = (TextView) view.findViewById(R.id.tv_rate_item_value);
    }
}
