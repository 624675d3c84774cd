/*
 * Builds one avatar button per watch. Each button has a background that shows online or offline
 * state and focus, plus a network avatar image when the watch has one. Online watches also get a
 * battery badge with a charging icon. Callers swap the list with setList and move the highlight
 * with setFocusItem; both redraw.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.util.List;

public class AvatarButtonAdapter extends ArrayAdapter<Watch> {
    private Activity activity;
    /**
     * Rows are read from this list by position, and setList replaces it.
     */
    private List<Watch> watches;
    
    /**
     * Index of the highlighted watch; setList and setFocusItem keep it below the list size.
     */
    private int focusItemPosition;

    public AvatarButtonAdapter(Activity activity, int resource, List<Watch> objects) {
        super(activity, resource, objects);
        this.activity = activity;
        this.watches = objects;
    }

    @Override
    public int getCount() {
        return watches.size();
    }

    public void setList(List<Watch> watches) {
        this.watches = watches;
        // A focus past the new end resets to 0, so a focus of 3 with two watches becomes 0.
        if (focusItemPosition >= watches.size()) {
            focusItemPosition = 0;
        }
        this.notifyDataSetChanged();
    }

    public void setFocusItem(int index) {
        // An index past the end is ignored and the highlight stays where it was.
        if (index >= watches.size()) {
            return;
        }
        focusItemPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Watch watch = watches.get(position);
        final String avatar = watch.getAvatar();
        final ViewHolder holder;
        String imageTarget = "";
        String imageName = "";
        // Without an avatar both strings stay empty, so the row falls back to the online or
        // offline placeholder.
        if (TextUtils.isEmpty(avatar)) {
            imageTarget = "";
            imageName = "";
        } else {
            // The target path is keyed by the watch id, and the name is the full link built from
            // the avatar value.
            imageTarget = WatchApplication.getInstance().getHeadIconFilePath("" + watch.getWatchId());
            imageName = WatchApplication.getInstance().getFileLink(avatar);
        }
        // ViewHolder
        if (null == convertView) {
            convertView = activity.getLayoutInflater().inflate(R.layout.watch_button_layout, parent, false);
            holder = new ViewHolder();
            holder.bgImage = (ImageView) convertView.findViewById(R.id.button_background);
            holder.avatarImage = (UrlImageView) convertView.findViewById(R.id.button_foreground);
            holder.batteryImg = (RelativeLayout) convertView.findViewById(R.id.watch_brief_info);
            holder.batteryValue = (TextView) convertView.findViewById(R.id.battery_value);
            holder.batteryStatus = (ImageView) convertView.findViewById(R.id.charger_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The link is stored as the image's tag on every bind.
        if (!TextUtils.isEmpty(imageName)) {
            holder.avatarImage.setTag(imageName);
        }

        // Called on every bind, for new and reused rows alike.
        holder.avatarImage.init(true, getClass().getSimpleName());

        watch.isOnline();

        // The network image loads only when the current link equals the tag on the view. Otherwise
        // the online or offline placeholder is set.
        if (!TextUtils.isEmpty(imageName) && imageName.equals(holder.avatarImage.getTag())) {
            holder.avatarImage.setImageUrl(imageName, imageTarget, watch.isOnline() ? R.drawable.gps_avatar_online : R.drawable.gps_avatar_offline, watch.isOnline() ? R.drawable.gps_avatar_online : R.drawable.gps_avatar_offline, 1);
        } else {
            holder.avatarImage.setImageResource(watch.isOnline() ? R.drawable.gps_avatar_online : R.drawable.gps_avatar_offline);
        }


        // Battery views show only for online watches, and the charging icon also needs the charge
        // flag.
        if (watch.isOnline()){
            holder.batteryStatus.setVisibility(watch.getChareEleFlag() ? View.VISIBLE : View.GONE);
            holder.batteryImg.setVisibility(View.VISIBLE);
            holder.batteryValue.setVisibility(View.VISIBLE);
            holder.batteryValue.setText(watch.getEleRate());
            // Badge, background, text colour and charger icon switch together, so a reused row
            // never keeps the other focus state.
            if (focusItemPosition == position){
                holder.batteryImg.setBackgroundResource(R.drawable.battery_select);
                holder.bgImage.setImageResource(R.drawable.avatar_online_select);
                holder.batteryValue.setTextColor(activity.getResources().getColor(R.color.white));
                holder.batteryStatus.setImageResource(R.drawable.charger_selected);
            }else{
                holder.batteryImg.setBackgroundResource(R.drawable.battery_unselect);
                holder.bgImage.setImageResource(R.drawable.avatar_online);
                holder.batteryValue.setTextColor(activity.getResources().getColor(R.color.main_title_color));
                holder.batteryStatus.setImageResource(R.drawable.charger_unselect);
            }
        }else {
            // Offline rows hide every battery view and only change the background for focus.
            holder.batteryImg.setVisibility(View.GONE);
            holder.batteryValue.setVisibility(View.GONE);
            holder.batteryStatus.setVisibility(View.GONE);
            if (focusItemPosition == position){
                holder.bgImage.setImageResource(R.drawable.avatar_offline_select);
            }else{
                holder.bgImage.setImageResource(R.drawable.avatar_offline);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView bgImage;
        UrlImageView avatarImage;
        RelativeLayout batteryImg;
        TextView batteryValue;
        ImageView batteryStatus;
    }
}
