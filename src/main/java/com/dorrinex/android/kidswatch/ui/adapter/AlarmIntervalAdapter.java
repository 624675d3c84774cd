/*
 * Shows a fixed list of interval choices in minutes and highlights the selected row. A click
 * reports both the minute count and the label shown. Its own list feeds the base count through
 * addData and also supplies the row values at bind time.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.View;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;

/**
 * 设置闹钟页面
 */
public class AlarmIntervalAdapter extends AlarmAdapter {

    /**
     * Holds the values as strings, so setDefalutSelect compares them by their text.
     */
    private ArrayList<String> mDate = new ArrayList<>();

    private Context mContext;

    private OnClickItemListener mOnClickItemListener;

    public AlarmIntervalAdapter(Context context) {
        super(context);
        mContext = context;
        initDate();
    }

    private void initDate() {
        mDate.add("5");
        mDate.add("10");
        addData(mDate);
    }

    @Override
    public void onBindHolderView(AlarmHolder holder, int position) {
        // parseInt throws on a non-number, so every entry must be a digit string.
        int time = Integer.parseInt(mDate.get(position));
        if (position == select) {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.alarm_choose_yellow));
            holder.ivChoose.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            holder.ivChoose.setVisibility(View.INVISIBLE);
        }
        // 30 and 60 get fixed labels; any other value shows the number with a minutes suffix, so 5
        // shows as 5 followed by the suffix.
        if (time == 30) {
            holder.textView.setText("半小时");
        } else if (time == 60) {
            holder.textView.setText("一小时");
        } else {
            holder.textView.setText(time + "分钟");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the highlight, redraws all rows, then reports the click; a listener must
                // be set before any row is clicked.
                select = position;
                AlarmIntervalAdapter.this.notifyDataSetChanged();
                mOnClickItemListener.click(time, holder.textView.getText().toString());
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

    /**
     * Compares against the text form, so 10 matches "10" and selects index 1. With no match,
     * select keeps its old value. The list is not redrawn.
     */
    public void setDefalutSelect(int Minute) {
        for (int i = 0; i < mDate.size(); i++) {
            if (mDate.get(i).equals("" + Minute)) select = i;
        }
    }

    public interface OnClickItemListener {
        void click(int Minute, String time);
    }
}
