/*
 * Shows a watch's communication records as a timeline in a RecyclerView, with a date header at the
 * start of each run of same-day entries. Callers load records through addAllData, which filters
 * and normalizes the list before storing it, or append more through addData. getItemViewType
 * compares each record's day with the day of the record before it to choose a header row or a
 * plain row. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the
 * time, phone, icon and detail text. Only neighbouring records are compared, so records must
 * arrive ordered by day for each day to get a single header.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.getWatchCommuRecordResponse;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunicationAdapter extends RecyclerView.Adapter<CommunicationHandler> {

    private Context mContext;
    private ArrayList<getWatchCommuRecordResponse.DataBean> mData = new ArrayList<>();
    /**
     * View type codes: getItemViewType returns one of these, and onCreateViewHolder treats any
     * value other than GROUP_TYPE as a plain row.
     */
    private int GROUP_TYPE = 0;
    private int INFORMATION_TYPE = 1;

    public CommunicationAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public CommunicationHandler onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.timeline_group_item, parent, false);

            return new GroupComHandler(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.timeline_child_item, parent, false);
            return new CommunicationHandler(view);
        }
    }

    @Override
    public void onBindViewHolder(CommunicationHandler holder, int position) {
        getWatchCommuRecordResponse.DataBean pointTemp = mData.get(position);

        if (holder instanceof GroupComHandler) {
            // The first row's header is formatted with getMDStringOrToday, while every later
            // header uses getMDString.
            if (position == 0) {
                ((GroupComHandler) holder).tvGroupDateName.setText(TimeUtil.getMDStringOrToday(pointTemp.getOpTime()));

            } else {
                ((GroupComHandler) holder).tvGroupDateName.setText(TimeUtil.getMDString(pointTemp.getOpTime()));
            }
        }

        holder.tvItemTime.setText(TimeUtil.getHourMin(pointTemp.getOpTime()));
        // The connector line above the first row is made invisible but keeps its space, so the
        // timeline starts at the first node.
        if (position == 0) {
            holder.viewLineTop.setVisibility(View.INVISIBLE);
        } else {
            holder.viewLineTop.setVisibility(View.VISIBLE);
        }
        holder.tvEvent.setText(pointTemp.getMobile());

        holder.ivTypeIcon.setImageResource(getTypeIconResourceId(pointTemp.getCommuType()));
        holder.tvEventDetail.setVisibility(View.VISIBLE);

        // Type 4 records show their summary as the detail text, and all other types show the name;
        // addAllData has already replaced null values of both with empty strings.
        if (pointTemp.getCommuType() == 4) {
            holder.tvEventDetail.setText(pointTemp.getSummary());
        } else {
            holder.tvEventDetail.setText(pointTemp.getName());
        }

        // The bottom line is 1dp wide with zero height and weight 2, so its length comes from the
        // weight inside the row's LinearLayout; it sits 4dp below the node.
        LinearLayout.LayoutParams lineBottomLayoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(1), 0, 2);
        lineBottomLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        lineBottomLayoutParams.topMargin = SystemUtils.dip2px(4);
        holder.viewLineBottom.setLayoutParams(lineBottomLayoutParams);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    @Override
    public int getItemViewType(int position) {

        // Row 0 is always a header, and each later row becomes a header only when its
        // getYMDStringDot day differs from the previous row's. For example, if rows 3 and 4 fall
        // on the same day, row 4 is INFORMATION_TYPE; if row 4 falls on the next day, it is
        // GROUP_TYPE.
        if (position == 0) {
            return GROUP_TYPE;
        }

        long currPointTime = mData.get(position).getOpTime();
        long previousPointTime = mData.get(position - 1).getOpTime();

        if (TimeUtil.getYMDStringDot(previousPointTime).equals(TimeUtil.getYMDStringDot(currPointTime))) {
            return INFORMATION_TYPE;
        } else {
            return GROUP_TYPE;
        }
    }

    /**
     * The drawables are indexed by record type minus one.
     */
    private static final int[] typeArrayIcon =
            {
                    R.drawable.call_out, R.drawable.call_in,
                    R.drawable.call_reject, R.drawable.call_sms
            };

    /**
     * Types 1 to 4 map to index type - 1, so type 3 gives call_reject. Any other value, such as 0
     * or 5, falls back to call_out.
     */
    public int getTypeIconResourceId(int type) {
        return ((type == 1 || type == 2 || type == 3 || type == 4) ? (typeArrayIcon[type - 1]) : typeArrayIcon[0]);
    }

    public void addAllData(List<getWatchCommuRecordResponse.DataBean> historyList) {

        // A null list returns before the clear, so the rows already loaded stay.
        if (historyList == null) {
            return;
        }
        mData.clear();

        // The filter removes elements from the caller's own list, not from a copy.
        removeStrangeData(historyList);
        for (getWatchCommuRecordResponse.DataBean item1 : historyList) {
            Log.d("CommunicationAdapter", "zhmch, addAllData, item.getSummary() = " + item1.getSummary());
            Log.d("CommunicationAdapter", "zhmch, addAllData, item.getName() = " + item1.getName());
            if (item1.getSummary() == null) {
                item1.setSummary("");
            }
            if(item1.getName() == null) {
                item1.setName("");
            }
        }

        mData.addAll(historyList);
    }

    public void cleanAll() {
        mData.clear();
    }

    /**
     * Records are appended without the filter or the null replacement, so records added this way
     * keep any null summary or name.
     */
    public void addData(List<getWatchCommuRecordResponse.DataBean> historyList) {
        Log.d("CommunicationAdapter", ", zhmchFFFFF, addData");
        if (historyList == null) {
            return;
        }

        mData.addAll(historyList);
    }

    /**
     * 提供一个方法，用于去除 名字Name为空并且类型是CommuType == 1的数据。
     */
    public void removeStrangeData(List<getWatchCommuRecordResponse.DataBean> presLists) {
        Log.d("CommunicationAdapter", ", zhmchFFFFF, removeStrangeData");
        if (presLists == null) {
            return;
        }
        // After a removal, the next element shifts into index i, so i is stepped back to check it.
        // For [A, B] with both nameless and of type 1, removing A at 0 moves B to 0; i becomes -1
        // and then 0, so B is removed too.
        for (int i = 0; i < presLists.size(); i++) {
            Log.d("CommunicationAdapter", ", zhmchFFFFF, removeStrangeData, Type = " + presLists.get(i).getCommuType() + ", name = " + presLists.get(i).getName());
            if ((presLists.get(i).getName() == null || "".equals(presLists.get(i).getName())) && (presLists.get(i).getCommuType() == 1)) {
                presLists.remove(i);
                i--;
            }
        }
    }



}
