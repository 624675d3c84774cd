/*
 * Shows a call-limit switch for one watch and keeps the switch, two hint labels and a saved
 * preference in step with the server. On create it reads the watch id from the intent, shows the
 * last saved state, then fetches the server value and applies it through setSwitch, which raises
 * mSyncing so the change listener does not post it back. A user toggle updates the hints and
 * isOpen, saves the preference and posts isOpen. If that post fails or the server refuses it, the
 * switch is set back to the opposite of what was sent.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.BaseResponse;
import com.dorrinex.android.kidswatch.model.bean.CallLimitResponse;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallLimitActivity extends XBaseFragmentActivity {
	/**
	 * Falls back to 0 when the intent has no "intent_watch_id" extra; it is sent as a string in
	 * both requests.
	 */
	private long mWatchId;
	private CheckSwitchButton ivCallSwitch;
	private TextView tvCallOpenHint;
	private TextView tvCallCloseHint;
	private TextView tvLimitStatu;
	/**
	 * 1 while the switch is on, 0 while off; only updateCheckEnable sets it, and it is the value
	 * postUpdateUserLimit sends.
	 */
	private int isOpen = 0;
	/**
	 * True only while setSwitch changes the switch from code, so the listener can tell that change
	 * from a user toggle.
	 */
	private boolean mSyncing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CallLimitActivity", ",traceKKKKK, onCreate");
		setContentView(R.layout.activity_call_limit);

		// initViews runs first so the views exist before the server reply is applied to them.
		initViews();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		mWatchId = intent.getLongExtra("intent_watch_id", 0);
		getUserLimit();
	}

	private void initViews() {
		tvCallOpenHint = (TextView) findViewById(R.id.tv_switch_openshow);
		tvCallCloseHint = (TextView) findViewById(R.id.tv_switch_closeshow);
		tvLimitStatu = (TextView) findViewById(R.id.id_tv_limit_statu);
		getTitleBar().setTitle(R.string.text_call_limit);
		ivCallSwitch = (CheckSwitchButton) findViewById(R.id.check_swithc_btn_swtich_saving);
		// The cached state is shown until the server reply arrives and overrides it.
		boolean isChecked = SharedPreferencesManager
				.getCallLimitSwitch(CallLimitActivity.this);
		ivCallSwitch.setChecked(isChecked);
		updateCheckEnable(isChecked);

		ivCallSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Ignoring changes made by setSwitch keeps the server's own value, or a
						// rollback, from being posted straight back.
						if (mSyncing) {
							return;
						}
						Log.d("CallLimitActivity", ",traceKKKKK, onCheckedChanged");
						updateCheckEnable(isChecked);
						SharedPreferencesManager.setCallLimitSwitch(
								CallLimitActivity.this, isChecked);
						postUpdateUserLimit();
						Log.d("CallLimitActivity1", "onCheckedChanged");
					}
				});
	}

	private void getUserLimit() {
		showLoadingView(getResources().getString(
				R.string.dlg_msg_requesting_network));
		String userToken = SharedPreferenceUtil.getUserToken(mContext);
		NetWorkService service = ProcessorHelper.createWebHookService();
		service.getCallLimit("" + mWatchId, userToken,
				new Callback<CallLimitResponse>() {

					@Override
					public void success(CallLimitResponse response,
							Response arg1) {
						hideLoadingView();
						if(response.isFunctionOK()){
							if (response.getData() != null) {
								// A confInfo of "0" turns the switch off and any other value turns
								// it on; with no data the switch keeps its cached state.
								if (response.getData().getConfInfo().equals("0")) {
									setSwitch(false);
								} else {
									setSwitch(true);
								}
							}
						}else {
							LocalUtils.showToast(mContext, response.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						hideLoadingView();
						RetrofitError.Kind error_kind = error.getKind();
						// The code shown to the user is the ordinal of the Retrofit error kind.
						LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT)+"error code:"+error_kind.ordinal());
					}
				});
	}

	private void updateCheckEnable(boolean isChecked) {
		if (isChecked) {
			isOpen = 1;
			tvCallCloseHint.setVisibility(View.INVISIBLE);
			tvCallOpenHint.setVisibility(View.VISIBLE);
		} else {
			isOpen = 0;
			tvCallCloseHint.setVisibility(View.VISIBLE);
			tvCallOpenHint.setVisibility(View.INVISIBLE);
		}
	}
	/** Shows the state without sending it: the switch, the hints and the saved preference. */
	private void setSwitch(boolean isChecked) {
		// CompoundButton.setChecked calls the listener during the call when the state changes, so
		// the flag must be raised before it and lowered after it.
		mSyncing = true;
		ivCallSwitch.setChecked(isChecked);
		mSyncing = false;
		// The listener skipped this change, so the hints, isOpen and the preference are updated
		// here instead.
		updateCheckEnable(isChecked);
		SharedPreferencesManager.setCallLimitSwitch(CallLimitActivity.this, isChecked);
	}

	private void postUpdateUserLimit() {
		Log.d("CallLimitActivity", ",traceKKKKK, postUpdateUserLimit");
		showLoadingView(getResources().getString(
				R.string.dlg_msg_requesting_network));
		String userToken = SharedPreferenceUtil.getUserToken(mContext);
		NetWorkService service = ProcessorHelper.createWebHookService();
		Log.d("CallLimitActivity", ", traceKKKKK, postUpdateUserLimit, isOpen = " + isOpen);
		// isOpen is read when the request is built; turning the switch on sends 1.
		service.setUpdateCallLimit("" + mWatchId, userToken, isOpen,
				new Callback<BaseResponse>() {

					@Override
					public void success(BaseResponse response,
							Response arg1) {
						Log.d("CallLimitActivity", ", traceKKKKK, postUpdateUserLimit, success");
						hideLoadingView();
						if(response.isFunctionOK()){
						}else {
							// If the user turned the switch off (isOpen 0), setSwitch(true) turns
							// it back on; this also resets isOpen and the preference without
							// posting again.
							setSwitch(isOpen == 0);
							LocalUtils.showToast(mContext, response.getResultMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.d("CallLimitActivity", ", traceKKKKK, postUpdateUserLimit, failure");
						hideLoadingView();
						setSwitch(isOpen == 0);
						RetrofitError.Kind error_kind = error.getKind();
						LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT)+"error code:"+error_kind.ordinal());
					}
				});
	}

}
