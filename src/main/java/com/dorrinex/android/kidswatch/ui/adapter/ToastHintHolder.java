/*
 * Keeps the item view as a TextView, because ToastHintAdapter builds each item as a bare TextView.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class ToastHintHolder extends RecyclerView.ViewHolder {
    TextView textview;

    public ToastHintHolder(View itemView) {
        super(itemView);
        textview = (TextView) itemView;


    }


}
