/*
 * Lists entries for a ListView; each row shows an ItemInfo's time, accuracy and frequency strings
 * with a delete button and a clickable content area. Both actions go to the listener stored on
 * that row's ItemInfo, with the row position as the argument. The list passed in is kept by
 * reference, so changes the caller makes to it appear on the next redraw.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.utils.LocalUtils;

import java.util.ArrayList;

public class LocateTimeAdapter extends BaseAdapter {
    private static final String TAG = "LocateTimeAdapter";
    protected ArrayList<ItemInfo> list; // 用于存放数据源
    protected LayoutInflater inflater; // 用于布局加载的实例
    protected int resource; // 用于指定某种布局样式，简单的实例化
    protected Context context;

    public LocateTimeAdapter(Context context, int resource, ArrayList<ItemInfo> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        // A null list becomes an empty one so getCount and getView need no null checks.
        if (list == null) {
            this.list = new ArrayList<ItemInfo>();
        } else {
            this.list = list;
        }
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
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so the root's layout_ attributes are not applied against
            // the ListView.
            view = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.accuracy = (TextView) view.findViewById(R.id.accuracy);
            holder.frequency = (TextView) view.findViewById(R.id.frequency);
            holder.delete=(Button)view.findViewById(R.id.btnDelete);
            holder.content = (ViewGroup) view.findViewById(R.id.content_layout);
            // The holder is stored on the view so a recycled row skips the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ItemInfo info = list.get(position);
        // A null ItemInfo leaves the recycled row's earlier text and listeners in place.
        if (info != null) {
            holder.time.setText(info.time);
            holder.accuracy.setText(info.accuracy);
            holder.frequency.setText(info.frequency);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // With no listener, neither tap does anything. Deletion is refused while only
                    // one item remains, and the adapter removes nothing itself; onDelete receives
                    // only the position.
                    if (info.listener != null) {
                        //最后一个设置不能删除
                        if (list.size() == 1) {
                            LocalUtils.showToast(context, "最后一个设置不能删除哦！");
                            return;
                        }
                        info.listener.onDelete(position);
                    }
                }
            });

            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.listener != null) {
                        info.listener.onItemClick(position);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when earlier items are removed.
        return position;
    }

    /**
     * Row data; because the listener is stored per item, different rows can route to different
     * handlers.
     */
    public static class ItemInfo {
        public String time;
        public String accuracy;
        public String frequency;
        public OnItemClickListener listener;
    }

    private class ViewHolder {
        TextView time;
        TextView accuracy;
        TextView frequency;
        Button delete;
        ViewGroup content;
    }

    public interface OnItemClickListener {
        void onDelete(int pos);

        void onItemClick(int pos);
    }
}
