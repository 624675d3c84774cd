/*
 * Sends a bind request for a watch, identified by the watch URL and admin mobile from the intent,
 * and runs a 30-second countdown before the request can be resent. onCreate reads the intent
 * extras, builds a hint that names the admin by nickname or else by mobile, and wires the button.
 * A click disables the button, starts the countdown and calls requestBindWatch. MyHandler then
 * delivers one delayed message per second to handleMesage, which lowers the count until
 * setRequestTime(0) re-enables the button. A success reply opens BindActivity, and result code
 * "0001" ends the countdown at once so the user can resend.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchCodeVerifyActivity extends XBaseFragmentActivity implements View.OnClickListener{
	private static final int MSG_TIMER = 1;
	private static final int MSG_TIMER_REQUEST = 4105;
	private static final int MSG_VERIFY_FAILD = 4099;
	private static final int MSG_VERIFY_OK = 65585;
	/**
	 * Intent extra keys shared with the screens that start this one.
	 */
	public static final String ACTION_BARCODE_WATCH_WATCHURL = "action_barcode_watch_watchurl";
	public static final String ACTION_BARCODE_WATCH_WATCHID = "action_barcode_watch_watchid";
	public static final String ACTION_BARCODE_WATCH_WATCHADMIN = "action_barcode_watch_watch_admin";
	public static final String ACTION_BARCODE_WATCH_WATCH_ADMINMOBILE = "action_barcode_watch_watch_adminmobile";
	public static final String ACTION_MODIFY_WATCH_MOBILE = "action_modify_watch_mobile";
	public static final String ACTION_MODIFY_WATCH_MOBILE_PHONENUMBER = "action_modify_watch_mobile_phonenumber";
	public static final String ACTION_MODIFY_WATCH_KEY_ID = "action_modify_watch_key_id";
	public static final String ACTION_MODIFY_WATCH_ID = "action_modify_watch_id";
	private MyHandler mHandler;
	private boolean mIsRequestSend;
	private Button mButtonBind;
	private Context mContext;
	/**
	 * -1 stands for "no watch id" and is also the default when the extra is missing.
	 */
	private long mWatchId = -1;
	/**
	 * Static handle to the live instance; onDestroy clears it only if it still points to this
	 * instance, so a newer instance's value is not wiped.
	 */
	static Activity requestactivity ;
	private TextView mShowRequireint;
	private String mWatchUrl;
	private String madminNickName;
	private String madminMobile;
	private boolean mMobileModify;
	 
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
	super.onCreate(savedInstanceState); 
	setContentView(R.layout.watch_code_verify_layout);
	if(mContext == null) {
		mContext = this;
	}
	requestactivity = this;
	// The handler must exist before the button is wired, because a click posts countdown messages
	// through it.
	mHandler = new MyHandler(this);
	mButtonBind = (Button) findViewById(R.id.button_bind_require);
	mShowRequireint = (TextView) findViewById(R.id.add_watch_text);
	// The button listener is set only inside this block, so without an intent the button does
	// nothing.
	if (getIntent() != null) {
		mWatchUrl = getIntent().getStringExtra(
				ACTION_BARCODE_WATCH_WATCHURL);
		mMobileModify = getIntent().getBooleanExtra(ACTION_MODIFY_WATCH_MOBILE, false);
		mWatchId = getIntent().getLongExtra(
				ACTION_BARCODE_WATCH_WATCHID, -1);
		madminNickName = getIntent().getStringExtra(
				ACTION_BARCODE_WATCH_WATCHADMIN);
		madminMobile = getIntent().getStringExtra(
				ACTION_BARCODE_WATCH_WATCH_ADMINMOBILE);
		String mAddWatchHit = "";
		// With a nickname the hint reads hint + nickname + " " + hint1; without one it reads hint
		// + " " + mobile + " " + hint1.
		if(!TextUtils.isEmpty(madminNickName)) {
			mAddWatchHit = getString(R.string.add_watch_hint)
					+ madminNickName
					+ " " + getString(R.string.add_watch_hint1);
		} else {
			mAddWatchHit = getString(R.string.add_watch_hint)
					+ " " + madminMobile
					+ " " + getString(R.string.add_watch_hint1);
		}
		
		mShowRequireint.setText(mAddWatchHit);

		mButtonBind.setOnClickListener(this);
	}
	initTitleBar();
	} 
	
	private void initTitleBar() {
		TitleBarView mTitleBar = getTitleBar();
		if (mTitleBar != null) {
			mTitleBar.setTitle(R.string.require_watch_hint);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_bind_require) {
			mIsRequestSend = true;
			startRequestCounter();
			// The 30 here matches the countdown start in startRequestCounter; change both
			// together.
			String mRequestWait = String.format(getString(R.string.bind_watch_hint_wait), 30);
			mButtonBind.setText(mRequestWait);
			// The button stays disabled until the count reaches 0 or the server answers "0001".
			mButtonBind.setEnabled(false);
			requestBindWatch(mWatchId);
		} 
	}
	
	/**
	 * 0 resets the button to its resend state; any other value only updates the remaining-seconds
	 * text.
	 */
	private void setRequestTime(int lastTime) {
		if(lastTime ==  0) {
			mIsRequestSend = false;
			mButtonBind.setEnabled(true);
			mButtonBind.setText(getString(R.string.bind_watch_hint_resend));
		} else {
			String mRequestWait = String.format(getString(R.string.bind_watch_hint_wait), lastTime);
			mButtonBind.setText(mRequestWait);
		}
	}
	
	private void sendRequestTime(int requestTime){
		// The remaining count travels in arg1, so no counter field is needed; each tick is posted
		// one second after the last.
		Message msg = mHandler.obtainMessage(MSG_TIMER_REQUEST , requestTime, 0);
		mHandler.sendMessageDelayed(msg, 1000);
	}
	
	private void startRequestCounter() {
		setRequestTime(30);
		sendRequestTime(30);
	}
	
	private void requestBindWatch(long mWatchId) {
		showLoadingView(getString(R.string.dlg_msg_requesting_network));
		String token = SharedPreferenceUtil.getUserToken(mContext);
		NetWorkService retrofit = ProcessorHelper.createWebHookService();
		// The nickname of the first child account is sent along with the request.
		Account firstChild = AccountDao.getFirstChild();
		retrofit.requestBindWatch(token, mWatchUrl, madminMobile, firstChild.getNickName(), new Callback<VoidResponse>() {
			@Override
			public void success(VoidResponse baseResponseModel, Response response) {
				hideLoadingView();
				if(baseResponseModel.isFunctionOK()){
					Intent intent = new Intent(mContext, BindActivity.class);
					// The outer-class qualifier reaches the field because the method parameter
					// shadows it; both hold the same id here.
					intent.putExtra("mWatchId", WatchCodeVerifyActivity.this.mWatchId);
					startActivity(intent);

				}else if("0001".equals(baseResponseModel.getResultCode())){
					// Pending ticks are removed before the reset; otherwise a queued tick would
					// overwrite the resend text with a countdown.
					mHandler.removeMessages(MSG_TIMER_REQUEST);
					setRequestTime(0);
					LocalUtils.showToast(WatchCodeVerifyActivity.this, "重新发送请求");
				}else{
					// For other result codes ErrorCode runs first and then the server message is
					// shown, while the countdown keeps running.
					ErrorCode.onHandlerErrorCode(WatchCodeVerifyActivity.this, baseResponseModel.getResultCode());
					LocalUtils.showToast(mContext, baseResponseModel.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoadingView();
				RetrofitError.Kind kind = error.getKind();
				int errorCode = kind.ordinal();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) +
						"error code:" + errorCode);
			}
		});
	}
	
	/**
	 * Static with a weak reference so queued ticks don't keep a finished activity alive; ticks for
	 * a finishing or collected activity are dropped, which ends the chain.
	 */
	private static class MyHandler extends Handler {
        private WeakReference<WatchCodeVerifyActivity> mOuter;
        
        public MyHandler(WatchCodeVerifyActivity activity){
        	mOuter = new WeakReference<WatchCodeVerifyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	WatchCodeVerifyActivity activity = mOuter.get();
		    if(activity != null && !activity.isFinishing()) {
		    	activity.handleMesage(msg);
		    } 
        }
    }
	
	private void handleMesage(Message msg) {
    	switch(msg.what) {
    	case MSG_VERIFY_OK:
    		
    		break;
	    case MSG_VERIFY_FAILD:
	    	LocalUtils.showToast(this, R.string.toast_query_sms_failed);
	    	break;
	    case MSG_TIMER_REQUEST:
	    	int mRequest = msg.arg1;
	    	// A message carrying 1 shows 0 and re-enables the button but still schedules one more
	    	// tick with 0, which takes the else branch and stops the chain.
	    	if(mRequest > 0){
	    		setRequestTime(mRequest - 1);
	    		sendRequestTime(mRequest - 1);
	    	} else {
	    		setRequestTime(0);
	    	}
    	}
    }
	
	@Override
	protected void onDestroy() {
		if (requestactivity == this) {
			requestactivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
