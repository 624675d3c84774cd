/*
 * Shows a switch for a watch's dial-visible setting, loads the current value from the server and
 * sends changes back. The watch id and serial are read from the intent on every resume, before the
 * config is fetched. A successful fetch checks the switch when the server's mode is "1" and caches
 * that value in preferences. mIsCilckCheckBtnValid decides whether a switch change is posted to
 * the server; a failed post clears it and flips the switch back, so the revert is not posted
 * again.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.DialConfigResponse;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DialVisibleForbiddenActivity extends XBaseFragmentActivity{
	private CheckSwitchButton ivDialVisible;
	private TextView tvCallOpenHint;
	private TextView tvCallCloseHint;	
	private long mWatchId;
	private String mWatchSerial;
	private int isOpen = 0;
	private boolean mIsFirstValue = true;
	/**
	 * When true, the next switch change is posted; when false, the next change is absorbed without
	 * a request and the flag is set back to true.
	 */
	private boolean mIsCilckCheckBtnValid = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, onCreate");
		mIsFirstValue = true;
		setContentView(R.layout.activity_dial_visible_forbidden);
		initViews();			
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	private void initData(){
		// The id defaults to 0 here and is sent to the server as a decimal string.
		mWatchId = getIntent().getLongExtra("intent_watch_id", 0);
		// The serial is only used by postUpdateDialConfig.
		mWatchSerial = getIntent().getStringExtra("pajk_watchinfo_watch_sn");
		
		getDialConfig();
	}
	
	private void initViews(){
		Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, initViews");
		tvCallOpenHint = (TextView)this.findViewById(R.id.tv_switch_openshow);
		tvCallCloseHint = (TextView)this.findViewById(R.id.tv_switch_closeshow);
		
		TitleBarView titleBarView = getTitleBar();
		titleBarView.setTitle(R.string.dial_visible_forbidden_title);	
		
		ivDialVisible = (CheckSwitchButton)findViewById(R.id.check_swithc_btn_swtich_saving);
		
		ivDialVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, initViews, ivDialVisible.setOnCheckedChangeListener, onCheckedChanged");
				// Posting runs before the hint update, so the request always reflects the state
				// the switch just changed to.
				if (mIsCilckCheckBtnValid){
					postUpdateDialConfig();
				}else {
					mIsCilckCheckBtnValid = true;
				}
				// Exactly one of the two hints is visible, matching the current switch state.
				if (ivDialVisible.isChecked()){
					tvCallOpenHint.setVisibility(View.VISIBLE);
					tvCallCloseHint.setVisibility(View.INVISIBLE);
				}else{
					tvCallOpenHint.setVisibility(View.INVISIBLE);
					tvCallCloseHint.setVisibility(View.VISIBLE);
				}
				Log.d("DialVisibleForbiddenActivity","onCheckedChanged");
			}
		});
	}
	
	private void getDialConfig(){
		
		// The loading view stays up until success or failure hides it.
		showLoadingView(getResources().getString(
				R.string.dlg_msg_requesting_network));
		
		String token = SharedPreferenceUtil.getUserToken(mContext);
		ProcessorHelper.createWebHookService().getDialConfig(token,"" + mWatchId, new Callback<DialConfigResponse>() {
					@Override
					public void success(DialConfigResponse dialConfigResponse, Response response) {
						Log.d( "DialVisibleForbiddenActivity",", zhmchFFFFF, getDialConfig, success");
						Log.d( "DialVisibleForbiddenActivity",", zhmchFFFFF, getDialConfig, success");
						hideLoadingView();

						if (dialConfigResponse.isFunctionOK()) {
							if (dialConfigResponse.getData() != null) {
								// Only the mode string "1" counts as visible; any other string
								// gives false.
								boolean isShowDial = dialConfigResponse.getData().getMode().equals("1")?true:false;
								Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, getDialConfig, success, isShowDial = "+isShowDial);
								// Sets the flag before the switch is set from the server value; a
								// change the listener sees while the flag is set is posted.
								mIsCilckCheckBtnValid = true;
								ivDialVisible.setChecked(isShowDial);
								// Caches the server value locally even before any change is
								// posted.
								SharedPreferencesManager.setDialVisibleSwitch(DialVisibleForbiddenActivity.this,isShowDial);
							}
							
						} else{
							// A non-OK response leaves the switch and the cache as they were.
							LocalUtils.showToast(mContext, dialConfigResponse.getResultMsg());														

						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, getDialConfig, failure");
						hideLoadingView();
						RetrofitError.Kind kind = retrofitError.getKind();
						LocalUtils.showToast(mContext, mContext.getString(
								R.string.server_error_DEFAULT)+"error code:"+kind.ordinal());
					}
				});
	}
	
	private void postUpdateDialConfig() {

		Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, postUpdateDialConfig");
		showLoadingView(getResources().getString(R.string.dlg_msg_requesting_network));
		String token = SharedPreferenceUtil.getUserToken(mContext);
		String dialConfigStr ;
		 // The payload is a small JSON object whose mode is 1 or 0, taken from the switch state at
		 // the moment of sending.
		 if (ivDialVisible.isChecked()){
			 dialConfigStr = "{\"mode\":1}";
			 Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, postUpdateDialConfig, AAAAA");
		 }else {
			 dialConfigStr = "{\"mode\":0}";
			 Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, postUpdateDialConfig, BBBBB");
		 }
		Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, postUpdateDialConfig, success, dialConfigStr = "+dialConfigStr+", mWatchSerial = "+mWatchSerial);
		ProcessorHelper.createWebHookService().setDialConfig(token, ""+mWatchId,mWatchSerial,dialConfigStr,
				new Callback<VoidResponse>() {
					@Override
					public void success(VoidResponse moduleResponse, Response response) {
						Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, postUpdateDialConfig, service.setDialConfig, success");
						hideLoadingView();
						if (moduleResponse.isFunctionOK()) {
							// The local cache is updated only after the server accepts the new
							// value.
							SharedPreferencesManager.setDialVisibleSwitch(DialVisibleForbiddenActivity.this,ivDialVisible.isChecked());
						} else {
							LocalUtils.showToast(mContext, moduleResponse.getResultMsg());
							// Clearing the flag first makes the listener skip posting for the
							// flip-back below and set the flag again, so a failed update is not
							// retried in a loop.
							mIsCilckCheckBtnValid = false;
							ivDialVisible.setChecked(!ivDialVisible.isChecked());
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						Log.d("DialVisibleForbiddenActivity",", zhmchFFFFF, postUpdateDialConfig, service.setDialConfig, failure");
						hideLoadingView();
						RetrofitError.Kind kind = retrofitError.getKind();
						LocalUtils.showToast(mContext, mContext.getString(
								R.string.server_error_DEFAULT)+"error code:"+kind.ordinal());
						// The flag is cleared and the switch flipped back the same way as on a
						// rejected response.
						mIsCilckCheckBtnValid = false;
						ivDialVisible.setChecked(!ivDialVisible.isChecked());
					}
				});
	}
}
