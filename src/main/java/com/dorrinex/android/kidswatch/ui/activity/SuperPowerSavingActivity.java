/*
 * Shows and changes a watch's super power-saving (deep) mode. onCreate first shows the locally
 * stored state, then replaces it with the server's value once getSuperSavingPowerInfo returns;
 * only admin users get the save button. Saving with the switch on calls the server at once, but
 * saving with it off asks for confirmation, texts the watch, and calls the server only after the
 * sent-SMS broadcast reports success. A confirmed update is written to preferences and the watch
 * table before the screen closes. Both SMS receivers are registered in onCreate and must be
 * unregistered in onDestroy.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.getSuperSavingPowerInfoResponse;
import com.dorrinex.android.kidswatch.model.bean.updateSuperPowerModeResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuperPowerSavingActivity extends XBaseFragmentActivity implements View.OnClickListener {
    private CheckSwitchButton mCheckPowerSaving;

    /**
     * Replaced in onCreate by the intent extra, which defaults to -1 rather than 0.
     */
    private long mWatchId = 0;

    /**
     * Holds this activity itself; set once in onCreate and used by the callbacks and receivers for
     * toasts.
     */
    private Context mContext;

    /**
     * Mutually exclusive hint labels; updateCheckEnable keeps exactly one of them visible.
     */
    private TextView  tv_superpower_closeshow,tv_superpower_openshow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_power);
        if (mContext == null) {
            mContext = this;
        }
        initView();
        Intent intent = getIntent();
        mWatchId = intent.getLongExtra("intent_watch_id", -1);
        // The reply writes to mCheckPowerSaving, which is only assigned later in
        // onActivityCreated; this relies on the async callback arriving after onCreate returns.
        getSuperSavingPowerInfo(mWatchId);
    	
        initTitleBar();
        onActivityCreated();

        // sendMessage drives the server update after the SMS is sent, so it must be registered
        // before any send; both registrations are paired with unregisterReceiver in onDestroy.
        registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
        registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
        
    }
    
    private void initView() {
    	tv_superpower_closeshow = (TextView)findViewById(R.id.tv_superpower_closeshow);
    	tv_superpower_openshow  = (TextView)findViewById(R.id.tv_superpower_openshow);
    }
	 
    
 
    @Override
	protected void onDestroy() {
		super.onDestroy();		
		unregisterReceiver(receiver);
		unregisterReceiver(sendMessage);
	}


	private void initTitleBar() {
        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.power_saving_setting_admin);
        }
    }

    // 获取超级省电的信息
    private void getSuperSavingPowerInfo(long watchId){
    	showLoadingView(getString(R.string.dlg_msg_requesting_network));
    	String token = SharedPreferenceUtil.getUserToken(mContext);
    	ProcessorHelper.createWebHookService().getSuperSavingPowerInfo(token, watchId, new Callback<getSuperSavingPowerInfoResponse>() {
    		
			@Override
			public void success(getSuperSavingPowerInfoResponse response, Response response2) {
				hideLoadingView();
                if (response.isFunctionOK()) {
                	mCheckPowerSaving.setChecked(response.getDeepMode());
                	// Storing the server value makes the next opening start from it.
                	SharedPreferencesManager.setSuperPowerSwitch(SuperPowerSavingActivity.this, response.getDeepMode());
                }else{
                    LocalUtils.showToast(mContext, response.getResultMsg());
                }
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				 hideLoadingView();
                 RetrofitError.Kind errorKind = retrofitError.getKind();
                 LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
    }
    
    /**
     * INVISIBLE rather than GONE keeps both labels' layout space, so toggling does not shift the
     * screen.
     */
    private void updateCheckEnable(boolean status){
        if(status){
        	tv_superpower_closeshow.setVisibility(View.INVISIBLE);
        	tv_superpower_openshow.setVisibility(View.VISIBLE);
        }else{

        	tv_superpower_closeshow.setVisibility(View.VISIBLE);
        	tv_superpower_openshow.setVisibility(View.INVISIBLE);
        }
        
    }

     
    private void onActivityCreated() {
       
        // 设置是否启用超级省电模式的逻辑
        mCheckPowerSaving = (CheckSwitchButton) findViewById(R.id.checkswithcbutton_power_saving);
        
        Button button = (Button) findViewById(R.id.button_settings_save);
        button.setOnClickListener(this);
        // 只有管理员才显示保存按钮
        Watch watchModel = WatchDao.getWatchByWatchId(mWatchId);
        // A user type of 0 marks an admin; other users keep whatever visibility the layout gives
        // the button and so cannot save.
        if (watchModel.getUserType() == 0) { // 管理员
            button.setVisibility(View.VISIBLE);
        }

        // Shown immediately so the screen is not blank while the server request runs.
        boolean enable = SharedPreferencesManager.getSuperPowerSwitch(this);
        updateCheckEnable(enable);
        mCheckPowerSaving.setChecked(enable);
        // Toggling only swaps the hint labels; nothing is sent until save is pressed.
        mCheckPowerSaving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	updateCheckEnable(isChecked);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_settings_save) {
            // Switching off takes the confirmation and SMS path, and the server is updated only
            // once the message has gone out.
            if(mCheckPowerSaving.isChecked()){// 开启
            	udpateSuperSaveMode();
            }else{//关闭
                showDialog();
            }
            
        }

    }
    
    //  修改是否启用超级省电模式的逻辑
    private void udpateSuperSaveMode(){
    	showLoadingView(getString(R.string.dlg_msg_requesting_network));
    	String userToken = SharedPreferenceUtil.getUserToken(mContext);
    	// Reads the switch at call time, so on the SMS path the value sent is whatever the switch
    	// shows when the sent broadcast arrives.
    	int deepMode = mCheckPowerSaving.isChecked()?1:0;
    	ProcessorHelper.createWebHookService().updateSuperPowerModeResponse(userToken, mWatchId, deepMode, new Callback<updateSuperPowerModeResponse>() {
            @Override
            public void success(updateSuperPowerModeResponse responseVO, Response response) {
                hideLoadingView();
                // 判断请求是否成功
                if (responseVO.isFunctionOK()) {
                	
                	System.out.println("--------------watchId--------------"+mWatchId);
                	
                	 LocalUtils.showToast(mContext, getString(R.string.save_success));
 	                 // Preferences and the database are changed only after the server confirms, so
 	                 // a failed request leaves local state as it was.
 	                 SharedPreferencesManager.setSuperPowerSwitch(SuperPowerSavingActivity.this, mCheckPowerSaving.isChecked());
 	                 WatchDao.updateDeepModeByWatchId(mWatchId, mCheckPowerSaving.isChecked() ? 1 : 0);
 	                                 
	                 finish();

                } else {
                	ErrorCode.onHandlerErrorCode(SuperPowerSavingActivity.this, responseVO.getResultCode());

                    LocalUtils.showToast(mContext, responseVO.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoadingView();
                RetrofitError.Kind errorKind = retrofitError.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }
 
    //发送信息开关超级省电模式
	  
	 private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Delivery reports are only logged and change no state.
				System.out.println("-------------------表示对方成功收到短信---------");
			}
		  };

//发送信息开关超级省电模式
    private BroadcastReceiver sendMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result code is the one SmsManager sets on the sent PendingIntent; RESULT_OK
			// means the message left the phone, and only then is the server told.
			if (getResultCode() == Activity.RESULT_OK) {
				System.out.println("-------------------发送成功---------");
				udpateSuperSaveMode();

			} else {
				Toast.makeText(mContext, "发送失败,请确认短信权限", Toast.LENGTH_LONG).show();
				System.out.println("-------------------发送失败+---------"+ getResultCode());
			}
		}
	  };
String SENT_SMS_ACTION = "SENT_SMS_ACTION";  
String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";  	  
		//直接给手表发送短信关闭手表的省电模式。
    private void sendUpdateSuperSaveMessage(long watchId) {
        Watch watchModel = WatchDao.getWatchByWatchId(watchId);
        SmsManager sManager = SmsManager.getDefault();
        // Both PendingIntents use request code 0, but their different actions keep them distinct
        // and route them to the two receivers registered in onCreate.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT_SMS_ACTION), 0);
        PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED_SMS_ACTION), 0);
        System.out.println("----------------getMobile------------"+watchModel.getMobile());
        // With no stored number, no SMS is sent and no sent broadcast follows, so switching off
        // never reaches the server.
        if(!TextUtils.isEmpty(watchModel.getMobile())){
        	sManager.sendTextMessage(watchModel.getMobile(), null, "DEEPPW:CLOSE", sentPI, deliveryPI);
        }else{
        	Toast.makeText(mContext, "手表号码为空，无法发送短信", Toast.LENGTH_LONG).show();
        }
        
		System.out.println("--------------sendUpdateSuperSaveMessage--------------");
    }

    /**
     * 跳转到发送短信的界面。
     *
     * @param phoneNumber 号码
     * @param message 短信内容
     */
    public void doSendSMSTo(String phoneNumber, String message) {
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
    }

    private void showDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this, 5);
        builder.setTitle("温馨提醒");
        builder.setMessage("关闭此功能，本机将发一条普通短信通知手表，不会产生正常短信费之外的其它费用，请放心使用。是否同意？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				   // Only "yes" starts the SMS; "no" has no listener and just closes the dialog,
				   // leaving the change unsaved.
				   sendUpdateSuperSaveMessage(mWatchId);//发送信息
			}
		});
         
        builder.setNegativeButton("否", null);
        builder.show();
    	
    }
    
}
