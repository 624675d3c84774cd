/*
 * Shows a watch's list of do-not-disturb periods and opens an editor activity for a new or tapped
 * period. Each onResume clears the lists, then getLestDisturb fetches the periods from the web
 * service. On success, saveLestDisturbResponse fills two parallel lists with separate Alarm
 * copies: mAlarmList, kept by this activity, and the application-wide silence list.
 * onActivityCreated then binds the adapter to mAlarmList. isLestDisturbChanged compares the two
 * lists so that refreshlistView and setLestDisturb can tell whether the shared list has been
 * edited since the last fetch.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.Alarm;
import com.dorrinex.android.kidswatch.model.bean.getLestDisturbResponse;
import com.dorrinex.android.kidswatch.model.bean.setLestDisturbResponse;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SilencePeriodActivity extends XBaseFragmentActivity implements AdapterView.OnItemClickListener {
	private ListView mAlarmsListView;
	/**
	 * Snapshot of the periods as last fetched. It is kept apart from the application-wide list,
	 * which other screens may edit.
	 */
	private List<Alarm> mAlarmList = new ArrayList<Alarm>();
	MyAlarmAdapter mAdapter;
	private Context mContext;
	private Button mButtonAdd;
	/**
	 * Holds -1 when the launching intent carries no "intent_watch_id" extra.
	 */
	private long mWatchId = 0;
	LinearLayout buttonlayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silence_period);

		if (mContext == null)
			mContext = this;

		Intent watchIdIntent = this.getIntent();

		mWatchId = watchIdIntent.getLongExtra("intent_watch_id", -1);

		mButtonAdd = (Button) findViewById(R.id.button_time_add);
		buttonlayout = (LinearLayout)findViewById(R.id.button_layout);
		// The add-button row is made visible only for user type 0. For any other type it keeps
		// whatever visibility the layout gives it.
		if(WatchDao.getWatchByWatchId(mWatchId).getUserType() == 0)
		{
			buttonlayout.setVisibility(View.VISIBLE);
		}
		mButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add-new flag plus the watch id tell the settings screen to create a period
				// instead of editing one.
				Intent intent = new Intent(mContext, SilencePeriodSettingActivity.class);
				intent.putExtra("intent_watch_add_new", true);
				intent.putExtra("intent_watch_id", mWatchId);
				startActivity(intent);
			}
		});

		this.initTitleBar();

	}

	/**
	 * Sets the screen title only when the base activity provides a title bar.
	 */
	private void initTitleBar(){
		TitleBarView titleBar = this.getTitleBar();
		if(titleBar != null){
			titleBar.setTitle(R.string.text_silence_period);
			titleBar.getLeftButton().setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAlarmList != null){
			mAlarmList.clear();
		}

		WatchApplication.getInstance().getSilenceAlarmList().clear();
		refreshlistView();

		getLestDisturb();
	}
    /**
     * Despite its name, this is not called by the framework here. getLestDisturb's success
     * callback calls it, and each call builds a fresh adapter over mAlarmList and binds it to the
     * list view.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        mAlarmsListView = (ListView) findViewById(R.id.silence_list);

		mAdapter = new MyAlarmAdapter(this,mAlarmList);
		mAlarmsListView.setAdapter(mAdapter);

        mAlarmsListView.setVerticalScrollBarEnabled(true);
        mAlarmsListView.setOnItemClickListener(this);
        mAlarmsListView.setOnCreateContextMenuListener(this);
    }

	/**
	 * Sends the stored user token and mWatchId to the service. The loading view is hidden on both
	 * success and failure before anything else happens.
	 */
	private void getLestDisturb(){
		//show loading layout
		this.showLoadingView(getString(R.string.dlg_msg_requesting_network));
		String userToken = SharedPreferenceUtil.getUserToken(mContext);
		ProcessorHelper.createWebHookService().getLestDisturb(
				userToken,
				mWatchId,
				new Callback<getLestDisturbResponse>() {

					@Override
					public void success(getLestDisturbResponse response,
							Response rawResponse) {
						//hide loading layout
						SilencePeriodActivity.this.hideLoadingView();

						// A function-level error goes through ErrorCode and then shows the
						// server's message. The list is then neither saved nor rebound.
						if(response.isFunctionOK()){
							// Handle the business logic and view display if function status is OK.
							// 1. get data from response and save
							saveLestDisturbResponse(response);
							// 2. set data to view
							onActivityCreated(null);
							System.out.println("--------------watchId--------------" +mWatchId);
						}else{
							//Show toast to alert user of function error
							ErrorCode.onHandlerErrorCode(SilencePeriodActivity.this, response.getResultCode());
							LocalUtils.showToast(mContext, response.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						//hide loading layout
						SilencePeriodActivity.this.hideLoadingView();

						//Show toast to alert user of error
						RetrofitError.Kind errorType = error.getKind();

						System.out.println("------------------error----------" +error.getMessage());

						// The toast shows the ordinal of the Retrofit error kind as a numeric
						// error code.
						LocalUtils.showToast(mContext,
								getString(R.string.server_error_DEFAULT) + "error code:" + errorType.ordinal());
					}
				});
	}
	/**
	 * Renders each period as start time, end time and a day-of-week text. setList swaps the
	 * backing list without copying it.
	 */
	public class MyAlarmAdapter extends BaseAdapter{

		private  LayoutInflater mInflater;
		private  List<Alarm> myAlarmList;
		public MyAlarmAdapter(Context context,List<Alarm> msgList) {
			this.mInflater = LayoutInflater.from(context);
			this.myAlarmList = msgList;
		}

		@Override
		public int getCount() {

			return myAlarmList.size();
		}
		public void setList(List<Alarm> alarmList){
			this.myAlarmList=alarmList;
			notifyDataSetChanged();
		}
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int pos = position;
	            // The alarm is read before the row view is reused or inflated. The position must
	            // therefore be valid for the current backing list.
	            Alarm alarm = myAlarmList.get(pos);
	            if (convertView == null) {
	            	holder = new ViewHolder();
	                convertView = mInflater.inflate(R.layout.silence_list_item, parent, false);

	                holder.start = (TextView) convertView.findViewById(R.id.timeDisplay_start);
	                holder.end = (TextView) convertView.findViewById(R.id.timeDisplay_end);
	                holder.days = (TextView) convertView.findViewById(R.id.daysOfWeek);

	                convertView.setTag(holder);
	            } else {
	            	// Reused rows carry their ViewHolder in the tag set at inflation, which saves
	            	// the findViewById lookups.
	            	holder = (ViewHolder)convertView.getTag();
	            }

	            // Set the clock list items data
	            holder.start.setText(alarm.timeFormat(alarm.getStart()));

	            holder.end.setText(alarm.timeFormat(alarm.getEnd()));

	            String daysOfWeekDisplay = alarm.getDaysOfWeek(mContext, alarm.getDays());
	            holder.days.setText(daysOfWeekDisplay);

	        return convertView;
		}

	}

	public final class ViewHolder{
        public CheckBox clockOnOff;
        public TextView start;
        public TextView end;
        public TextView days;
    }

	/**
	 * Shows the shared list when it differs from the fetched snapshot, otherwise the snapshot. For
	 * example, after another screen adds a third period to the shared list while the snapshot
	 * holds two, the adapter shows the three shared ones.
	 */
	public void refreshlistView()
	{
		if(mAdapter != null)
		{
			if(isLestDisturbChanged())
			{
				List<Alarm> alarmList = WatchApplication.getInstance().getSilenceAlarmList();
				mAdapter.setList(alarmList);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				mAdapter.setList(mAlarmList);
				mAdapter.notifyDataSetChanged();
			}

		}
	}


	/**
	 * Each entry becomes two distinct Alarm objects, one per list. Because of this, editing an
	 * entry in the shared list does not change the snapshot, and the two lists can be compared.
	 */
	private void saveLestDisturbResponse(getLestDisturbResponse response) {
		try {
			if(response != null && response.getLestDisturbHourList() != null){
				mAlarmList.clear();
				WatchApplication.getInstance().getSilenceAlarmList().clear();
				for(int i = 0 ; i < response.getLestDisturbHourList().size(); i++){
					 Alarm alarmSrc = new Alarm();
					 alarmSrc.setDays(response.getDays(i));
			         alarmSrc.setStart(response.getStart(i));
			         alarmSrc.setEnd(response.getEnd(i));
			
			         mAlarmList.add(alarmSrc);

			        Alarm alarm = new Alarm();
			         alarm.setDays(response.getDays(i));
			         alarm.setStart(response.getStart(i));
			         alarm.setEnd(response.getEnd(i));
			
			         WatchApplication.getInstance().getSilenceAlarmList().add(alarm);
				}
			}

			// An empty JSON array string from the server means the watch has no periods, and a
			// toast tells the user so. Any exception in this method, including one from a null
			// response, is printed and swallowed.
			if(response.getlestDisturbHour().equals("[]")){
				LocalUtils.showToast(mContext, getString(R.string.no_settings));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns true when exactly one list is null or when the sizes differ. It returns false when
	 * both are null. Otherwise it compares entries pairwise by start, end and days.
	 */
	private boolean isLestDisturbChanged()
	{
		List<Alarm> alarmList = WatchApplication.getInstance().getSilenceAlarmList();
		if((alarmList == null && mAlarmList != null)
				|| (alarmList != null && mAlarmList == null)){
				return true;
		}else if(alarmList == null && mAlarmList == null){
			return false;
		}else{
			if(mAlarmList.size() != alarmList.size()){
				return true;
			}
		}

		try {
			for(int i = 0; i < mAlarmList.size(); i++){
				
				// A null field in the shared entry is skipped rather than compared. For example,
				// shared start null against snapshot start "08:00" does not count as a change.
				if(alarmList.get(i).getStart() != null && !alarmList.get(i).getStart().equals(mAlarmList.get(i).getStart())){
					return true;
				}
				
				if(alarmList.get(i).getEnd() != null && !alarmList.get(i).getEnd().equals(mAlarmList.get(i).getEnd())){
					return true;
				}
				
				if(alarmList.get(i).getDays() != null && !alarmList.get(i).getDays().equals(mAlarmList.get(i).getDays())){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * With no change it just finishes. Otherwise it serializes the whole shared list to a JSON
	 * array string and sends it, and it finishes only after the server reports success.
	 */
	private void setLestDisturb()
	{
		if(!isLestDisturbChanged())
		{
			finish();
		}
		else
		{
			//show loading layout
			this.showLoadingView(getString(R.string.dlg_msg_requesting_network));
			String userToken = SharedPreferenceUtil.getUserToken(mContext);
			String jsonString = getLestDisturbResponse.getLestDisturbHourJsonArrayString(WatchApplication.getInstance().getSilenceAlarmList());
			ProcessorHelper.createWebHookService().setLestDisturb(
					userToken,
					mWatchId,
					jsonString,
					new Callback<setLestDisturbResponse>() {

						@Override
						public void success(setLestDisturbResponse response,
								Response rawResponse) {
							//hide loading layout
							SilencePeriodActivity.this.hideLoadingView();

							if(response.isFunctionOK()){
								finish();
							}else{
								//Show toast to alert user of function error
								ErrorCode.onHandlerErrorCode(SilencePeriodActivity.this, response.getResultCode());
								LocalUtils.showToast(mContext, response.getResultMsg());
							}
						}

						@Override
						public void failure(RetrofitError error) {
							//hide loading layout
							SilencePeriodActivity.this.hideLoadingView();

							//Show toast to alert user of error
							RetrofitError.Kind errorType = error.getKind();

							LocalUtils.showToast(mContext,
									getString(R.string.server_error_DEFAULT) + "error code:" + errorType.ordinal());
						}
					});
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<Alarm> alarmList = WatchApplication.getInstance().getSilenceAlarmList();


		// A tap beyond the shared list's size is ignored. This can happen while the adapter still
		// shows the snapshot.
		if (position >= alarmList.size()) {
			return;
		}
		// A copy of the tapped entry is passed so the editor does not change the shared list
		// directly. Its id is set to the list position, and the position is also sent as its own
		// extra so the editor can tell which entry it is editing.
		Alarm alarmSrc = new Alarm();
		
		alarmSrc.setDays(alarmList.get(position).getDays());
		alarmSrc.setStart(alarmList.get(position).getStart());
		alarmSrc.setEnd( alarmList.get(position).getEnd());
		alarmSrc.setId(position);
		Intent intent = new Intent(mContext,SilencePeriodSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.dorrinex.android.kidswatch.alarm_ser_key", alarmSrc);
		intent.putExtra("com.dorrinex.android.kidswatch.alarm_position_key", position);
		intent.putExtras(bundle);
		
		intent.putExtra("intent_watch_id", mWatchId);
		startActivity(intent);

	}
}
