/*
 * Lets a user view, add, edit or delete one do-not-disturb period for a watch, made of a start
 * time, an end time and a seven-character day mask. onCreate reads the mode, list position and
 * watch id from the intent, and every onResume refetches all periods from the server into the
 * app-wide silence list before redrawing the form. Saving and deleting both send the whole list
 * back as a JSON array. A copy of the shared list is changed and sent with setLestDisturb, and it
 * is copied back into the shared list, followed by finish(), only when the server reports success.
 * Times are kept as four-digit HHMM strings throughout.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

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
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 晚安模式设置
 */
public class SilencePeriodSettingActivity extends XBaseFragmentActivity
		implements View.OnClickListener {

	/**
	 * Intent flag; true means the form creates a new period instead of editing the one passed
	 * under ALARM_SER_KEY.
	 */
	public static final String INTENT_WATCH_ADD_NEW = "intent_watch_add_new";

	public static final String ALARM_SER_KEY = "com.dorrinex.android.kidswatch.alarm_ser_key";

	/**
	 * Intent key for the edited period's index in WatchApplication's silence alarm list;
	 * deleteLestDisturb and setLestDisturb use this index to pick the entry.
	 */
	public static final String ALARM_POSITION_KEY = "com.dorrinex.android.kidswatch.alarm_position_key";


	private Context mContext;
	/**
	 * Stays -1 when the intent carries no position; the edit and delete paths both index the
	 * shared list with it, so they need a real position.
	 */
	private int mAlarmListPostion = -1;
	private Alarm mAlarm = new Alarm();
	private List<Alarm> mAlarmList = new ArrayList<Alarm>();
	/**
	 * Period built in add mode by setLestDisturb and appended to the outgoing list by
	 * setLestDisturbfornetwork.
	 */
	private Alarm mNewAlarm;

	TextView mTVtimeStart, mTVtimeEnd;
	/**
	 * Defaults for a new period, in HHMM form; in edit mode onCreate overwrites them with the
	 * passed alarm's times.
	 */
	String mStrTimeStart = "0800";
	String mStrTimeEnd = "1600";
	String mStrDays;
	boolean mIsAddWatch = false;
	private long mWatchId = 0l;
	/**
	 * Two zero-padded two-digit fields, so hour 7 and minute 5 give "0705"; the comma grouping
	 * flag has no effect on values below 1000.
	 */
	public static final String mFormatHHMM = "%1$,02d%2$,02d";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silence_period_setting);

        if(mContext == null){
            mContext = this;
        }
		
		mIsAddWatch = getIntent().getBooleanExtra(
				INTENT_WATCH_ADD_NEW, false);
		mAlarmListPostion = getIntent().getIntExtra(ALARM_POSITION_KEY, -1);
		mWatchId = getIntent().getLongExtra("intent_watch_id", -1l);

		// In edit mode the form starts from the serialized alarm and its times; in add mode mAlarm
		// stays a fresh Alarm.
		if (!mIsAddWatch) {
			mAlarm = (Alarm) getIntent().getSerializableExtra(
					ALARM_SER_KEY);
			mStrTimeStart = mAlarm.getStart();
			mStrTimeEnd = mAlarm.getEnd();
		}
		// Renders with the mode read from the intent; the user-type override below only shows in
		// the next render, after the fetch started in onResume succeeds.
		onActivityCreated(savedInstanceState);

		// 非管理员只能查看，不能删除
		if (WatchDao.getWatchByWatchId(mWatchId).getUserType() != 0) {
			// Any user type other than 0 is switched to add mode, which keeps the delete icon off
			// the title bar.
			mIsAddWatch = true;
		}

		initTitleBar(mIsAddWatch);
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        getLestDisturb();
	    }

	/**
	 * Fetches all periods for the watch with the stored user token, then rebuilds the shared list
	 * and redraws the form.
	 */
	private void getLestDisturb(){
		// 显示加载框
		showLoadingView(getString(R.string.dlg_msg_requesting_network));
		String authToken = SharedPreferenceUtil.getUserToken(mContext);
		
		// 发送请求
		ProcessorHelper.createWebHookService().getLestDisturb(authToken, mWatchId,
				new Callback<getLestDisturbResponse>() {
					@Override
					public void success(getLestDisturbResponse gpsHistory, Response arg1) {
						hideLoadingView();
						// 判断是否更新成功，如果不成功，则显示错误信息
						if (gpsHistory.isFunctionOK()) {
							// After the shared list is rebuilt, the current time fields and toggle
							// states are copied into mAlarm, so the redraw keeps what the form
							// already shows instead of reverting to the intent's alarm.
							saveLestDisturbResponse(gpsHistory);
							mAlarm.setStart(mStrTimeStart);
							mAlarm.setEnd(mStrTimeEnd);
							mAlarm.setDays(getToggleDays());
							onActivityCreated(null);
							System.out.println("--------------watchId--------------"+mWatchId);

						} else {
							// 处理错误码
							ErrorCode.onHandlerErrorCode(
									SilencePeriodSettingActivity.this,
									gpsHistory.getResultCode());
							// 显示错误信息
							LocalUtils.showToast(mContext,
									gpsHistory.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						hideLoadingView();
						// The toast shows the ordinal of the Retrofit error kind as the error
						// code.
						RetrofitError.Kind errorKind = error.getKind();
						System.out.println("------------------error----------"+error.getMessage());
						LocalUtils
								.showToast(
										mContext,
										getString(R.string.server_error_DEFAULT)
												+ "error code:"
												+ errorKind.ordinal());

					}
				});
	}
	
	/**
	 * Clears and refills the shared list with one Alarm per entry, using the day mask, start and
	 * end reported at each index, so list positions follow the server's order. mAlarmList gets its
	 * own separate Alarm object per entry, so changing a shared entry in place does not touch it.
	 * Any exception is only printed, and the list keeps whatever entries were added before it.
	 */
	private void saveLestDisturbResponse(getLestDisturbResponse lestDisturbResponse){
        try {
            if(lestDisturbResponse != null &&
                    lestDisturbResponse.getLestDisturbHourList() != null){
                 WatchApplication.getInstance().getSilenceAlarmList().clear();

                for (int i = 0; i < lestDisturbResponse.getLestDisturbHourList().size(); i++) {
                    Alarm alarm = new Alarm();

                    alarm.setDays(lestDisturbResponse.getDays(i));
                    alarm.setStart(lestDisturbResponse.getStart(i));
                    alarm.setEnd(lestDisturbResponse.getEnd(i));

                    mAlarmList.add(alarm);

				Alarm alarm1 = new Alarm();

				alarm1.setDays(lestDisturbResponse.getDays(i));
				alarm1.setStart(lestDisturbResponse.getStart(i));
				alarm1.setEnd(lestDisturbResponse.getEnd(i));

				WatchApplication.getInstance().getSilenceAlarmList().add(alarm1);
                }
            }
			// When the raw list string is "[]" the watch has no periods, and a toast says so.
			if(lestDisturbResponse.getlestDisturbHour().equals("[]")){
				LocalUtils.showToast(mContext,getString(R.string.no_settings));
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void initTitleBar(boolean isAddWatch) {
		TitleBarView title = getTitleBar();
		if (title != null) {
			title.setTitle(R.string.title_silence_period_setting);
			// The delete icon appears only when editing an existing period.
			if (!isAddWatch){
				title.setRightIcon(R.drawable.delete, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteConfirmDialog();
					}
				});}
		}
	}

	/**
	 * Binds the time labels, the seven day toggles and the save button, and fills them from the
	 * current state. In add mode the times come from the string fields, otherwise from mAlarm,
	 * while the toggles always come from mAlarm's day mask. It runs from onCreate and again after
	 * every successful fetch.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		mTVtimeStart = (TextView) findViewById(R.id.time_start);
		mTVtimeStart.setOnClickListener(this);
		mTVtimeEnd = (TextView) findViewById(R.id.time_end);
		mTVtimeEnd.setOnClickListener(this);

		if (mIsAddWatch) {
			mTVtimeStart.setText(Alarm.timeFormat(mStrTimeStart));
			mTVtimeEnd.setText(Alarm.timeFormat(mStrTimeEnd));
		} else {
			mTVtimeStart.setText(Alarm.timeFormat(mAlarm.getStart()));
			mTVtimeEnd.setText(Alarm.timeFormat(mAlarm.getEnd()));
		}

		tb1 = (ToggleButton) findViewById(R.id.toggleButton1);
		tb2 = (ToggleButton) findViewById(R.id.toggleButton2);
		tb3 = (ToggleButton) findViewById(R.id.toggleButton3);
		tb4 = (ToggleButton) findViewById(R.id.toggleButton4);
		tb5 = (ToggleButton) findViewById(R.id.toggleButton5);
		tb6 = (ToggleButton) findViewById(R.id.toggleButton6);
		tb7 = (ToggleButton) findViewById(R.id.toggleButton7);
		ToggleButton[] arrToggleButton = { tb1, tb2, tb3, tb4, tb5, tb6, tb7 };

		String days = mAlarm.getDays();
		// Character i of the mask sets toggle i, with "1" meaning checked; for example "1100000"
		// checks only the first two. A mask longer than seven characters leaves the toggles as
		// they were.
		if (days.length() <= 7) {
			for (int i = 0; i < days.length(); i++) {
				String day = String.valueOf(days.charAt(i));
				if (day.equals("1")) {
					arrToggleButton[i].setChecked(true);
				} else {
					arrToggleButton[i].setChecked(false);
				}
			}
		}
		Button bt = (Button) findViewById(R.id.button_settings_save);
		bt.setOnClickListener(this);
	    // The save button is shown only for user type 0.
	    bt.setVisibility(View.GONE);
		if(WatchDao.getWatchByWatchId(mWatchId).getUserType() == 0){
			bt.setVisibility(View.VISIBLE);
		}

	}

	ToggleButton tb1, tb2, tb3, tb4, tb5, tb6, tb7;

	@Override
	public void onClick(View v) {
		TimePickerDialog tpd = null;
		switch (v.getId()) {
		case R.id.time_start: {
			tpd = new TimePickerDialog(SilencePeriodSettingActivity.this,
					new TimePickerDialog.OnTimeSetListener() {// 设置监听
						public void onTimeSet(TimePicker view,
								int hourOfDay, int minute) {
							// Stores the picked time as HHMM, so 22:30 becomes "2230"; the picker
							// opens at the previously stored time.
							mStrTimeStart = String.format(mFormatHHMM,
									hourOfDay, minute);

							mTVtimeStart.setText(Alarm
									.timeFormat(mStrTimeStart));
						}
					}, getHour(mStrTimeStart), getMinute(mStrTimeStart), true);
			tpd.show();
			break;
		}
		case R.id.time_end: {
			tpd = new TimePickerDialog(SilencePeriodSettingActivity.this,
					new TimePickerDialog.OnTimeSetListener() {// 设置监听
						public void onTimeSet(TimePicker view,
								int hourOfDay, int minute) {
							mStrTimeEnd = String.format(mFormatHHMM, hourOfDay,
									minute);

							mTVtimeEnd.setText(Alarm.timeFormat(mStrTimeEnd));
						}
					}, getHour(mStrTimeEnd), getMinute(mStrTimeEnd), true);
			tpd.show();
			break;
		}
		case R.id.button_settings_save:
			
			// Times are compared as integers, so an end of "0700" against a start of "2200" (700
			// <= 2200) is rejected, as is an end equal to the start; a period cannot run past
			// midnight.
			if(Integer.valueOf(mStrTimeEnd)<=Integer.valueOf(mStrTimeStart)){
				ToastUtil.show(this, "截至时间必须大于开始时间");
				return;
			}
			mStrDays = getSettingDays();

			setLestDisturbfornetwork();


			break;

		default:
			break;
		}

	}

	/**
	 * Splits an HHMM string numerically: "0830" parses to 830, giving hour 8 here and minute 30 in
	 * getMinute.
	 */
	public static int getHour(String strTime) {
		return Integer.valueOf(strTime) / 100;
	}

	public static int getMinute(String strTime) {
		return Integer.valueOf(strTime) % 100;
	}

	/**
	 * Builds the mask from the seven toggles in order; with none checked it returns "1111111", so
	 * a saved period always covers at least one day.
	 */
	private String getSettingDays() {
		String rtn = "";
		ToggleButton[] arrToggleButton = { tb1, tb2, tb3, tb4, tb5, tb6, tb7 };
		for (int i = 0; i < arrToggleButton.length; i++) {
			ToggleButton tb = arrToggleButton[i];
			if (tb.isChecked()) {
				rtn += "1";
			} else {
				rtn += "0";
			}
		}
		if(rtn.equals("0000000")){
			
			rtn="1111111";
		}
		return rtn;
	}

	/**
	 * Same mask as getSettingDays but without the all-days substitution, so it reflects the
	 * toggles exactly.
	 */
	private String getToggleDays() {
		String rtn = "";
		ToggleButton[] arrToggleButton = { tb1, tb2, tb3, tb4, tb5, tb6, tb7 };
		for (ToggleButton tb : arrToggleButton) {
			rtn += tb.isChecked() ? "1" : "0";
		}
		return rtn;
	}
	private void showDeleteConfirmDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.title_silence_period_delete))
				.setPositiveButton(getString(R.string.label_btn_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteLestDisturb();
							}
						})
				.setNegativeButton(getString(R.string.label_btn_cancel), null)
				.show();
	}

	/**
	 * Sends the list without the current period; the shared list is replaced only after the server
	 * accepts it.
	 */
	private void deleteLestDisturb() {
		// 显示加载框
		showLoadingView(getString(R.string.dlg_msg_requesting_network));
		String authToken = SharedPreferenceUtil.getUserToken(mContext);

		final List<Alarm> removeList = new ArrayList<Alarm>(WatchApplication.getInstance().getSilenceAlarmList());
		// Removes by index, so the position from the intent must be a valid index into the shared
		// list.
		removeList.remove(mAlarmListPostion);

		String jsonArray = getLestDisturbResponse.getLestDisturbHourJsonArrayString(removeList);

		// 发送请求
		ProcessorHelper.createWebHookService().setLestDisturb(authToken, mWatchId,
				jsonArray,
				new Callback<setLestDisturbResponse>() {
					@Override
					public void success(setLestDisturbResponse setLestDisturbResponse, Response arg1) {
						hideLoadingView();
						// 判断是否成功，如果不成功，则显示错误信息
						if (setLestDisturbResponse.isFunctionOK()) {
							WatchApplication.getInstance().getSilenceAlarmList().clear();
							WatchApplication.getInstance().getSilenceAlarmList().addAll(removeList);
							finish();
						} else {
							// 处理错误码
							ErrorCode.onHandlerErrorCode(
									SilencePeriodSettingActivity.this,
									setLestDisturbResponse.getResultCode());
							// 显示错误信息
							LocalUtils.showToast(mContext,
									setLestDisturbResponse.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						hideLoadingView();
						RetrofitError.Kind errorKind = error.getKind();
						LocalUtils
								.showToast(
										mContext,
										getString(R.string.server_error_DEFAULT)
												+ "error code:"
												+ errorKind.ordinal());

					}
				});

	}

	/**
	 * Writes the form values into a period. In add mode that is a new Alarm kept in mNewAlarm;
	 * otherwise it is the shared list's entry at the intent position, changed in place.
	 */
	private void setLestDisturb(){
		Alarm alarmSetting;
		if(mIsAddWatch){
			alarmSetting = new Alarm();
			mNewAlarm = alarmSetting;
		}else{
			alarmSetting = WatchApplication.getInstance().getSilenceAlarmList().get(mAlarmListPostion);
		}
		if(alarmSetting != null){
			alarmSetting.setStart(mStrTimeStart);
			alarmSetting.setEnd(mStrTimeEnd);
			alarmSetting.setDays(mStrDays);
		}
	}
	private void setLestDisturbfornetwork(){
		// 显示加载框
		showLoadingView(getString(R.string.dlg_msg_requesting_network));
		String authToken = SharedPreferenceUtil.getUserToken(mContext);

		// Must run before the copy below, so the copy already holds the edited entry and mNewAlarm
		// is set before it is appended.
		setLestDisturb();

		final List<Alarm> saveList = new ArrayList<Alarm>(WatchApplication.getInstance().getSilenceAlarmList());
		if(mIsAddWatch){
			saveList.add(mNewAlarm);
		}
		String jsonArray = getLestDisturbResponse.getLestDisturbHourJsonArrayString(saveList);
		// 发送请求
		ProcessorHelper.createWebHookService().setLestDisturb(authToken, mWatchId,
				jsonArray,
				new Callback<setLestDisturbResponse>() {
					@Override
					public void success(setLestDisturbResponse setLestDisturbResponse, Response arg1) {
						hideLoadingView();
						// 判断是否提交编辑成功，如果不成功，则显示错误信息
						if (setLestDisturbResponse.isFunctionOK()) {
							WatchApplication.getInstance().getSilenceAlarmList().clear();
							WatchApplication.getInstance().getSilenceAlarmList().addAll(saveList);
							finish();
						} else {
							// 处理错误码
							ErrorCode.onHandlerErrorCode(
									SilencePeriodSettingActivity.this,
									setLestDisturbResponse.getResultCode());
							// 显示错误信息
							LocalUtils.showToast(mContext,
									setLestDisturbResponse.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						hideLoadingView();
						RetrofitError.Kind errorKind = error.getKind();
						LocalUtils
								.showToast(
										mContext,
										getString(R.string.server_error_DEFAULT)
												+ "error code:"
												+ errorKind.ordinal());

					}
				});
	}

	/**
	 * Adds nothing to the saved state, so form edits are not restored from it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
