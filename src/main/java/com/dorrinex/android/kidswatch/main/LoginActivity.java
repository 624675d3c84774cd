/*
 * Shows the phone-and-password sign-in screen, checks the input locally and passes credentials
 * that pass the checks to LoginManager.goLogin. onCreate builds the views, then the title bar,
 * then the LoginManager that the click handlers read, and registers a connectivity receiver that
 * onDestroy unregisters. Focus listeners and text watchers on both fields show or hide the clear
 * button and the password-visibility button, and one shared click listener routes the login,
 * register, forgot-password, visibility and clear buttons.
 */
package com.dorrinex.android.kidswatch.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.control.LoginManager;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.DialogUtil;
import com.dorrinex.android.kidswatch.utils.Tools;
import com.dorrinex.android.kidswatch.utils.UserCenterUtil;
import com.dorrinex.android.kidswatch.utils.pref.Preference;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

public class LoginActivity extends XBaseFragmentActivity
{
	private Context mContext;
	private LoginManager mLoginManager;

	private EditText mPhoneNumberEditText;
	private EditText mPasswordEditText;
	private ImageView ivLoginPasswordHint;//密码是否显示
	private ImageView ivLoginDelete;//删除按钮

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mContext = this;

		initUI();
		initTitleBar();
		// This is created after initTitleBar, which works because the test-service listener only
		// reads mLoginManager when it is clicked. Any setup step that calls it directly must run
		// below this line.
		mLoginManager = new LoginManager(this);
		// This is paired with unregisterReceiver in onDestroy. Without that call the receiver
		// would stay registered after the activity is gone.
		registerReceiver(ConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void initTitleBar()
	{
		TitleBarView titleBarView = getTitleBar();
		if (titleBarView != null) {
			titleBarView.setTitle(R.string.login);
		}

		View tvTestService = findViewById(R.id.tv_test_service);
		tvTestService.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mLoginManager.showTestPopwindow(view);
			}
		});
	}

	@Override
	protected void onResume()
	{
		// This fills in the phone number saved in preferences and moves focus to the password
		// field, so a returning user only types the password. A null saved number leaves the field
		// as it is. Because this runs on every resume, a saved number replaces whatever was typed
		// before the activity went to the background.
		if (getLastPhoneNumber() != null && mPhoneNumberEditText != null) {
			mPhoneNumberEditText.setText(getLastPhoneNumber());
			mPasswordEditText.requestFocus();
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (ConnectionChangeReceiver != null) {
			unregisterReceiver(ConnectionChangeReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		super.finish();
		// This is applied after super.finish so that leaving the screen uses the right_in and
		// left_out animations.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private void initUI()
	{
		mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_edit);
		mPhoneNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mPhoneNumberEditText.setFocusable(true);
		mPhoneNumberEditText.setFocusableInTouchMode(true);
		mPhoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				LoginActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				InputMethodManager imm = (InputMethodManager) mPhoneNumberEditText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) imm.showSoftInputFromInputMethod(mPhoneNumberEditText.getWindowToken(), 2);
			}
		});
		mPhoneNumberEditText.requestFocus();

		mPasswordEditText = (EditText) findViewById(R.id.password_edit);
		mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
					return true;
				}
				return false;
			}
		});


		findViewById(R.id.login_btn).setOnClickListener(onButtonClickListener);
		findViewById(R.id.new_user_btn).setOnClickListener(onButtonClickListener);
		findViewById(R.id.forget_password).setOnClickListener(onButtonClickListener);

		ivLoginPasswordHint = (ImageView) findViewById(R.id.iv_login_password_hint);
		ivLoginDelete = (ImageView) findViewById(R.id.iv_login_delete);

		ivLoginPasswordHint.setOnClickListener(onButtonClickListener);
		ivLoginDelete.setOnClickListener(onButtonClickListener);


		/**
		 * 根据输入框的焦点和文本控制 删除手机号按钮的显示或隐藏
		 */
		mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// This hides the clear button before every edit. onTextChanged then shows it again
				// only when the field has text and focus, so deleting the last digit leaves it
				// hidden.
				ivLoginDelete.setVisibility(View.GONE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s) || !mPhoneNumberEditText.hasFocus()){
					ivLoginDelete.setVisibility(View.GONE);
				}else{
					ivLoginDelete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		/**
		 * 根据输入框的焦点和文本控制 删除按钮的显示或隐藏
		 */
		mPhoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phoneNumber = mPhoneNumberEditText.getText().toString();

				// Leaving the field always hides the clear button. Gaining focus shows it only
				// when a number is already there.
				if(hasFocus){
					if(phoneNumber.length()>0){
						ivLoginDelete.setVisibility(View.VISIBLE);
					}else{
						ivLoginDelete.setVisibility(View.GONE);
					}
				}else{
					ivLoginDelete.setVisibility(View.GONE);
				}
			}
		});


		/**
		 *  根据输入框的焦点和文本控制 密码显示按钮的显示或隐藏
		 */
		mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String password = mPasswordEditText.getText().toString();

				// This follows the same rule as the phone field, applied to the visibility button:
				// it is shown only while the field is focused and not empty.
				if(hasFocus){
					if(password.length()>0){
						ivLoginPasswordHint.setVisibility(View.VISIBLE);
					}else{
						ivLoginPasswordHint.setVisibility(View.GONE);
					}
				}else{
					ivLoginPasswordHint.setVisibility(View.GONE);
				}
			}
		});

			mPasswordEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					ivLoginPasswordHint.setVisibility(View.GONE);
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(TextUtils.isEmpty(s) || !mPasswordEditText.hasFocus()){
						ivLoginPasswordHint.setVisibility(View.GONE);
					}else{
						ivLoginPasswordHint.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});



	}

	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.login_btn:
					login();
					break;
				case R.id.new_user_btn:
					doRegister(false);
					break;
				case R.id.forget_password:
					doRegister(true);
					break;
				case R.id.iv_login_password_hint://改变密码为可视内容或默认
					// isHidePassword is stored on LoginManager and must change together with the
					// transformation method. True means the text is masked, so a click shows plain
					// text with the close icon, and the next click masks it again with the open
					// icon.
					if(mLoginManager.isHidePassword){
						ivLoginPasswordHint.setImageResource(R.drawable.ic_login_hide_close);
						mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						mLoginManager.isHidePassword = false;
					}else{
						ivLoginPasswordHint.setImageResource(R.drawable.ic_login_hide_open);
						mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
						mLoginManager.isHidePassword = true;
					}

					// This puts the cursor after the last character, for example at index 8 for an
					// eight-character password, so typing continues at the end after the toggle.
					// An empty field keeps its focus and selection unchanged.
					String passwordStr = mPasswordEditText.getText().toString();
					if(!TextUtils.isEmpty(passwordStr)){
						mPasswordEditText.requestFocus();
						mPasswordEditText.setSelection(passwordStr.length());
					}
					break;
				case R.id.iv_login_delete://清空手机号和密码
					// Both fields are cleared, not only the phone number, and focus goes back to
					// the phone field so entry starts over from the number.
					mPhoneNumberEditText.setText("");
					mPasswordEditText.setText("");
					mPhoneNumberEditText.setFocusable(true);
					mPhoneNumberEditText.requestFocus();
					break;
			}
		}
	};

	private void doRegister(boolean isFindPassword)
	{
		// Registration and password recovery open the same activity. Only the ACTION extra,
		// ACTION_FIND_PWD or ACTION_REGISTER, tells it which flow to run.
		Intent i = new Intent(mContext, PhoneNumberInputActivity.class);
		if (isFindPassword)
			i.putExtra(Preference.ACTION, Preference.ACTION_FIND_PWD);
		else
			i.putExtra(Preference.ACTION, Preference.ACTION_REGISTER);
		startActivity(i);
	}

	private boolean isAsStartActivity()
	{
		String action = getIntent().getStringExtra(Preference.ACTION);
		if (action == null) return false;
		return action.equals(Preference.ACTION_START_APP);
	}

	private String getLastPhoneNumber()
	{
		return SharedPreferenceUtil.getMobilePhone(this);
	}

	private void login()
	{
		// The keyboard is hidden before validation, so any error dialog from doLogin appears with
		// the keyboard already closed.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
		}
		doLogin();
	}

	private boolean doLogin()
	{
		// The checks run in order and stop at the first one that fails: empty number, then short
		// password, then mobile-number format. Only input that passes all three reaches goLogin.
		String mobile = Tools.formatPhoneNumber(mPhoneNumberEditText.getText().toString());
		if (mobile.trim().length() < 1) {
			showErrorMsg(getString(R.string.phone_number_null));
			return false;
		}
		String passWord = mPasswordEditText.getText().toString();
		// Only the length check trims the password. "  abc  " trims to 3 characters and is
		// rejected, while "abcdef " passes and is sent with its trailing space.
		if (passWord.trim().length() < 6) {
			showErrorMsg(getString(R.string.pwd_number_not_enough));
			return false;
		}
		if (Tools.isMobileNO(mobile))
			mLoginManager.goLogin(mobile, passWord);
		else
			showErrorMsg(getString(R.string.label_invalid_phonenumber));
		return true;
	}

	private void showErrorMsg(String msg)
	{
		DialogUtil.showMessageDialog(this, null, msg, null);
	}

	/**
	 * When a connection is available and no device token has been saved yet, this registers the
	 * device with the user center. Once a token exists, later connectivity changes do nothing
	 * here.
	 */
	private BroadcastReceiver ConnectionChangeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (context == null) {
				return;
			}
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action != null
					&& action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connMgr = (ConnectivityManager)LoginActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connMgr != null) {
					NetworkInfo info = connMgr.getActiveNetworkInfo();
					// When there is no network info or the network is unavailable, registration is
					// skipped, so a later broadcast with a usable network tries again.
					if (info !=null && info.isAvailable()) {
						if (SharedPreferenceUtil.getDeviceToken(LoginActivity.this) == null)
							UserCenterUtil.registerDevice(LoginActivity.this);//注册设备token
					}
				}
			}
		}
	};

}
