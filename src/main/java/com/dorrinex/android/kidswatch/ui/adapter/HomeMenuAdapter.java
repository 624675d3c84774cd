/*
 * Supplies the home screen's grid of feature entries, each a TypeModel holding a string resource,
 * an icon resource and one of the TYPE_ constants. setDeviceType builds the entry list from the
 * current deviceType. updateSelectWatch rebuilds it and also drops entries the selected watch has
 * switched off. onBindViewHolder draws each entry and then lets a few boolean flags change its
 * label, icon or enabled state; the setters for those flags redraw the whole list. A tap reports
 * only the entry's TYPE_ value to the OnItemClickListener, so callers route by type, not by
 * position.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.util.log.LogUtil;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.TypeModel;
import com.dorrinex.android.kidswatch.model.database.Watch;

import java.util.ArrayList;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuHolder> {
    /**
     * Values passed to OnItemClickListener.click and stored in each TypeModel; they identify a
     * feature, not a list position, because the entry order differs between device types.
     */
    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_CALL_TITLE = 2;
    public static final int TYPE_IM_TALK = 3;
    public static final int TYPE_VIDEO_CALL = 4;
    public static final int TYPE_FENCE = 5;
    public static final int TYPE_MOBILE_MONITOR = 6;
    public static final int TYPE_STEPS = 7;
    public static final int TYPE_HEART_RATE = 8;
    public static final int TYPE_TEMP = 9;
    public static final int TYPE_FOOT = 10;
    public static final int TYPE_FIND_DEVICE = 11;
    public static final int TYPE_FAMILY_NUMBER = 12;
    public static final int TYPE_SETTING = 13;
    public static final int TYPE_TAKE_PICTURE = 14;
    public static final int TYPE_MONITOR_VEDIO = 15;

    /**
     * Entries in display order; filled by the build methods, filtered by updateSelectWatch and
     * read by binding.
     */
    ArrayList<TypeModel> arrayList = new ArrayList<>();
    private Context mContext;
    private HomeMenuAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * When false, the location row shows string_posing and cannot be tapped; updateSelectWatch
     * resets it to true.
     */
    private boolean isEnableLocation = true;
    private boolean isEnableMonitoring = true;
    private boolean isOpenFence;
    private boolean isShowUnReadChat;

    /**
     * Set only by updateSelectWatch from the watch's snType; it is 0 until then, so the
     * constructor builds the default list.
     */
    private int deviceType;

    /**
     * Receives the TYPE_ constant of the tapped row.
     */
    public interface OnItemClickListener {
        public void click(int type);
    }

    public HomeMenuAdapter(Context context) {
        mContext = context;
        // deviceType is still 0 here, so the 11-entry default list is built.
        setDeviceType();
    }

    @Override
    public HomeMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_menu_item, parent, false);
        return new HomeMenuHolder(view);
    }


    //添加每次设备的功能
    public void setDeviceType() {
        // Appends to arrayList without clearing it, so callers must clear first, as
        // updateSelectWatch does; a second call alone would repeat every entry. Type 6 gets 13
        // entries, including video call, video monitoring and heart rate; every other type gets
        // the 11 from setDeviceTypeData, which has find device instead.
        if (deviceType != 6) {
            setDeviceTypeData();
        } else {
            arrayList.add(new TypeModel(R.string.marker_location, R.drawable.home_locate_device, TYPE_LOCATION));
            arrayList.add(new TypeModel(R.string.marker_call, R.drawable.home_call, TYPE_CALL_TITLE));
            arrayList.add(new TypeModel(R.string.marker_chat, R.drawable.home_chat, TYPE_IM_TALK));

            arrayList.add(new TypeModel(R.string.video_call, R.drawable.home_ic_videocall, TYPE_VIDEO_CALL));
            arrayList.add(new TypeModel(R.string.video_monitor, R.drawable.home_video_control, TYPE_MONITOR_VEDIO));

            arrayList.add(new TypeModel(R.string.marker_heart, R.drawable.home_heart, TYPE_HEART_RATE));
            arrayList.add(new TypeModel(R.string.marker_step, R.drawable.home_step_2, TYPE_STEPS));
            arrayList.add(new TypeModel(R.string.marker_fence, R.drawable.home_fence, TYPE_FENCE));
            arrayList.add(new TypeModel(R.string.marker_footprint, R.drawable.home_foot, TYPE_FOOT));
            arrayList.add(new TypeModel(R.string.marker_telephone_monitoring, R.drawable.home_monitor, TYPE_MOBILE_MONITOR));

            arrayList.add(new TypeModel(R.string.title_activity_contacts, R.drawable.home_contact, TYPE_FAMILY_NUMBER));

            arrayList.add(new TypeModel(R.string.title_photo_icon, R.drawable.home_icon_photo, TYPE_TAKE_PICTURE));
            arrayList.add(new TypeModel(R.string.marker_watch_setting, R.drawable.home_watch_settings, TYPE_SETTING));

        }
    }

    /**
     * Entry order for every device type other than 6; steps use home_step, and settings use
     * marker_setting with home_device_detail, unlike the type-6 list.
     */
    private void setDeviceTypeData() {
        arrayList.add(new TypeModel(R.string.marker_location, R.drawable.home_locate_device, TYPE_LOCATION));
        arrayList.add(new TypeModel(R.string.marker_call, R.drawable.home_call, TYPE_CALL_TITLE));
        arrayList.add(new TypeModel(R.string.marker_chat, R.drawable.home_chat, TYPE_IM_TALK));
        arrayList.add(new TypeModel(R.string.marker_fence, R.drawable.home_fence, TYPE_FENCE));
        arrayList.add(new TypeModel(R.string.marker_telephone_monitoring, R.drawable.home_monitor, TYPE_MOBILE_MONITOR));
        arrayList.add(new TypeModel(R.string.marker_step, R.drawable.home_step, TYPE_STEPS));
        arrayList.add(new TypeModel(R.string.marker_footprint, R.drawable.home_foot, TYPE_FOOT));
        arrayList.add(new TypeModel(R.string.marker_find_watch, R.drawable.home_find_device, TYPE_FIND_DEVICE));
        arrayList.add(new TypeModel(R.string.title_activity_contacts, R.drawable.home_contact, TYPE_FAMILY_NUMBER));
        arrayList.add(new TypeModel(R.string.title_photo_icon, R.drawable.home_icon_photo, TYPE_TAKE_PICTURE));
        arrayList.add(new TypeModel(R.string.marker_setting, R.drawable.home_device_detail, TYPE_SETTING));

    }

    @Override
    public void onBindViewHolder(HomeMenuHolder holder, final int position) {
        // Default label and icon; the switch below may replace either for the types it handles.
        holder.textview.setText(mContext.getResources().getString(arrayList.get(position).getName()));
        holder.ivItemIcon.setImageResource(arrayList.get(position).getBitmap());
        // The listener field is read at tap time, so setOnItemClickListener may be called after
        // rows are bound.
        holder.viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.click(arrayList.get(position).getType());
                }
            }
        });

        // Rows are recycled, so every branch sets the enabled state explicitly; otherwise a row
        // disabled as location or monitoring could stay disabled when reused for another type.
        switch (arrayList.get(position).getType()) {
            case TYPE_LOCATION: {
                // Example: after setItemBg(false) the location row reads string_posing and ignores
                // taps until setItemBg(true) or updateSelectWatch.
                if (isEnableLocation) {
                    holder.textview.setText(mContext.getResources().getString(arrayList.get(position).getName()));
                    holder.viewItem.setEnabled(true);
                } else {
                    holder.textview.setText(mContext.getResources().getString(R.string.string_posing));
                    holder.viewItem.setEnabled(false);
                }
            }
            break;
            case TYPE_IM_TALK: {
                // The else branch restores the normal icon so a recycled row does not keep
                // home_chat_hint after the unread state clears.
                if (isShowUnReadChat) {
                    holder.ivItemIcon.setImageResource(R.drawable.home_chat_hint);
                } else {
                    holder.ivItemIcon.setImageResource(arrayList.get(position).getBitmap());
                }
                holder.viewItem.setEnabled(true);
            }
            break;
            case TYPE_FENCE: {
                // With the global mUseNewFence flag the row has a fixed title; otherwise the label
                // names the switch a tap offers, so an open fence shows switch_off_fence.
                if (WatchApplication.mUseNewFence) {
                    holder.textview.setText(R.string.title_bar_fence);
                } else {

                    if (isOpenFence) {
                        holder.textview.setText(R.string.switch_off_fence);
                    } else {
                        holder.textview.setText(R.string.switch_on_fence);
                    }
                }
                holder.viewItem.setEnabled(true);
            }
            break;
            case TYPE_MOBILE_MONITOR: {
                if (WatchApplication.isEnableNim) {
                    LogUtil.i("jiangzb", "position-->" + position + "TYPE_MOBILE_MONITOR" + isEnableMonitoring);
                }
                // A disabled row does not fire its click listener, so no monitoring click reaches
                // OnItemClickListener.
                if (isEnableMonitoring) {
                    holder.viewItem.setEnabled(true);
                } else {
                    holder.viewItem.setEnabled(false);
                }
            }
            break;
            default:
                holder.viewItem.setEnabled(true);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();

    }

    public void setOnItemClickListener(HomeMenuAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Controls the location row; redraws every row even when the value is unchanged.
     */
    public void setItemBg(boolean isEnable) {
        isEnableLocation = isEnable;
        notifyDataSetChanged();

    }

    /**
     * Redraws only when the value actually changes, unlike setItemBg and setOpenFence.
     */
    public void setShowUnReadChat(boolean showUnReadChat) {
        if (isShowUnReadChat != showUnReadChat) {
            isShowUnReadChat = showUnReadChat;
            notifyDataSetChanged();
        }
    }

    public void setOpenFence(boolean open) {
        isOpenFence = open;
        notifyDataSetChanged();
    }

    public void setMonitoringBtn(boolean enableBtn) {
        if (isEnableMonitoring != enableBtn) {
            isEnableMonitoring = enableBtn;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the flag as last set by setMonitoringBtn or reset by updateSelectWatch, not the
     * state of any bound view.
     */
    public boolean getMonitoringBtn() {
        return isEnableMonitoring;
    }

    /**
     * Rebuilds the menu for a newly chosen watch. It clears the list, builds it for the watch's
     * snType and removes heart-rate, steps and temperature entries whose feature is off. It then
     * resets the location and monitoring flags and takes the fence state from the watch. Example:
     * a type-6 watch with steps off ends with 12 entries.
     */
    public void updateSelectWatch(Watch watch) {
        ArrayList<TypeModel> tempList = new ArrayList<>();
        arrayList.clear();
        deviceType = watch.getSnType();
        setDeviceType();
        // The loop walks this copy because removing from arrayList while iterating over it would
        // throw ConcurrentModificationException.
        tempList.addAll(arrayList);
        for (TypeModel temp : tempList) {
            if (temp.getType() == TYPE_HEART_RATE && !watch.isOpenHead()) {
                arrayList.remove(temp);
            }
            if (temp.getType() == TYPE_STEPS && !watch.isOpenStep()) {
                arrayList.remove(temp);
            }
            if (temp.getType() == TYPE_TEMP && !watch.isOpenTemp()) {
                arrayList.remove(temp);
            }
        }
        // These flags describe the previous watch, so they are reset before the full redraw.
        isEnableLocation = true;
        isEnableMonitoring = true;
        isOpenFence = watch.isSafeAreaOpen();
        notifyDataSetChanged();
    }

}
