/*
 * Shows and edits a watch's scheduled power-on/power-off settings. onCreate requests the current
 * schedule from the server, then binds the rows, the on/off switch and the save button. The server
 * reply overwrites the on/off times, the switch and the cached switch value. Each time row opens a
 * 24-hour TimePickerDialog that writes back a four-digit "HHmm" string. Save sends the power times
 * and isOpen, and the activity closes only when the server accepts them. A separate saving-time
 * section is shown or hidden by tapping an ImageView, using its enabled flag as the toggle state.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.Alarm;
import com.dorrinex.android.kidswatch.model.bean.getOpenWatchTimerResponse;
import com.dorrinex.android.kidswatch.model.bean.setOpenWatchTimerResponse;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PowerSavingActivity extends XBaseFragmentActivity implements View.OnClickListener {


	private Context mContext;

	
	private CheckSwitchButton mCheckPowerTime;
	private TextView tvStartUpOpenShow;
	private TextView tvStartUpCloseShow;

	TextView mTVtimeStart;
	/**
	 * Times in this class are four-digit "HHmm" strings. This one is shown by mTVtimeStart inside
	 * layout1 and changed only by its picker.
	 */
	String mStrTimeStart = "0600";
	
	TextView mTVtimeEnd;
	String mStrTimeEnd = "2200";
	
	/**
	 * Its enabled flag is the toggle state for layout1. Enabled means the time section is visible.
	 */
	private ImageView mCheckPowerSaving;

	int mInternalTime = 10;
	/**
	 * Starts at this default and is replaced by the server reply or the power-on picker. Save
	 * sends the current value.
	 */
	String mPoweronTimeStart = "0600";	
	TextView mTVtimePoweron;
	
	String mPoweroffTimeEnd = "2200";
	TextView mTVtimePoweroff;
	
	/**
	 * layout1 follows mCheckPowerSaving. layout2 holds the power-on/off rows and follows the
	 * switch through setSwitchUp.
	 */
	LinearLayout layout1 , layout2;
	
	/**
	 * Read from the intent in onCreate. It is -1 when the extra is missing.
	 */
	private long mWatchId = 0;
	
	/**
	 * Mirrors the switch. setSwitchUp keeps it current, and save sends it.
	 */
	private boolean isOpen = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_saving_layout);

		if (mContext == null) {
			mContext = this;
		}

		layout1 = (LinearLayout) findViewById(R.id.time_layout);
		layout2 = (LinearLayout) findViewById(R.id.power_layout);
		
		// Every request and the WatchDao lookup use this id.
		mWatchId = getIntent().getLongExtra("intent_watch_id", -1);
		
    	// The request starts before onActivityCreated binds the views. Its callback updates
    	// mCheckPowerTime and the power-time labels, so it must arrive after onCreate returns.
    	getOpenWatchTimer(mWatchId);
		

		initTitleBar();
		onActivityCreated();
    }
    
    private void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.power_title_open_set);			
		}
	}
    
    // 获取设置的的开关机
  	private void getOpenWatchTimer(long watchID) {
  		// The loading view stays up until either callback hides it.
  		showLoadingView(getString(R.string.dlg_msg_requesting_network));
  		String token = SharedPreferenceUtil.getUserToken(mContext);
  		ProcessorHelper.createWebHookService().getOpenWatchTimer(token, watchID,
  				new Callback<getOpenWatchTimerResponse>() {

  					@Override
  					public void success(getOpenWatchTimerResponse json, Response response) {
  						hideLoadingView();
  						if(json.isFunctionOK()){
  							updateActivityLayoutPower(json);
  						}else{
  							LocalUtils.showToast(mContext,
  									json.getResultMsg());
  						}
  					}

  					@Override
  					public void failure(RetrofitError error) {
  						hideLoadingView();
  						RetrofitError.Kind errorKind = error.getKind();
  						// On transport failure the toast adds the RetrofitError kind's ordinal to
  						// the default server message.
  						LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
  					}
  				});
  	}
  	
  	// 设置的开关机
  	private void setOpenWatchTimer(long watchID, String timerJsonArray) {
  		String token = SharedPreferenceUtil.getUserToken(mContext);
  		ProcessorHelper.createWebHookService().setOpenWatchTimer(token, watchID, timerJsonArray,
  				new Callback<setOpenWatchTimerResponse>() {

  					@Override
  					public void success(setOpenWatchTimerResponse json, Response response) {
  						if(json.isFunctionOK()){
  							finish();
  						}else{
  							LocalUtils.showToast(mContext,
  									json.getResultMsg());
  						}
  					}

  					@Override
  					public void failure(RetrofitError error) {
  						RetrofitError.Kind errorKind = error.getKind();
  						LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
  					}
  				});
  	}



	private void onActivityCreated() {
        mCheckPowerSaving = (ImageView) findViewById(R.id.checkswithcbutton_power_saving);
        findViewById(R.id.rl_switch_power_saving).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A disabled icon means the section is hidden. A tap shows it and enables the
				// icon, and the next tap reverses both.
				if(!mCheckPowerSaving.isEnabled()){
					layout1.setVisibility(View.VISIBLE);
					mCheckPowerSaving.setEnabled(true);
				}else{
					layout1.setVisibility(View.GONE);
					mCheckPowerSaving.setEnabled(false);
				}
				
			}
		});

        tvStartUpOpenShow = (TextView) findViewById(R.id.tv_switch_openshow);
        tvStartUpCloseShow = (TextView) findViewById(R.id.tv_switch_closeshow);
        mCheckPowerTime = (CheckSwitchButton) findViewById(R.id.check_swithc_btn_swtich_saving);
        
        LinearLayout simpleview = (LinearLayout) findViewById(R.id.action_item_power_saving_time_start);
        simpleview.setOnClickListener(this);
        // Each of the four rows reuses the same list-item layout. Its icon and arrow are hidden,
        // and only the title and the blue subtitle time are used.
        ImageView img = (ImageView) simpleview
                .findViewById(R.id.list_item_image);
        img.setBackgroundResource(R.drawable.settings_icon_account);
        img.setVisibility(View.GONE);
        img = (ImageView) simpleview.findViewById(R.id.arrow);
        img.setBackgroundResource(R.drawable.settings_icon_account);
        img.setVisibility(View.GONE);

        TextView tv = (TextView) simpleview.findViewById(R.id.list_item_title);
        tv.setText(R.string.power_saving_time_start);

        mTVtimeStart = (TextView) simpleview.findViewById(R.id.list_item_subtitle);
        // Alarm.timeFormat turns the "HHmm" string into the shown text.
        mTVtimeStart.setText(Alarm.timeFormat(mStrTimeStart));
        mTVtimeStart.setTextColor(getResources().getColor(R.color.main_blue));
        simpleview.setVisibility(View.VISIBLE);
 
        
        LinearLayout view1 = (LinearLayout) findViewById(R.id.action_item_power_saving_time_end);
        view1.setOnClickListener(this);
        ImageView img1 = (ImageView) view1
                .findViewById(R.id.list_item_image);
        img1.setBackgroundResource(R.drawable.settings_icon_account);
        img1.setVisibility(View.GONE);
        img1 = (ImageView) view1.findViewById(R.id.arrow);
        img1.setBackgroundResource(R.drawable.settings_icon_account);
        img1.setVisibility(View.GONE);

        tv = (TextView) view1.findViewById(R.id.list_item_title);
        tv.setText(R.string.power_saving_time_end);

        mTVtimeEnd = (TextView) view1.findViewById(R.id.list_item_subtitle);
        mTVtimeEnd.setText(Alarm.timeFormat(mStrTimeEnd));
        mTVtimeEnd.setTextColor(getResources().getColor(R.color.main_blue));
        view1.setVisibility(View.VISIBLE);
        
        
         LinearLayout view3 = (LinearLayout) findViewById(R.id.action_item_power_on_time);
         view3.setOnClickListener(this);
         ImageView img3 = (ImageView) view3
                 .findViewById(R.id.list_item_image);
         img3.setBackgroundResource(R.drawable.settings_icon_account);
         img3.setVisibility(View.GONE);
         img3 = (ImageView) view3.findViewById(R.id.arrow);
         img3.setBackgroundResource(R.drawable.settings_icon_account);
         img3.setVisibility(View.GONE);

         tv = (TextView) view3.findViewById(R.id.list_item_title);
         tv.setText(R.string.power_saving_time_poweron);

         mTVtimePoweron = (TextView) view3.findViewById(R.id.list_item_subtitle);
         mTVtimePoweron.setText(Alarm.timeFormat(mPoweronTimeStart));
         mTVtimePoweron.setTextColor(getResources().getColor(R.color.main_blue));
         view3.setVisibility(View.VISIBLE);
      
         
         LinearLayout view4 = (LinearLayout) findViewById(R.id.action_item_power_off_time);
         view4.setOnClickListener(this);
         ImageView img4 = (ImageView) view4
                 .findViewById(R.id.list_item_image);
         img4.setBackgroundResource(R.drawable.settings_icon_account);
         img4.setVisibility(View.GONE);
         img4 = (ImageView) view4.findViewById(R.id.arrow);
         img4.setBackgroundResource(R.drawable.settings_icon_account);
         img4.setVisibility(View.GONE);

         tv = (TextView) view4.findViewById(R.id.list_item_title);
         tv.setText(R.string.power_saving_time_poweroff);

         mTVtimePoweroff = (TextView) view4.findViewById(R.id.list_item_subtitle);
         mTVtimePoweroff.setText(Alarm.timeFormat(mPoweroffTimeEnd));
         mTVtimePoweroff.setTextColor(getResources().getColor(R.color.main_blue));
         view4.setVisibility(View.VISIBLE);
      

         Button buttonSave = (Button) findViewById(R.id.button_settings_save);
         buttonSave.setOnClickListener(this);
         // the save button is shown only for user type 0
         if(WatchDao.getWatchByWatchId(mWatchId).getUserType() == 0){
        	 buttonSave.setVisibility(View.VISIBLE);
         }
         
         // The cached switch value fills the screen until the server reply replaces it.
         isOpen = SharedPreferencesManager.getOpenDeviceSwitch(PowerSavingActivity.this);
         // Called directly because the change listener is attached only below. Without this call,
         // layout2 and the open/close labels would not match the initial switch state.
         setSwitchUp(isOpen);
         mCheckPowerTime.setChecked(isOpen);
         mCheckPowerTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

 			@Override
 			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 				setSwitchUp(isChecked);
 			}
         });

    }
    
    
    /**
     * Besides the labels, this stores the server times in the fields, so a save without edits
     * sends them back unchanged. A null reply leaves everything as it was.
     */
    private  void updateActivityLayoutPower(getOpenWatchTimerResponse json){

    	if(json == null){
    		return;
    	}


    	mCheckPowerTime.setChecked(json.getWatchOpenEnable());
    	// Keeps the cached switch value equal to the server's, so the next opening starts from it.
    	SharedPreferencesManager.setOpenDeviceSwitch(PowerSavingActivity.this, json.getWatchOpenEnable());
    	mPoweronTimeStart = json.getOpenWatchPowerOnTime();
    	mPoweroffTimeEnd = json.getOpenWatchPowerOffTime();
    	mTVtimePoweron.setText(Alarm.timeFormat(json.getOpenWatchPowerOnTime()));
    	mTVtimePoweroff.setText(Alarm.timeFormat(json.getOpenWatchPowerOffTime()));

    }
    

	/**
	 * Only one of the two open/close labels is visible at a time. INVISIBLE keeps the hidden
	 * label's space, while layout2 uses GONE and gives up its space.
	 */
	private void setSwitchUp(boolean isChecked) {
		isOpen = isChecked;
		if(isChecked){
			layout2.setVisibility(View.VISIBLE);
			tvStartUpOpenShow.setVisibility(View.VISIBLE);
			tvStartUpCloseShow.setVisibility(View.INVISIBLE);

		}else{
			layout2.setVisibility(View.GONE);
			tvStartUpCloseShow.setVisibility(View.VISIBLE);
			tvStartUpOpenShow.setVisibility(View.INVISIBLE);
		}
	}
	
    @Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.action_item_power_saving_time_start:
			TimePickerDialog mdialog = new TimePickerDialog(this,
					TimePickerDialog.THEME_HOLO_LIGHT,new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Zero-pads hour and minute to two digits each. For example, hour 7
							// and minute 5 give "0705" and 22:00 gives "2200". The grouping flag
							// has no effect below 1000.
							mStrTimeStart = String.format("%1$,02d%2$,02d", hourOfDay,minute);
							mTVtimeStart.setText(Alarm.timeFormat(mStrTimeStart));	
						}
					},
					SilencePeriodSettingActivity.getHour(mStrTimeStart),
					SilencePeriodSettingActivity.getMinute(mStrTimeStart),
					true);
			mdialog.show();
			break;
		case R.id.action_item_power_saving_time_end:
			TimePickerDialog mdialog1 = new TimePickerDialog(this,
					TimePickerDialog.THEME_HOLO_LIGHT,new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							mStrTimeEnd = String.format("%1$,02d%2$,02d", hourOfDay,minute);
							mTVtimeEnd.setText(Alarm.timeFormat(mStrTimeEnd));
						}
					},
					SilencePeriodSettingActivity.getHour(mStrTimeEnd),
					SilencePeriodSettingActivity.getMinute(mStrTimeEnd),
					true);
			mdialog1.show();
			break;

		case R.id.action_item_power_on_time:
			TimePickerDialog mPowerdialog3 = new TimePickerDialog(this,
					TimePickerDialog.THEME_HOLO_LIGHT,new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							mPoweronTimeStart = String.format("%1$,02d%2$,02d", hourOfDay,minute);
							mTVtimePoweron.setText(Alarm.timeFormat(mPoweronTimeStart));
						}
					},
					SilencePeriodSettingActivity.getHour(mPoweronTimeStart),
					SilencePeriodSettingActivity.getMinute(mPoweronTimeStart),
					true);
			mPowerdialog3.show();
			break;
		case R.id.action_item_power_off_time:
			TimePickerDialog mPowerdialog4 = new TimePickerDialog(this,
					TimePickerDialog.THEME_HOLO_LIGHT,new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							mPoweroffTimeEnd  = String.format("%1$,02d%2$,02d", hourOfDay,minute);
							mTVtimePoweroff.setText(Alarm.timeFormat(mPoweroffTimeEnd));
						}
					},
					SilencePeriodSettingActivity.getHour(mPoweroffTimeEnd),
					SilencePeriodSettingActivity.getMinute(mPoweroffTimeEnd),
					true);
			mPowerdialog4.show();
			break;
			
		case R.id.button_settings_save:
			
			// The request is built from the power-off time, the power-on time and isOpen, passed
			// in that order.
			String timer =  getOpenWatchTimerResponse.getPowerJsonArrayString(
					mPoweroffTimeEnd, mPoweronTimeStart, isOpen);
			setOpenWatchTimer(mWatchId, timer);
			
			// The cache is written right away, before the server answers, so it holds the new
			// switch value even if the request is refused or fails.
			SharedPreferencesManager.setOpenDeviceSwitch(PowerSavingActivity.this,isOpen);
			break;
			
		default:
			break;
		}
	}
    
    
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
