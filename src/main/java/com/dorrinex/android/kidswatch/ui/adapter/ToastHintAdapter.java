/*
 * Shows a list of hint strings, each as a plain TextView built in code rather than inflated from a
 * layout. The text views get fixed size, colour and line spacing, and full-width layout params.
 * The adapter reads straight from the list it was given.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.utils.SystemUtils;

import java.util.ArrayList;

public class ToastHintAdapter extends RecyclerView.Adapter<ToastHintHolder> {
    private final Context mContext;
    /**
     * The empty initial list is replaced by the constructor argument, so the adapter shares the
     * caller's list object instead of a copy.
     */
    private ArrayList<String> mData = new ArrayList<>();

    public ToastHintAdapter(Context context, ArrayList<String> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ToastHintHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(12f);
        textView.setTextColor(0xff333333);
        // Adds 2 dp, converted to pixels, between lines; the multiplier 1 keeps the normal line
        // height.
        textView.setLineSpacing(SystemUtils.dip2px(2f), 1f);
        // MATCH_PARENT width makes long hints wrap at the list's width instead of growing
        // sideways.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        return new ToastHintHolder(textView);
    }

    @Override
    public void onBindViewHolder(ToastHintHolder holder, int position) {
        holder.textview.setText(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
