/*
 * Abstract list adapter for alarm choice rows. It inflates one row layout per item, tracks the
 * item count and the selected index, and leaves filling each row to subclasses through
 * onBindHolderView.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;

/**
 * 设置闹钟页面
 */
public abstract class AlarmAdapter extends RecyclerView.Adapter<AlarmHolder> {

    /**
     * Only its size is read here; subclasses keep their own lists for the row values.
     */
    private ArrayList<String> mDate = new ArrayList<>();

    private Context mContext;

    /**
     * Index of the highlighted row, 0 by default; subclasses change it on click and when applying
     * a default.
     */
    public int select = 0;

    public AlarmAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public AlarmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_alarm_choose_item, parent, false);
        AlarmHolder holder = new AlarmHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AlarmHolder holder, int position) {

        onBindHolderView(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }

    /**
     * Appends rather than replaces, then redraws every row.
     */
    public void addData(ArrayList<String> data) {
        mDate.addAll(data);
        notifyDataSetChanged();
    }

    public abstract void onBindHolderView(AlarmHolder holder, int position);
}
