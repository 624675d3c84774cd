/*
 * Caches the nickname text view and the round avatar view from one team-head item, so that
 * TeamHeadAdapter can bind each row without looking the views up again.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.imageview.CircleImageView;
import com.dorrinex.android.kidswatch.R;

class TeamHeadHolder extends RecyclerView.ViewHolder {
    TextView tvPeopleName;
    CircleImageView circleViewHead;

    public TeamHeadHolder(View itemView) {
        super(itemView);
        tvPeopleName = itemView.findViewById(R.id.tv_team_head_item);
        circleViewHead = itemView.findViewById(R.id.circle_view_team_head);
    }


}
