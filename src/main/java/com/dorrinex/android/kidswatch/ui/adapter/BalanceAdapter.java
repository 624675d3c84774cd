/*
 * Lists balance records with a row layout supplied by the caller. Each row shows the record's
 * summary, and the holder is kept in the row's tag so reused rows skip view lookups.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.database.Balance;

import java.text.SimpleDateFormat;
import java.util.List;

public class BalanceAdapter extends ArrayAdapter<Balance> {
    /**
     * The same list the superclass counts, read here by position.
     */
    private List<Balance> balances;
    private Activity activity;
    private int resource;

    public BalanceAdapter(Activity activity, int resource, List<Balance> balances) {
        super(activity, resource, balances);
        this.activity = activity;
        this.balances = balances;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取信息
        MessageViewHolder holder = new MessageViewHolder();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A new row gets its views looked up into the fresh holder; a reused row swaps in the
        // holder from its tag instead.
        if (convertView == null) {
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            convertView = inflater.inflate(resource, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.textView = (TextView) convertView.findViewById(R.id.sms_text_view);
            holder.tvtime = (TextView) convertView.findViewById(R.id.cost_timestamp);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        holder.textView.setText(balances.get(position).getSummary());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Only the summary is written to the row; the time and image views are found but not set
        // here.
        String time = balances.get(position).getOpTime();
        if (time != null && time.length() > 0) {
        }
        // Set on every call, so new rows carry their holder for later reuse.
        convertView.setTag(holder);
        return convertView;
    }

    class MessageViewHolder {
        ImageView imageView;
        TextView textView;
        TextView tvtime;
    }
}
