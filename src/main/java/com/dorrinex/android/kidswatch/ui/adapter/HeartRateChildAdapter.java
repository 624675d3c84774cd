/*
 * Lists heart-rate readings for a ListView, each row showing the reading's hour and minute and its
 * bpm followed by the unit string. Rows are recycled through convertView, with a ViewHolder kept
 * in the view's tag. The row layout comes from the resource id passed in, and that layout must
 * contain the heart_rate_time and heart_rate_value views. addAll appends without notifying, while
 * clearAll empties the list and notifies.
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
import com.dorrinex.android.kidswatch.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartRateChildAdapter extends BaseAdapter {

    protected ArrayList<HeartHistoryResponse.HeartRateModel.BaseDate> list = new ArrayList<>();

    protected LayoutInflater inflater;

    protected Context context;
    protected int resource;

    public HeartRateChildAdapter(Context context, int resource) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
    }

    public void addAll(List<HeartHistoryResponse.HeartRateModel.BaseDate> result) {

        // A null result is ignored.
        if (result != null) {
            list.addAll(result);
        }
    }

    public void clearAll() {

        list.clear();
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
        // The position doubles as the row id, so ids do not stay with a reading when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated, and its holder stored in the tag, only when there is no view to
        // recycle; a recycled view already carries its holder.
        if (convertView == null) {

            convertView = inflater.inflate(resource, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.time = (TextView) convertView.findViewById(R.id.heart_rate_time);
            holder.value = (TextView) convertView.findViewById(R.id.heart_rate_value);

            convertView.setTag(holder);

        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        HeartHistoryResponse.HeartRateModel.BaseDate result = list.get(position);

        // A null entry skips binding, so a recycled row keeps the text it showed last.
        if (result != null) {

            viewHolder.time.setText(TimeUtil.getHourMin(result.getGmtCreate()));
            // For example, a bpm of 72 gives "72 " followed by the unit string.
            viewHolder.value.setText(result.getBpm() + " " + context.getResources().getString(R.string.heart_rate_measure_unit));

        }

        return convertView;
    }

    private class ViewHolder {
        TextView time, value;
    }

}
