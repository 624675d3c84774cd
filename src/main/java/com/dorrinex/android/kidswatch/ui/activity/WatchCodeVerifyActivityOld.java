/*
 * Binds the user's account to a watch after its barcode is scanned: the watch URL comes from the
 * launching intent and the user types a numeric code. onCreate reads the URL and wires the add
 * button. onClick sends the URL, the code and the stored user token through the web hook service.
 * A successful reply either opens WatchCodeVerifyActivity to request joining, or switches home to
 * its first tab and returns there; other replies and failures show a toast.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.joinMyWatchResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

/**
 * 功能描述<p>
 * A:扫二维码后，输入验证码。
 */
public class WatchCodeVerifyActivityOld extends XBaseFragmentActivity
		implements OnClickListener {

	/**
	 * Intent extra key for the watch URL; the same literal is reused when forwarding to
	 * WatchCodeVerifyActivity.
	 */
	public static final String ACTION_BARCODE_WATCH_WATCHURL = "action_barcode_watch_watchurl";
	

	private Context mContext;
	private EditText mEtAccountMobile;
	/**
	 * Stays null when the intent or the extra is missing, and is then passed on unchanged.
	 */
	private String mWatchUrl;

	private MyHandler mHandler;
	private static final int MSG_VERIFY_FAILD = 4099;
	private static final int MSG_VERIFY_OK = 65585;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_code_verify_layout_old);
		if (mContext == null) {
			mContext = this;
		}
		mHandler = new MyHandler(this);
		Intent intent = getIntent();
		if (intent != null) {
			mWatchUrl = intent.getStringExtra(ACTION_BARCODE_WATCH_WATCHURL);
		}
		// Must follow setContentView because it looks up views in that layout; mEtAccountMobile is
		// null until this runs.
		onActivityCreated(savedInstanceState);
		initTitleBar();
	}

	private void initTitleBar() {
		TitleBarView titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(R.string.settings_watch_manager_add_watch);
		}
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		findViewById(R.id.button_settings_add).setOnClickListener(this);
		mEtAccountMobile = (EditText) findViewById(R.id.edit_watch_mobile);
		mEtAccountMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_settings_add:
			// The text is sent as typed, including when empty.
			String watchVerifyCode = mEtAccountMobile.getText().toString();
			bindMyWatch(mWatchUrl, watchVerifyCode);
			break;
		}
	}
	
	private void bindMyWatch(String watchUrl, String verifyCode) {
		// Both callbacks hide this loading view as their first step.
		showLoadingView(getString(R.string.dlg_msg_requesting_network));
		String userToken = SharedPreferenceUtil.getUserToken(mContext);
	    ProcessorHelper.createWebHookService().bindMyWatch(userToken, watchUrl, verifyCode, "", new Callback<joinMyWatchResponse>() {
            @Override
            public void success(joinMyWatchResponse s, Response response) {
                hideLoadingView();

                if (s.isFunctionOK()) {
                    // the watch already has an admin, so a join request has to be sent
                    if (s.getResult().equals("needRequest")){
                        // Forwards the same URL plus the watch id, admin nickname and admin mobile
                        // from the reply to the next screen.
                        startActivity(new Intent(mContext, WatchCodeVerifyActivity.class)
	                                .putExtra("action_barcode_watch_watchurl", watchUrl)
                                    .putExtra("action_barcode_watch_watchid", s.getWatchId())
                                    .putExtra("action_barcode_watch_watch_admin", s.getAdminNickName())
                                    .putExtra("action_barcode_watch_watch_adminmobile", s.getAdminMobile()));
                    }else{
                        gotoHomePage();
                    }
                } else {
                    // The error code is handled first, then the server's own message is shown.
                    ErrorCode.onHandlerErrorCode(WatchCodeVerifyActivityOld.this, s.getResultCode());
                    LocalUtils.showToast(mContext, s.getResultMsg());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingView();
				Kind reason = error.getKind();
				// The position of the failure kind in Retrofit's Kind enum, not an HTTP status, is
				// appended to the toast.
				int i = reason.ordinal();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + i);
            }
        });
	}

	   /**
	    * Broadcasts fragment position 0 for the home screen, then pops the activity stack back to
	    * HomeActivity.
	    */
	   private void gotoHomePage() {
			Intent localIntent = new Intent();
			localIntent.putExtra("fragment_position", 0);
			localIntent.setAction("ybb.plus.receiver.update.home.position");
			sendBroadcast(localIntent);
			
			WatchApplication.getInstance().popActivityUntil(
					HomeActivity.class);
		}

	/**
	 * MSG_VERIFY_FAILD shows a toast, MSG_VERIFY_OK does nothing, and any other code is ignored.
	 */
	private void handleMesage(Message msg) {
		switch (msg.what) {
		case MSG_VERIFY_FAILD:
			LocalUtils.showToast(this, R.string.toast_query_sms_failed);
			break;
		case MSG_VERIFY_OK:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Static with a weak reference so queued messages do not keep a destroyed activity in memory.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<WatchCodeVerifyActivityOld> mOuter;

		public MyHandler(WatchCodeVerifyActivityOld activity) {
			mOuter = new WeakReference<WatchCodeVerifyActivityOld>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WatchCodeVerifyActivityOld theActivity = mOuter.get();
			// Messages arriving after the activity is collected or finishing are dropped.
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}
			theActivity.handleMesage(msg);
		}
	}
}
