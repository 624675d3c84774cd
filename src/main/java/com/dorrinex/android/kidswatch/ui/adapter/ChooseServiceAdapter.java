/*
 * Lists fixed server environment choices and marks one with an icon. A click saves the clicked
 * index to preferences, applies it through SystemUtils.setService and notifies the caller's
 * listener. The index is what gets stored, so the list order must match what setService expects
 * for each index.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;

/**
 * 设置服务器地址
 */
public class ChooseServiceAdapter extends RecyclerView.Adapter<ChooseServiceHolder> {

    private ArrayList<String> mData = new ArrayList<>();  //可选的服务
    /**
     * Set only by setSelectPosition; a click does not move the icon.
     */
    private int selectPosition = 0;  //当前选择的服务

    private View.OnClickListener mClickListener;

    private Context mContext;

    public ChooseServiceAdapter(Context context) {
        // Each entry pairs a label with its host; the position is saved on click, not the text.
        mContext = context;
        mData.add("正式环境 app.watchhost.example");
        mData.add("测试环境 203.0.113.10");
        mData.add("阿里云环境 203.0.113.20");
        mData.add("李华电脑环境 192.168.1.88");
        mData.add("产量环境 203.0.113.30");
    }

    @Override
    public ChooseServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_service_item, parent, false);
        ChooseServiceHolder holder = new ChooseServiceHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChooseServiceHolder holder, int position) {
        holder.tvName.setText(mData.get(position));
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the index before applying it, then calls the listener, which must already
                // be set.
                SharedPreferenceUtil.setServiceLocationPosition(mContext, position);
                SystemUtils.setService(position);
                mClickListener.onClick(v);
            }
        });
        // Only the selected index shows its icon.
        if (position == selectPosition) {
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Does not redraw; call it before the list is shown or notify the adapter afterwards.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void setChooseServiceListener(View.OnClickListener listener) {
        mClickListener = listener;
    }
}
