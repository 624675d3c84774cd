/*
 * Lets the user create or edit one entry in the schedule list held by the LocateTimeInfo
 * singleton. Each entry holds a start and end time as "HHmm", a frequency in seconds and an
 * accuracy type. The intent's "position" extra turns on edit mode and gives the entry index;
 * without it a new entry starts from default values. Four list rows show the current values, and
 * tapping a row opens a time picker or a choice dialog that updates the row and its field, then
 * posts UPDATE_VIEWS so the list is redrawn. Save checks the period against the other entries,
 * writes the entry and calls saveLocalInfo, and the activity closes only when the registered
 * listener reports completion.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.LocateTimeInfo;
import com.dorrinex.android.kidswatch.model.bean.ParaseLocalTimeJson;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.adapter.SettingsItemAdapter;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.DateUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;

import java.util.ArrayList;

public class LocateTimeActivity extends XBaseFragmentActivity {

	private static final String TAG = "LocateTimeActivity";
	/**
	 * Formats hour and minute as two zero-padded digits each with no separator, e.g. hour 9 and
	 * minute 5 give "0905"; getHour and getMinute split this form again.
	 */
	private static final String mFormatHHMM = "%1$,02d%2$,02d";
	/**
	 * Rows shown by mAdapter, in the order start time, end time, frequency, accuracy; the same row
	 * objects are kept in the fields below so their value text can be changed in place.
	 */
	private ArrayList<SettingsItemAdapter.SettingsItemInfo> adapterData = new ArrayList<SettingsItemAdapter.SettingsItemInfo>();
	private ListView mListView;
	private ArrayList<String> mTypeValue = new ArrayList<String>();
	private boolean mEditMode; // editing an existing schedule entry
	private int mEditPosition; // index of the schedule entry being edited
	private long watchId = 0;
	private Gson mGson = new Gson();
	private ParaseLocalTimeJson mLocateTimeJson = new ParaseLocalTimeJson();
	private SettingsItemAdapter mAdapter;
	/**
	 * Last time picked in either time picker, as "HHmm"; it seeds the next picker, so the end
	 * picker opens at the last start time picked, and the initial "1000" opens the first picker at
	 * 10:00.
	 */
	private String mStrTimeStart = "1000";
	/**
	 * Start time row; its value is "HH:mm" and is what the save button stores, with the colon
	 * removed.
	 */
	private SettingsItemAdapter.SettingsItemInfo mStartTime;
	private SettingsItemAdapter.SettingsItemInfo mEndTime;
	private SettingsItemAdapter.SettingsItemInfo mFrequency;
	private SettingsItemAdapter.SettingsItemInfo mAccuracy;
	/**
	 * Frequency to store, in seconds (300 for five minutes), kept in step with the mFrequency row
	 * label.
	 */
	private int mFrequencyValue;
	/**
	 * Accuracy to store, one of the LocationSettingsActivity.ACCURACY_TYPE_ constants; the row
	 * label may name a different level, see getAccuracyValue.
	 */
	private int mAccuracyValue;
	/**
	 * Dialog content views, inflated anew each time a dialog opens; the click listeners read the
	 * radios through these fields, so they must point at the dialog that is open.
	 */
	private View mFrequencyView;
	private View mAccuracyView;
	/**
	 * Kept so that a tap on an accuracy row can close the dialog right after the choice.
	 */
	private AlertDialog accuracyDialog;
	private static final int FREQUENCY_5_MIN = 0;
	private static final int FREQUENCY_10_MIN = 1;
	private static final int FREQUENCY_15_MIN = 2;
	private static final int FREQUENCY_30_MIN = 3;
	private static final int FREQUENCY_1_HOUR = 4;
	private static final int FREQUENCY_2_HOUR = 5;
	private static final int FREQUENCY_4_HOUR = 6;

	/**
	 * Message code telling mHandler to rebind the list so changed row values are drawn.
	 */
	private static final int UPDATE_VIEWS = 0;
	
	/**
	 * Set in onResume and cleared in onPause; its callback is the only place the activity finishes
	 * itself after a save.
	 */
	private LocateTimeInfo.UpdateLocateInfoListener mListener = new LocateTimeInfo.UpdateLocateInfoListener() {
		// while device calls back settings success goback
		@Override
		public void onCompleted() {
			finish();
		}
	};
	/**
	 * Built with the default constructor on the main thread, so UPDATE_VIEWS runs updateItem there
	 * once the current click or dialog callback has returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_VIEWS:
				updateItem();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_locate_time);
		// initView must run first: it reads watchId, the edit flag and index, and finds mListView,
		// all of which intListView uses.
		initView();
		intListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocateTimeInfo.getInstance().setListener(mListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocateTimeInfo.getInstance().setListener(null);
	}

	private void initView() {
		// Defaults to 0 when absent; intListView and editAccuracy use the watch that WatchDao
		// returns for this id without a null check, so a stored watch is expected.
		watchId = getIntent().getLongExtra("intent_watch_id", 0);
		TitleBarView titleBarView = getTitleBar();
		titleBarView.setTitle(R.string.locate_time_activity_title);
		titleBarView.setRightButton(getString(R.string.save),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isTimeRight()) {
							// Edit mode changes the existing entry at mEditPosition in place, with
							// the same four values a new entry would get.
							if (mEditMode) {
								LocateTimeInfo
										.getInstance()
										.getLocateTimeJson()
										.getSchedule()
										.get(mEditPosition)
										.setS(mStartTime.value.replace(":", ""));
								LocateTimeInfo.getInstance().getLocateTimeJson()
										.getSchedule().get(mEditPosition)
										.setE(mEndTime.value.replace(":", ""));
								LocateTimeInfo.getInstance().getLocateTimeJson()
										.getSchedule().get(mEditPosition)
										.setA(mAccuracyValue);
								LocateTimeInfo.getInstance().getLocateTimeJson()
										.getSchedule().get(mEditPosition)
										.setF(mFrequencyValue);
								// Saves with the automatic location type; the screen closes later
								// through mListener, not here.
								LocateTimeInfo.getInstance().saveLocalInfo(
										mContext, watchId,
										LocationSettingsActivity.TYPE_LOCATION_AUTO);
							} else {
								// New entry: times are stored without the colon, e.g. "10:00"
								// becomes "1000", frequency in seconds and accuracy as its type
								// constant.
								ParaseLocalTimeJson.ScheduleBean scheduleBean = new ParaseLocalTimeJson.ScheduleBean();
								scheduleBean.setS(mStartTime.value.replace(":",
										""));
								scheduleBean.setE(mEndTime.value
										.replace(":", ""));
								scheduleBean.setA(mAccuracyValue);
								scheduleBean.setF(mFrequencyValue);
								// Appended at the end of the list, so a later edit addresses it by
								// the last index.
								LocateTimeInfo.getInstance().getLocateTimeJson()
										.getSchedule().add(scheduleBean);
								LocateTimeInfo.getInstance().saveLocalInfo(
										mContext, watchId,
										LocationSettingsActivity.TYPE_LOCATION_AUTO);
							}
						} else {
							// Shown when isTimeRight rejects the period; nothing is saved and the
							// screen stays open.
							LocalUtils.showToast(mContext,
									"\u975e\u6cd5\u65f6\u95f4\uff0c\u8bf7\u91cd\u7f6e\uff01");
						}
					}
				});
		String position = getIntent().getStringExtra("position");
		// Any non-null "position" means edit mode; it must parse as an int index into the schedule
		// list, or parseInt throws NumberFormatException.
		mEditMode = (position != null) ? true : false;
		if (mEditMode) {
			mEditPosition = Integer.parseInt(position);
		}
		mListView = (ListView) findViewById(R.id.locate_time_list);
	}

	private void intListView() {
		adapterData.clear();
		mStartTime = new SettingsItemAdapter.SettingsItemInfo();
		mStartTime.title = getString(R.string.power_saving_time_start);
		// Stored values are "HHmm"; timeFormat turns "0830" into "08:30" for display and for the
		// later time checks.
		String timeStart = mEditMode ? timeFormat(LocateTimeInfo.getInstance()
				.getLocateTimeJson().getSchedule().get(mEditPosition).getS())
				: "10:00";
		mStartTime.value = timeStart;
		adapterData.add(mStartTime);
		mEndTime = new SettingsItemAdapter.SettingsItemInfo();
		mEndTime.title = getString(R.string.power_saving_time_end);
		String timeEnd = mEditMode ? timeFormat(LocateTimeInfo.getInstance()
				.getLocateTimeJson().getSchedule().get(mEditPosition).getE())
				: "12:00";
		mEndTime.value = timeEnd;
		adapterData.add(mEndTime);
		mFrequency = new SettingsItemAdapter.SettingsItemInfo();
		mFrequency.title = getString(R.string.power_saving_frequency);
		String frequency = mEditMode ? getFrequencyValue(LocateTimeInfo
				.getInstance().getLocateTimeJson().getSchedule()
				.get(mEditPosition).getF()) : getString(R.string.frequency_5_min);
		mFrequency.value = frequency;
		// Taken from the same entry as the label; for a new entry the default is 5 minutes, i.e.
		// 300 seconds, matching the 5-minute label.
		int frequencyV = mEditMode ? (LocateTimeInfo.getInstance()
				.getLocateTimeJson().getSchedule().get(mEditPosition).getF())
				: 5 * 60;
		mFrequencyValue = frequencyV;

		adapterData.add(mFrequency);

		mAccuracy = new SettingsItemAdapter.SettingsItemInfo();
		mAccuracy.title = getString(R.string.locate_accuracy);
		// The watch is used without a null check, so watchId must name a stored watch.
		Watch currentWatch = WatchDao.getWatchByWatchId(watchId);
		// A new entry defaults to normal accuracy when the watch's WiFi flag is on and to low
		// otherwise; edit mode uses the stored type and its label either way.
		if (currentWatch.isOpenWifi()) {
			String accuracy = mEditMode ? getAccuracyValue(LocateTimeInfo
					.getInstance().getLocateTimeJson().getSchedule()
					.get(mEditPosition).getA()) : getString(R.string.accuracy_type_normal);
			mAccuracy.value = accuracy;
			int currentAccuracy = mEditMode ? LocateTimeInfo.getInstance()
					.getLocateTimeJson().getSchedule().get(mEditPosition)
					.getA() : LocationSettingsActivity.ACCURACY_TYPE_NORMAL;
			mAccuracyValue = currentAccuracy;
		} else {
			String accuracy = mEditMode ? getAccuracyValue(LocateTimeInfo
					.getInstance().getLocateTimeJson().getSchedule()
					.get(mEditPosition).getA()) : getString(R.string.accuracy_type_low);
			mAccuracy.value = accuracy;
			int currentAccuracy = mEditMode ? LocateTimeInfo.getInstance()
					.getLocateTimeJson().getSchedule().get(mEditPosition)
					.getA() : LocationSettingsActivity.ACCURACY_TYPE_LOW;
			mAccuracyValue = currentAccuracy;
		}
		adapterData.add(mAccuracy);

		mAdapter = new SettingsItemAdapter(LocateTimeActivity.this,
				R.layout.settings_list_item, adapterData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are told apart by their displayed title, compared with the same string
				// resources used to build them, so the four titles must stay distinct.
				String type = ((TextView) view
						.findViewById(R.id.tv_local_setting_item_title))
						.getText().toString();
				if (getString(R.string.power_saving_time_start).equals(type)) {
					// The picker is opened and a refresh posted at once; the picked value is only
					// applied in the picker callback, which posts another refresh.
					setTime(mStartTime, false);
					mHandler.sendEmptyMessage(UPDATE_VIEWS);
				} else if (getString(R.string.power_saving_time_end).equals(
						type)) {
					// true marks an end time, so hasDefinedTime also requires it to be after the
					// current start.
					setTime(mEndTime, true);
				} else if (getString(R.string.power_saving_frequency).equals(
						type)) {
					editFrequency(mFrequency);
				} else if (getString(R.string.locate_accuracy).equals(type)) {
					editAccuracy();
				}
			}
		});
	}

	/**
	 * Maps a stored accuracy type to its label. On isAsrDevice devices whose watch has GPS off,
	 * labels shift up one step: LOW shows the normal label and NORMAL or any other value the high
	 * label, matching the renamed rows in editAccuracy. Otherwise LOW and HIGH map directly and
	 * any other value shows normal.
	 */
	private String getAccuracyValue(int value) {
		String accuracy = getString(R.string.accuracy_type_low);
		Watch currentWatch = WatchDao.getWatchByWatchId(watchId);
		// A null watch falls through to the direct mapping.
		if (WatchApplication.isAsrDevice && currentWatch != null && !currentWatch.isOpenGps()) {
			if (value == LocationSettingsActivity.ACCURACY_TYPE_LOW) {
				accuracy = getString(R.string.accuracy_type_normal);
			} else if (value == LocationSettingsActivity.ACCURACY_TYPE_NORMAL) {
				accuracy = getString(R.string.accuracy_type_high);
			} else {
				accuracy = getString(R.string.accuracy_type_high);
			}
		} else {
			if (value == LocationSettingsActivity.ACCURACY_TYPE_LOW) {
				accuracy = getString(R.string.accuracy_type_low);
			} else if (value == LocationSettingsActivity.ACCURACY_TYPE_HIGH) {
				accuracy = getString(R.string.accuracy_type_high);
			} else {
				accuracy = getString(R.string.accuracy_type_normal);
			}
		}
		return accuracy;
	}

	private String getFrequencyValue(int value) {
		String frequency = getString(R.string.frequency_5_min);
		// Seconds to whole minutes, e.g. 600 gives 10 and the 10-minute label; any value not
		// listed, such as 180 (3 minutes), ends in the 3-minute label.
		int frequencyMinut = value / 60;
		if (frequencyMinut == 5) {
			frequency = getString(R.string.frequency_5_min);
		} else if (frequencyMinut == 10) {
			frequency = getString(R.string.frequency_10_min);
		} else if (frequencyMinut == 15) {
			frequency = getString(R.string.frequency_15_min);
		} else if (frequencyMinut == 30) {
			frequency = getString(R.string.frequency_30_min);
		} else if (frequencyMinut == 60) {
			frequency = getString(R.string.frequency_1_h);
		} else if (frequencyMinut == 2 * 60) {
			frequency = getString(R.string.frequency_2_h);
		} else if (frequencyMinut == 4 * 60) {
			frequency = getString(R.string.frequency_4_h);
		} else {
			frequency = getString(R.string.frequency_3_min);
		}
		return frequency;
	}

	private void updateItem() {
		// Setting the adapter again makes the ListView rebuild every row, which shows the value
		// strings changed in place.
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Opens a 24-hour picker seeded from mStrTimeStart. A picked time inside another entry, or an
	 * end time not after the start, shows the error toast and leaves info unchanged; either way
	 * the list is refreshed.
	 */
	private void setTime(final SettingsItemAdapter.SettingsItemInfo info,
			final boolean isEndTime) {
		new TimePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hr, int min) {
						// Kept even when rejected, so the next picker opens at this time; e.g.
						// 7:45 gives "0745" and then "07:45".
						mStrTimeStart = String.format(mFormatHHMM, hr, min);
						String time = timeFormat(mStrTimeStart);
						if (hasDefinedTime(time, isEndTime)) {
							LocalUtils
									.showToast(mContext, "\u975e\u6cd5\u65f6\u95f4\uff0c\u8bf7\u91cd\u7f6e\uff01");
						} else {
							info.value = time;
						}
						// Dropping a pending refresh before sending keeps at most one in the
						// queue.
						mHandler.removeMessages(UPDATE_VIEWS);
						mHandler.sendEmptyMessage(UPDATE_VIEWS);
					}
				}, getHour(mStrTimeStart), getMinute(mStrTimeStart), true)
				.show();
	}

	/**
	 * Expects digits only, as "HHmm"; "0905" parses to 905, giving hour 9 here and minute 5 in
	 * getMinute. A colon in the string would make valueOf throw NumberFormatException.
	 */
	private static int getHour(final String strTime) {
		int tmp = Integer.valueOf(strTime);
		return tmp / 100;
	}

	private static int getMinute(final String strTime) {
		int tmp = Integer.valueOf(strTime);
		return tmp % 100;
	}

	/**
	 * null yields "0000"; a four-character string gets a colon after two characters ("1230"
	 * becomes "12:30"); any other length, including an already formatted "12:30", is returned as
	 * is.
	 */
	private static String timeFormat(String time) {
		if (time == null) {
			return "0000";
		}
		String ret = time;
		if (4 == ret.length()) {
			ret = ret.substring(0, 2) + ":" + ret.substring(ret.length() - 2);
		}
		return ret;
	}

	/**
	 * Builds a new choice dialog with the radio for mFrequencyValue checked. Confirm copies the
	 * checked radio's label to mFrequency and its seconds to mFrequencyValue; cancel, back or an
	 * outside touch leave both unchanged.
	 */
	private void editFrequency(final SettingsItemAdapter.SettingsItemInfo frequency) {
		mFrequencyView = View
				.inflate(mContext, R.layout.locate_frequency, null);
		AlertDialog.Builder alertFrequency = new AlertDialog.Builder(mContext);

		alertFrequency.setView(mFrequencyView);
		alertFrequency.setPositiveButton("\u786e\u8ba4",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Radios are tested from 3 minutes up to 4 hours and the first checked one
						// wins; if none is checked, nothing changes.
						if (((RadioButton) mFrequencyView
								.findViewById(R.id.frequency_3_min_radio))
								.isChecked()) {
							mFrequency.value = getString(R.string.frequency_3_min);
							mFrequencyValue = 3 * 60;
						} else if (((RadioButton) mFrequencyView
								.findViewById(R.id.frequency_5_min_radio))
								.isChecked()) {
							mFrequency.value = getString(R.string.frequency_5_min);
							mFrequencyValue = 5 * 60;
						} else if (((RadioButton) mFrequencyView
								.findViewById(R.id.frequency_10_min_radio))
								.isChecked()) {
							mFrequency.value = getString(R.string.frequency_10_min);
							mFrequencyValue = 10 * 60;
						} else if (((RadioButton) mFrequencyView
								.findViewById(R.id.frequency_15_min_radio))
								.isChecked()) {
							mFrequency.value = getString(R.string.frequency_15_min);
							mFrequencyValue = 15 * 60;
						} else if (((RadioButton) mFrequencyView
								.findViewById(R.id.frequency_30_min_radio))
								.isChecked()) {
							mFrequency.value = getString(R.string.frequency_30_min);
							mFrequencyValue = 30 * 60;
						} else if (((RadioButton) mFrequencyView
								.findViewById(R.id.frequency_1_h_radio))
								.isChecked()) {
							mFrequency.value = getString(R.string.frequency_1_h);
							mFrequencyValue = 60 * 60;
						} else if (((RadioButton) mFrequencyView
								.findViewById(R.id.frequency_2_h_radio))
								.isChecked()) {
							mFrequency.value = getString(R.string.frequency_2_h);
							mFrequencyValue = 2 * 60 * 60;
						} else if (((RadioButton) mFrequencyView
								.findViewById(R.id.frequency_4_h_radio))
								.isChecked()) {
							mFrequency.value = getString(R.string.frequency_4_h);
							mFrequencyValue = 4 * 60 * 60;
						}
						mHandler.removeMessages(UPDATE_VIEWS);
						mHandler.sendEmptyMessage(UPDATE_VIEWS);
					}
				});
		alertFrequency.setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// Each row forwards its click with its own id; each radio starts checked only if its
		// seconds equal mFrequencyValue, so a value not in the list leaves all unchecked.
		mFrequencyView.findViewById(R.id.frequency_3_min).setOnClickListener(
				mFrequencyClick);
		((RadioButton) mFrequencyView.findViewById(R.id.frequency_3_min_radio))
				.setChecked(mFrequencyValue == (3 * 60));
		mFrequencyView.findViewById(R.id.frequency_5_min).setOnClickListener(
				mFrequencyClick);
		((RadioButton) mFrequencyView.findViewById(R.id.frequency_5_min_radio))
				.setChecked(mFrequencyValue == (5 * 60));
		mFrequencyView.findViewById(R.id.frequency_10_min).setOnClickListener(
				mFrequencyClick);
		((RadioButton) mFrequencyView.findViewById(R.id.frequency_10_min_radio))
				.setChecked(mFrequencyValue == (10 * 60));
		mFrequencyView.findViewById(R.id.frequency_15_min).setOnClickListener(
				mFrequencyClick);
		((RadioButton) mFrequencyView.findViewById(R.id.frequency_15_min_radio))
				.setChecked(mFrequencyValue == (15 * 60));
		mFrequencyView.findViewById(R.id.frequency_30_min).setOnClickListener(
				mFrequencyClick);
		((RadioButton) mFrequencyView.findViewById(R.id.frequency_30_min_radio))
				.setChecked(mFrequencyValue == (30 * 60));
		mFrequencyView.findViewById(R.id.frequency_1_h).setOnClickListener(
				mFrequencyClick);
		((RadioButton) mFrequencyView.findViewById(R.id.frequency_1_h_radio))
				.setChecked(mFrequencyValue == (60 * 60));
		mFrequencyView.findViewById(R.id.frequency_2_h).setOnClickListener(
				mFrequencyClick);
		((RadioButton) mFrequencyView.findViewById(R.id.frequency_2_h_radio))
				.setChecked(mFrequencyValue == (2 * 60 * 60));
		mFrequencyView.findViewById(R.id.frequency_4_h).setOnClickListener(
				mFrequencyClick);
		((RadioButton) mFrequencyView.findViewById(R.id.frequency_4_h_radio))
				.setChecked(mFrequencyValue == (4 * 60 * 60));
		alertFrequency.setCancelable(true);
		AlertDialog mDialog = alertFrequency.create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();

	}

	private View.OnClickListener mFrequencyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Passes the id of the tapped row, not of its radio.
			updateFrequencyViews(v.getId());
		}
	};

	/**
	 * Clears every radio, then checks the one that belongs to the row id, so exactly one stays
	 * checked; an unknown id leaves all cleared. The choice is applied only when confirmed.
	 */
	private void updateFrequencyViews(final int id) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (((RadioButton) mFrequencyView
						.findViewById(R.id.frequency_3_min_radio)).isChecked()) {
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_3_min_radio))
							.setChecked(false);
				}
				if (((RadioButton) mFrequencyView
						.findViewById(R.id.frequency_5_min_radio)).isChecked()) {
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_5_min_radio))
							.setChecked(false);
				}
				if (((RadioButton) mFrequencyView
						.findViewById(R.id.frequency_10_min_radio)).isChecked()) {
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_10_min_radio))
							.setChecked(false);
				}
				if (((RadioButton) mFrequencyView
						.findViewById(R.id.frequency_15_min_radio)).isChecked()) {
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_15_min_radio))
							.setChecked(false);
				}
				if (((RadioButton) mFrequencyView
						.findViewById(R.id.frequency_30_min_radio)).isChecked()) {
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_30_min_radio))
							.setChecked(false);
				}
				if (((RadioButton) mFrequencyView
						.findViewById(R.id.frequency_1_h_radio)).isChecked()) {
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_1_h_radio))
							.setChecked(false);
				}
				if (((RadioButton) mFrequencyView
						.findViewById(R.id.frequency_2_h_radio)).isChecked()) {
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_2_h_radio))
							.setChecked(false);
				}
				if (((RadioButton) mFrequencyView
						.findViewById(R.id.frequency_4_h_radio)).isChecked()) {
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_4_h_radio))
							.setChecked(false);
				}
				// Each row id maps to exactly one radio id.
				switch (id) {
				case R.id.frequency_3_min:
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_3_min_radio))
							.setChecked(true);
					break;
				case R.id.frequency_5_min:
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_5_min_radio))
							.setChecked(true);
					break;
				case R.id.frequency_10_min:
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_10_min_radio))
							.setChecked(true);
					break;
				case R.id.frequency_15_min:
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_15_min_radio))
							.setChecked(true);
					break;
				case R.id.frequency_30_min:
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_30_min_radio))
							.setChecked(true);
					break;
				case R.id.frequency_1_h:
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_1_h_radio))
							.setChecked(true);
					break;
				case R.id.frequency_2_h:
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_2_h_radio))
							.setChecked(true);
					break;
				case R.id.frequency_4_h:
					((RadioButton) mFrequencyView
							.findViewById(R.id.frequency_4_h_radio))
							.setChecked(true);
					break;
				}
			}
		});
	}

	/**
	 * Shows the accuracy choices for the current watch. Unlike the frequency dialog there is no
	 * confirm button: a row tap applies the choice and closes the dialog.
	 */
	private void editAccuracy() {
		Watch currentWatch = WatchDao.getWatchByWatchId(watchId);
		mAccuracyView = View.inflate(mContext, R.layout.locate_accuracy, null);
		AlertDialog.Builder alertFrequency = new AlertDialog.Builder(mContext);

		alertFrequency.setView(mAccuracyView);
		alertFrequency.setCancelable(true);
		accuracyDialog = alertFrequency.create();
		accuracyDialog.setCanceledOnTouchOutside(true);
		accuracyDialog.show();
		// The high row and its divider are made visible only when the watch's GPS flag is on.
		if (currentWatch.isOpenGps()) {
			mAccuracyView.findViewById(R.id.accuracy_high).setVisibility(View.VISIBLE);
			mAccuracyView.findViewById(R.id.accuracy_high_line).setVisibility(View.VISIBLE);
		}
		// The normal row and the low row's divider are made visible only when the watch's WiFi
		// flag is on.
		if (currentWatch.isOpenWifi()) {
			mAccuracyView.findViewById(R.id.accuracy_low_line).setVisibility(View.VISIBLE);
			mAccuracyView.findViewById(R.id.accuracy_normal).setVisibility(View.VISIBLE);
		}
		// Each radio starts checked only if it matches mAccuracyValue.
		mAccuracyView.findViewById(R.id.accuracy_low).setOnClickListener(
				mAccuracyClick);
		((RadioButton) mAccuracyView.findViewById(R.id.accuracy_low_radio))
				.setChecked(mAccuracyValue == LocationSettingsActivity.ACCURACY_TYPE_LOW);
		mAccuracyView.findViewById(R.id.accuracy_normal).setOnClickListener(
				mAccuracyClick);
		((RadioButton) mAccuracyView.findViewById(R.id.accuracy_normal_radio))
				.setChecked(mAccuracyValue == LocationSettingsActivity.ACCURACY_TYPE_NORMAL);
		mAccuracyView.findViewById(R.id.accuracy_high).setOnClickListener(
				mAccuracyClick);
		((RadioButton) mAccuracyView.findViewById(R.id.accuracy_high_radio))
				.setChecked(mAccuracyValue == LocationSettingsActivity.ACCURACY_TYPE_HIGH);
		// On isAsrDevice devices the descriptions are hidden, and with GPS off the low and normal
		// rows are renamed normal and high, the same shift getAccuracyValue applies.
		if (WatchApplication.isAsrDevice) {
			mAccuracyView.findViewById(R.id.accuracy_low_descr).setVisibility(View.GONE);
			mAccuracyView.findViewById(R.id.accuracy_normal_descr).setVisibility(View.GONE);
			mAccuracyView.findViewById(R.id.accuracy_high_descr).setVisibility(View.GONE);
			if (!currentWatch.isOpenGps()) {
				((TextView) mAccuracyView.findViewById(R.id.accuracy_low_text)).setText(getString(R.string.accuracy_type_normal));
				((TextView) mAccuracyView.findViewById(R.id.accuracy_normal_text)).setText(getString(R.string.accuracy_type_high));
			}
		}
	}

	/**
	 * A row tap selects and applies at once: it sets mAccuracyValue and the row label, posts a
	 * refresh and closes the dialog.
	 */
	private View.OnClickListener mAccuracyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			resetAccuracyViews();
			switch (v.getId()) {
			case R.id.accuracy_low:
				((RadioButton) mAccuracyView
						.findViewById(R.id.accuracy_low_radio)).setChecked(true);
				mAccuracyValue = LocationSettingsActivity.ACCURACY_TYPE_LOW;
				// On isAsrDevice devices LOW is labeled normal here whatever the GPS flag.
				if (WatchApplication.isAsrDevice) {
					mAccuracy.value = getString(R.string.accuracy_type_normal);
				} else {
					mAccuracy.value = getString(R.string.accuracy_type_low);
				}
				break;
			case R.id.accuracy_normal:
				((RadioButton) mAccuracyView.findViewById(R.id.accuracy_normal_radio))
						.setChecked(true);
				mAccuracyValue = LocationSettingsActivity.ACCURACY_TYPE_NORMAL;
				
				// Likewise NORMAL is labeled high on isAsrDevice devices.
				if (WatchApplication.isAsrDevice) {
					mAccuracy.value = getString(R.string.accuracy_type_high);
				} else {
					mAccuracy.value = getString(R.string.accuracy_type_normal);
				}
				break;
			case R.id.accuracy_high:
				((RadioButton) mAccuracyView
						.findViewById(R.id.accuracy_high_radio)).setChecked(true);
				mAccuracyValue = LocationSettingsActivity.ACCURACY_TYPE_HIGH;
				mAccuracy.value = getString(R.string.accuracy_type_high);
				break;
			}
			mHandler.removeMessages(UPDATE_VIEWS);
			mHandler.sendEmptyMessage(UPDATE_VIEWS);
			accuracyDialog.dismiss();
		}
	};

	/**
	 * Unchecks all three radios so only the tapped one ends checked.
	 */
	private void resetAccuracyViews() {
		if (((RadioButton) mAccuracyView.findViewById(R.id.accuracy_low_radio))
				.isChecked()) {
			((RadioButton) mAccuracyView.findViewById(R.id.accuracy_low_radio))
					.setChecked(false);
		}
		if (((RadioButton) mAccuracyView.findViewById(R.id.accuracy_normal_radio)).isChecked()) {
			((RadioButton) mAccuracyView
					.findViewById(R.id.accuracy_normal_radio)).setChecked(false);
		}
		if (((RadioButton) mAccuracyView.findViewById(R.id.accuracy_high_radio))
				.isChecked()) {
			((RadioButton) mAccuracyView.findViewById(R.id.accuracy_high_radio))
					.setChecked(false);
		}
	}

	/**
	 * Checks whether a picked time falls inside another schedule entry,
	 * or, for an end time, is not after the start time.
	 */
	private boolean hasDefinedTime(final String timeStr,
			final boolean isEndTime) {
		// The picked time and each entry are parsed with the same "HH:mm" pattern so they compare
		// on one clock; count tracks list positions and is also increased for the skipped entry.
		long setTime = DateUtil.string2Long(timeStr, "HH:mm");
		int count = 0;
		for (ParaseLocalTimeJson.ScheduleBean bean : LocateTimeInfo.getInstance()
				.getLocateTimeJson().getSchedule()) {
			long startTime = DateUtil.string2Long(timeFormat(bean.getS()),
					"HH:mm");
			long endTime = DateUtil.string2Long(timeFormat(bean.getE()),
					"HH:mm");
			if (mEditMode && count == mEditPosition) {// skip the entry being edited
				++count;
				continue;
			}
			// Inclusive: with an entry 08:00–09:00, both 08:00 and 09:00 are rejected, while 09:01
			// passes this loop.
			if (setTime >= startTime && setTime <= endTime) {
				// locate times in settings !!
				return true;
			}
			++count;
		}
		if (isEndTime) {
			String time = mStartTime.value;
			// An end equal to the start is rejected too: start 10:00 and end 10:00 give true.
			if (setTime <= DateUtil.string2Long(timeFormat(time), "HH:mm")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks that the period does not overlap another schedule entry
	 * and that it ends after it starts.
	 */
	private boolean isTimeRight() {
		long startTime = DateUtil.string2Long(timeFormat(mStartTime.value),
				"HH:mm");
		long endTime = DateUtil.string2Long(timeFormat(mEndTime.value),
				"HH:mm");

		// Worked out first but returned only if no overlap is found, so a reversed period that
		// also overlaps still gives false.
		boolean notCross = (endTime > startTime);

		int count = 0;
		for (ParaseLocalTimeJson.ScheduleBean bean : LocateTimeInfo.getInstance()
				.getLocateTimeJson().getSchedule()) {
			long currentStartTime = DateUtil.string2Long(
					timeFormat(bean.getS()), "HH:mm");
			long currentEndTime = DateUtil.string2Long(timeFormat(bean.getE()),
					"HH:mm");
			if (mEditMode && count == mEditPosition) {// skip the entry being edited
				++count;
				continue;
			}
			// Three inclusive overlap tests: another entry starting inside this period, ending
			// inside it, or enclosing it. For 10:00–12:00, an entry 12:00–13:00 fails the first
			// test because touching ends count, and 09:00–13:00 is caught only by the third.
			if (startTime <= currentStartTime && currentStartTime <= endTime) {
				// start time between in settings !!
				return false;
			}
			if (startTime <= currentEndTime && currentEndTime <= endTime) {
				// end time between in settings !!
				return false;
			}
			if (startTime >= currentStartTime && currentEndTime >= endTime) {
				// set time between in settings !!
				return false;
			}
			++count;
		}

		// true only when the end is strictly after the start, so a period crossing midnight such
		// as 22:00–06:00 is rejected.
		return notCross;
	}
}
