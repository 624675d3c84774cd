/*
 * Holds the selection icon and the name text of a server row, both found once when the row is
 * inflated.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

class ChooseServiceHolder extends RecyclerView.ViewHolder {

    ImageView ivIcon;
    TextView tvName;

    public ChooseServiceHolder(View itemView) {
        super(itemView);
        ivIcon = itemView.findViewById(R.id.iv_choose_service_icon);
        tvName = itemView.findViewById(R.id.tv_choose_service_name);
    }
}
