/*
 * Shows heart-rate readings in a RecyclerView, one row per WatchHeartRate. Each row holds the
 * reading's creation time, formatted by TimeUtil.getSimpleDString, and its bpm value. addData
 * replaces the whole list and redraws it, so each call shows only the latest batch.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.WatchHeartRate;
import com.dorrinex.android.kidswatch.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartRateAdapter extends RecyclerView.Adapter<HeartRateHolder> {


    private Context mContext;
    private List<WatchHeartRate> mDate = new ArrayList<>();

    public HeartRateAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public HeartRateHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_heart_rate_item, parent, false);
        return new HeartRateHolder(v);
    }

    @Override
    public void onBindViewHolder(HeartRateHolder holder, int position) {

        WatchHeartRate watchHeartRate = mDate.get(position);

        String simpleDString = TimeUtil.getSimpleDString(watchHeartRate.getGmtCreate());
        // The empty-string prefix turns each value into a String, so the CharSequence overload of
        // setText is used rather than the one that takes a resource id.
        holder.tvRateTime.setText("" + simpleDString);
        holder.tvRateValue.setText("" + watchHeartRate.getBpm());
    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }


    /**
     * The old rows are cleared first, so a null list throws from addAll after the data is already
     * gone.
     */
    public void addData(List<WatchHeartRate> date) {
        mDate.clear();
        mDate.addAll(date);
        this.notifyDataSetChanged();
    }

}
