/*
 * Fills a ListView row for each watch, using a holder object stored in the row's tag so that
 * recycled rows skip the view lookups. Each row shows the watch name, or its serial number when
 * the name is empty. It also shows a blue or grey dot and text colour for online state, a check
 * view when the SIM is marked updated, and an avatar. The avatar comes from a remote link with a
 * local file path.
 */
package com.dorrinex.android.kidswatch.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;

import java.util.List;

public class WatchManageListAdapter extends ArrayAdapter<Watch> {
	// Your sent context
	private Activity activity;
	// The watches shown in the list
	private List<Watch> watches;
	private int layoutResourceId;

	public WatchManageListAdapter(Activity activity, int layoutResourceId, List<Watch> objects) {
		super(activity, layoutResourceId, objects);
		this.activity = activity;
		this.layoutResourceId = layoutResourceId;
		this.watches = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		RecordHolder holder = null;

		// A fresh row is inflated and its views are stored in a new holder set as the tag. A
		// recycled row gets its holder back from that tag.
		if (convertView == null) {
			row = activity.getLayoutInflater().inflate(layoutResourceId, parent, false);
			holder = new RecordHolder();
			holder.ivOnlineStatus = (ImageView) row.findViewById(R.id.iv_online_status);
			holder.name = (TextView) row.findViewById(R.id.item_name);
			holder.avatarImage = (UrlImageView) row.findViewById(R.id.item_image);
			holder.checkedLayout = (View) row.findViewById(R.id.iv_checked_layout);
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (RecordHolder) row.getTag();
		}
		Watch watch = watches.get(position);
		String watchName = watch.getWatchName();
		// A null or zero-length name falls back to the serial number.
		if (watchName == null || watchName.length() == 0)
			watchName = watch.getSerialNum();
		holder.name.setText(watchName);

		// Both branches set the icon and the colour, so a recycled row never keeps another watch's
		// online state.
		if (watch.getOnline()) {
			holder.ivOnlineStatus.setImageResource(R.drawable.circle_blue_bg);
			holder.name.setTextColor(activity.getResources().getColor(R.color.main_blue));
		} else {
			holder.ivOnlineStatus.setImageResource(R.drawable.circle_gray_bg);
			holder.name.setTextColor(activity.getResources().getColor(R.color.main_text_grey));
		}

		boolean simUpdated = watch.getSimUpdated();
		if (simUpdated) {
			holder.checkedLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the check view's space, so row layout does not
			// shift between watches.
			holder.checkedLayout.setVisibility(View.INVISIBLE);
		}

		// The remote link and the local path come from the same avatar value; setImageUrl receives
		// both, plus the contact icon for placeholder and error.
		String avatarUrl = WatchApplication.getInstance().getFileLink(watch.getAvatar());
		String avatarFilePath = WatchApplication.getLocalAvatarFilePath(activity, watch.getAvatar());
		holder.avatarImage.init(true, this.getClass().getSimpleName());
		// use the default placeholder image
		holder.avatarImage.setImageUrl(avatarUrl, avatarFilePath, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);

		return row;
	}

	/**
	 * Per-row cache of the four views looked up in getView, kept in the row's tag.
	 */
	class RecordHolder {
		ImageView ivOnlineStatus;
		TextView name;
		UrlImageView avatarImage;
		View checkedLayout;
	}

}
