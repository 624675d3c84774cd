/*
 * Caches the two text views of a temperature history row; the first gets the time and the second
 * the value.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

class TempHistoryHolder extends RecyclerView.ViewHolder {
    TextView tvRateTime;
    TextView tvRateValue;

    /**
     * Looked up once per inflated row and reused on every later bind of that row.
     */
    public TempHistoryHolder(View itemView) {
        super(itemView);
        tvRateTime = (TextView) itemView.findViewById(R.id.tv_temp_history_item_time);
        tvRateValue = (TextView) itemView.findViewById(R.id.tv_temp_history__item_value);
    }


}
