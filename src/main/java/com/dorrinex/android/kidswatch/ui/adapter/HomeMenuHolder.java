/*
 * Caches the icon and name views of one home menu row so binding avoids repeated view lookups.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

class HomeMenuHolder extends RecyclerView.ViewHolder {
    ImageView ivItemIcon;
    TextView textview;
    View viewItem;


    public HomeMenuHolder(View itemView) {
        super(itemView);
        ivItemIcon = (ImageView) itemView.findViewById(R.id.iv_home_menu_item_icon);
        textview = (TextView) itemView.findViewById(R.id.tv_home_menu_item_name);
        // The whole row, which HomeMenuAdapter uses as the tap target and enables or disables.
        viewItem = itemView;
    }
}
