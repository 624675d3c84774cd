/*
 * Lists fixed temperature thresholds from 36.0 to 41.0 and preselects the one equal to the given
 * value. It highlights the chosen row and reports a click with that row's value text.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.View;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;

/**
 * 设置闹钟页面
 */
public class AlarmLineAdapter extends AlarmAdapter {

    private ArrayList<String> mDate = new ArrayList<>();

    private Context mContext;

    private OnClickItemListener mOnClickItemListener;

    public AlarmLineAdapter(Context context, double baby_t) {
        super(context);
        mContext = context;
        initDate(baby_t);
    }

    /**
     * "" + baby_t gives the double's text, so 37.0 matches "37.0" and selects index 1, while 37.5
     * matches nothing and select stays 0.
     */
    private void initDate(double baby_t) {
        mDate.add("36.0");
        mDate.add("37.0");
        mDate.add("38.0");
        mDate.add("39.0");
        mDate.add("40.0");
        mDate.add("41.0");
        // addData runs first, so the base count is already six before select is set.
        addData(mDate);
        for (int i = 0; i < mDate.size(); i++) {
            if (mDate.get(i).equals("" + baby_t)) {
                select = i;
                return;
            }
        }
    }

    @Override
    public void onBindHolderView(AlarmHolder holder, int position) {
        String temp = mDate.get(position);
        if (position == select) {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.alarm_choose_yellow));
            holder.ivChoose.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            holder.ivChoose.setVisibility(View.INVISIBLE);
        }
        // The shown text adds a degree sign; the listener gets the raw value without it.
        holder.textView.setText(temp + "℃");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called directly, so it must be set before any click.
                select = position;
                AlarmLineAdapter.this.notifyDataSetChanged();
                mOnClickItemListener.click(temp);
            }
        });
        // The last row hides its divider.
        if (position == mDate.size() - 1) {
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }


    public interface OnClickItemListener {
        void click(String temp);
    }
}
