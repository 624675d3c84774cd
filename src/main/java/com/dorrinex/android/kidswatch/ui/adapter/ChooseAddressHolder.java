/*
 * Keeps the single address text view of a result row, found once when the row is inflated.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

class ChooseAddressHolder extends RecyclerView.ViewHolder {

    TextView tvChooseAddress;

    public ChooseAddressHolder(View itemView) {
        super(itemView);
        this.tvChooseAddress = itemView.findViewById(R.id.tv_choose_address_item);
    }
}
