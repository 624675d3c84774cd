/*
 * Draws title/value rows from the list given to ArrayAdapter, keeping a holder on each row view so
 * the two text views are looked up only once per row.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;

/**
 * A settings list of title/value rows (LocateTimeActivity: start, end, frequency, accuracy).
 * The caller changes an item's value and sets the adapter again to show it.
 */
public class SettingsItemAdapter extends ArrayAdapter<SettingsItemAdapter.SettingsItemInfo> {

    /**
     * Plain mutable row data, read again on each bind.
     */
    public static class SettingsItemInfo {
        public String title;
        public String value;
    }

    /**
     * Layout inflated for new rows; it must contain the two text views looked up by id below.
     */
    private final int layoutResourceId;

    public SettingsItemAdapter(Context context, int layoutResourceId, ArrayList<SettingsItemInfo> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;
        // A new row is inflated and its holder stored as the tag; recycled rows reuse that holder.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.title = (TextView) row.findViewById(R.id.tv_local_setting_item_title);
            holder.value = (TextView) row.findViewById(R.id.tv_local_setting_item_value);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        SettingsItemInfo info = getItem(position);
        // Both fields are set on every bind, so a recycled row shows the current item.
        holder.title.setText(info.title);
        holder.value.setText(info.value);
        return row;
    }

    static class RecordHolder {
        TextView title;
        TextView value;
    }
}
