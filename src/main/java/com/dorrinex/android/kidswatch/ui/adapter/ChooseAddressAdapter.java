/*
 * Shows address search results, one text row each, and hands the clicked result to a listener.
 * addPoiItems swaps in a new result set and redraws.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.dorrinex.android.kidswatch.R;

import java.util.ArrayList;

public class ChooseAddressAdapter extends RecyclerView.Adapter<ChooseAddressHolder> {

    private ArrayList<PoiItem> mData = new ArrayList<>();

    private final Context mContext;

    private OnItemClickListener mOnItemClickListener;

    public ChooseAddressAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ChooseAddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_choose_address_item, parent, false);
        ChooseAddressHolder holder = new ChooseAddressHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChooseAddressHolder holder, int position) {
        // The row text joins city, area name and title with no separator.
        holder.tvChooseAddress.setText(mData.get(position).getCityName() + mData.get(position).getAdName() + mData.get(position).getTitle());
        holder.tvChooseAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, and the listener must be set before a
                // click.
                mOnItemClickListener.click(mData.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Clears first, so each call replaces the previous results; an empty list empties the view.
     */
    public void addPoiItems(ArrayList<PoiItem> poiItems) {
        mData.clear();
        mData.addAll(poiItems);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void click(PoiItem poiItem);
    }
}
