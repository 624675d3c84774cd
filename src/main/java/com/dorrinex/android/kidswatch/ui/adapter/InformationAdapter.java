/*
 * Shows notifications as a timeline grouped by day. getItemViewType compares each item's date with
 * the previous item's. A change of day makes the row a GroupHandler, which adds a date header to
 * the fields every row shares. Items are never sorted here, so days group correctly only when the
 * data arrives already ordered by time.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.getNotificationsResponse;
import com.dorrinex.android.kidswatch.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class InformationAdapter extends RecyclerView.Adapter<InformationHandler> {

    private Context mContext;
    private ArrayList<getNotificationsResponse.DataBean> mData = new ArrayList<>();
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private int GROUP_TYPE = 0;
    private int INFORMATION_TYPE = 1;
    // icon per notification type, indexed by notify_type
    private static final int[] typeArrayIcon = {


            R.drawable.ic_message_normal,
            R.drawable.ic_message_notify,
            R.drawable.ic_message_sos,
            R.drawable.ic_message_sos,
            R.drawable.ic_message_batt,
            R.drawable.ic_message_temp,
            R.drawable.ic_message_fence,

    };


    public InformationAdapter(Context context) {
        mContext = context;
    }

    @Override
    public InformationHandler onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.timeline_group_item, parent, false);
            return new GroupHandler(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.timeline_child_item, parent, false);
            return new InformationHandler(view);
        }
    }

    @Override
    public void onBindViewHolder(InformationHandler holder, int position) {
        getNotificationsResponse.DataBean data = mData.get(position);
        // Header holders are a subtype of InformationHandler, so after their date is set they
        // continue into the shared binding below. The first header uses getMDStringOrToday, and
        // later headers use getMDString.
        if (holder instanceof GroupHandler) {
            if (position == 0) {
                ((GroupHandler) holder).tvGroupDateName.setText(TimeUtil.getMDStringOrToday(data.getGmt_update()));
            } else {
                ((GroupHandler) holder).tvGroupDateName.setText(TimeUtil.getMDString(data.getGmt_update()));
            }

        }

        holder.tvItemTime.setText(TimeUtil.getHourMin(data.getGmt_update()));
        // The top connector line is hidden on the first row so the timeline starts at the first
        // item.
        if (position == 0) {
            holder.viewLineTop.setVisibility(View.INVISIBLE);
        } else {
            holder.viewLineTop.setVisibility(View.VISIBLE);
        }
        holder.tvEvent.setText(data.getTitle());
        holder.ivTypeIcon.setImageResource(getTypeIconResourceId(data.getNotify_type()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: items dated the 5th, the 5th and the 4th give GROUP, INFORMATION, GROUP. Dates
        // are compared as getYMDStringDot strings, so different times on the same date match.
        if (position == 0) {//第0个是组头部
            return GROUP_TYPE;
        } else {
            long last = mData.get(position - 1).getGmt_update();
            long current = mData.get(position).getGmt_update();
            if (TimeUtil.getYMDStringDot(last).equals(TimeUtil.getYMDStringDot(current))) {
                return INFORMATION_TYPE;
            }
        }
        return GROUP_TYPE;
    }

    /**
     * notify_type indexes typeArrayIcon directly, so it must be 0 to 6; 2 and 3 share
     * ic_message_sos, and any other value throws ArrayIndexOutOfBoundsException.
     */
    public int getTypeIconResourceId(int type) {
        return typeArrayIcon[type];
    }


    /**
     * Replaces the list. A null list is ignored and keeps the current items, while an empty list
     * clears them.
     */
    public void addAllData(List<getNotificationsResponse.DataBean> data) {
        if (data == null) {
            return;
        }
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends to the list; the first new item gets a header only if its date differs from that of
     * the last existing item.
     */
    public void addData(List<getNotificationsResponse.DataBean> data) {
        if (data == null) {
            return;
        }
        mData.addAll(data);
        notifyDataSetChanged();
    }

}
