/*
 * Shows a list of contacts, each as a round avatar above or beside a nickname, in a RecyclerView.
 * onCreateViewHolder inflates the item layout into a TeamHeadHolder, and onBindViewHolder fills it
 * from the contact at that position. The avatar is loaded by Picasso, with the same contact icon
 * used while loading and on error. addData is the only way the backing list changes.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.database.Contacts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TeamHeadAdapter.java
 * @function 建群 群头像适配器 TeamHeadAdapter
 */
public class TeamHeadAdapter extends RecyclerView.Adapter<TeamHeadHolder> {
    /**
     * Grows by appending; it is never replaced, so earlier items stay until addData(null) clears
     * them.
     */
    private List<Contacts> mDate = new ArrayList<Contacts>();
    private Context mContext;

    public TeamHeadAdapter(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public TeamHeadHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_team_head_item, viewGroup, false);
        return new TeamHeadHolder(view);
    }

    @Override
    public void onBindViewHolder(TeamHeadHolder holder, int position) {
        Contacts contact = mDate.get(position);
        Picasso.with(mContext).load(contact.getAppAvatar())
                .placeholder(R.drawable.contact_detail_icon) //设置占位图
                .error(R.drawable.contact_detail_icon) //设置错误图片
                .into(holder.circleViewHead);
        // A null or empty nickname is set as "", so a recycled row never keeps the previous
        // contact's name.
        holder.tvPeopleName.setText(TextUtils.isEmpty(contact.getAppNickName()) ? "" : contact.getAppNickName());
    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }

    /**
     * Null clears everything; otherwise the items are added to the existing ones, so calls with 3
     * and then 2 contacts give 5 rows. notifyDataSetChanged redraws every row in both cases.
     */
    public void addData(List<Contacts> mdata) {
        if (mdata == null)
            mDate.clear();
        else
            mDate.addAll(mdata);
        notifyDataSetChanged();
    }

}
