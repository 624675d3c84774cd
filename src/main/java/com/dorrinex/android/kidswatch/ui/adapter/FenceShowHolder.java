/*
 * Holds one fence row's views: the name and address texts, the type icon and the
 * CheckSwitchButton. They are looked up once, so FenceShowAdapter can rebind recycled rows.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;

class FenceShowHolder extends RecyclerView.ViewHolder {
    TextView tvShowName, tvShowContent;
    ImageView ivItemIcon;
    View layItemView;
    CheckSwitchButton switchBtn;

    public FenceShowHolder(View layItemView) {
        super(layItemView);
        // layItemView refers to the same view as the inherited itemView.
        this.layItemView = layItemView;
        this.switchBtn = (CheckSwitchButton) layItemView.findViewById(R.id.iv_fence_show_open_switch);
        this.tvShowName = (TextView) layItemView.findViewById(R.id.tv_fence_show_name);
        this.tvShowContent = (TextView) layItemView.findViewById(R.id.tv_fence_show_content);
        this.ivItemIcon = (ImageView) layItemView.findViewById(R.id.iv_fence_show_item_icon);
    }
}
