/*
 * Lists temperature readings, one row per reading, showing its creation time as hours and minutes
 * and its value followed by ℃. addData replaces the whole list and redraws it. onBindViewHolder
 * then formats each reading into the two text views of a TempHistoryHolder.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.TempListModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TempHistoryAdapter.java
 * @function 体温 历史概览TempHistoryAdapter
 */
public class TempHistoryAdapter extends RecyclerView.Adapter<TempHistoryHolder> {
    private List<TempListModel.BaseData> mDate = new ArrayList<TempListModel.BaseData>();
    private Context mContext;


    public TempHistoryAdapter(Context context) {
        super();
        this.mContext = context;

    }

    @Override
    public TempHistoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_temp_history_item, viewGroup, false);
        return new TempHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(TempHistoryHolder holder, int position) {
        TempListModel.BaseData data = mDate.get(position);
        // A new formatter is made per bind; it uses the device's default time zone and drops the
        // date. A reading taken at 14:05 local time shows "14:05" whatever its day.
        SimpleDateFormat format=new SimpleDateFormat("HH:mm");
        // The creation value becomes a Long, which the formatter reads as milliseconds since the
        // epoch.
        String t=format.format(Long.valueOf(data.getGmtCreate()));

        holder.tvRateTime.setText(""+t);
        holder.tvRateValue.setText(data.getVal() + "℃");
        // Size and colour are set on every bind, so they override whatever the item layout
        // declares.
        holder.tvRateTime.setTextSize(14);
        holder.tvRateValue.setTextSize(14);
        holder.tvRateTime.setTextColor(mContext.getResources().getColor(R.color.black));
    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }

    /**
     * The list is cleared first, so null leaves an empty list and a non-null list fully replaces
     * the old rows.
     */
    public void addData(List<TempListModel.BaseData> mdata) {
        mDate.clear();
        if (mdata != null)
            mDate.addAll(mdata);
        notifyDataSetChanged();
    }

}
