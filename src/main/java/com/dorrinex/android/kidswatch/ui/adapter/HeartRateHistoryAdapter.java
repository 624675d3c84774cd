/*
 * Holds per-day heart-rate models in the list passed to the constructor and draws each as a date
 * over a nested list of that day's readings. addData walks a page in order and compares each day
 * with the current last entry. A day whose date matches it, whether it ends the previous page or
 * repeats within the page, is folded into that entry. Each row view builds its child adapter once
 * and refills it on every bind.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.HeartHistoryResponse;
import com.dorrinex.android.kidswatch.ui.view.ChildLiistView;

import java.util.ArrayList;
import java.util.List;

/**
 * The heart-rate history of HeartRateHistoryActivity: one row per day, the date over that day's
 * readings (a ChildLiistView with a HeartRateChildAdapter). A page that continues the last day is
 * merged into it.
 */
public class HeartRateHistoryAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; addCleanData and addData change it in place.
     */
    protected ArrayList<HeartHistoryResponse.HeartRateModel> list;

    protected LayoutInflater inflater;

    protected Context context;
    protected int resource;

    public HeartRateHistoryAdapter(Context context, int resource, ArrayList<HeartHistoryResponse.HeartRateModel> list) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        this.list = list;
    }

    /**
     * Pull down: the first page replaces everything.
     */
    public void addCleanData(List<HeartHistoryResponse.HeartRateModel> result) {

        // Clearing first leaves addData no last day to join, so the new page's first day always
        // starts a new row.
        list.clear();
        addData(result);
    }

    /**
     * Pull up: the next page is appended; readings of the last shown day join that day.
     */
    public void addData(List<HeartHistoryResponse.HeartRateModel> result) {

        if (result != null) {
            for (HeartHistoryResponse.HeartRateModel day : result) {
                // Read again for each incoming day, so days added earlier in this loop can be
                // merged into too.
                HeartHistoryResponse.HeartRateModel last = list.isEmpty() ? null : list.get(list.size() - 1);
                // Days with a null date never merge. Example: the last row is day D with 3
                // readings and the page starts with D holding 2, so D now has 5 and the page's own
                // D model is dropped.
                if (last != null && last.getDate() != null && last.getDate().equals(day.getDate())) {
                    // A null reading list on the kept day is replaced by an empty one before
                    // appending.
                    if (last.getHeartRateList() == null) {
                        last.setHeartRateList(new ArrayList<HeartHistoryResponse.HeartRateModel.BaseDate>());
                    }
                    if (day.getHeartRateList() != null) {
                        last.getHeartRateList().addAll(day.getHeartRateList());
                    }
                } else {
                    list.add(day);
                }
            }
        }
        // Runs even for a null page, so the view refreshes after addCleanData(null) empties the
        // list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(resource, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.date = (TextView) convertView.findViewById(R.id.tv_heart_rate_history_date);
            holder.childList = (ChildLiistView) convertView.findViewById(R.id.lv_heart_rate_history_child);
            // One child adapter per row view, kept in the holder and reused when the row is
            // recycled.
            holder.childAdapter = new HeartRateChildAdapter(context, R.layout.heart_rate_history_child_item);
            holder.childList.setAdapter(holder.childAdapter);

            convertView.setTag(holder);

        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        HeartHistoryResponse.HeartRateModel result = list.get(position);

        viewHolder.date.setText(result.getDate());
        // Cleared before adding, so a recycled row does not keep the previous day's readings.
        viewHolder.childAdapter.clearAll();
        viewHolder.childAdapter.addAll(result.getHeartRateList());
        viewHolder.childAdapter.notifyDataSetChanged();

        return convertView;
    }

    private class ViewHolder {
        TextView date;
        ChildLiistView childList;
        HeartRateChildAdapter childAdapter;
    }

}
