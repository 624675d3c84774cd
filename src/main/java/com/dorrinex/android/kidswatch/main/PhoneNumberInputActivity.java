/*
 * Runs a two-step phone flow: the user enters a phone number and requests a verification code,
 * then submits the code and a password either to register or to reset the password, depending on
 * the action string passed in the launching Intent. Text watchers on the three input fields
 * re-validate on every edit and enable or disable the get-code and submit buttons, and they keep
 * the shared phoneNumber field current for the network calls. Requesting a code starts a countdown
 * timer and sets mIsVerifyCodeSend, which blocks further requests until the timer finishes or the
 * request fails.
 */
package com.dorrinex.android.kidswatch.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.getVerifyCodeResponse;
import com.dorrinex.android.kidswatch.model.bean.setPasswordResponse;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.Tools;
import com.dorrinex.android.kidswatch.utils.pref.Preference;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 输入手机号 Activity
 *
 * 1.输入手机号码, 获取验证码
 * 2.输入验证码等信息, 注册/修改密码
 *
 */
public class PhoneNumberInputActivity extends XBaseFragmentActivity implements View.OnClickListener {

	/**
	 * Holds the activity itself so the asynchronous Retrofit callbacks have a context for their
	 * toasts.
	 */
	private Context mContext;
	//action: Preference.ACTION_REGISTER 或 Preference.ACTION_FIND_PWD
	private String mAction = Preference.ACTION_REGISTER;

	private EditText mPhoneNumberEditText;
	private EditText mVerifyCodeEditText;
	private EditText mSetPassswordEditText;
	private TextView errorMsgView;

	private Button mBtnGetVerifyCode;
	private Button mBtnRegister;

	/**
	 * Trimmed, formatted copy of the phone field that the network calls send. It is rewritten by
	 * the button-status checks and by doRequestDynamicCode, so registration and reset send
	 * whatever value the last edit produced.
	 */
	private String phoneNumber = "";

	/**
	 * Created once in initUI and restarted for each code request. endCounter cancels it early, and
	 * onDestroy cancels it and clears it.
	 */
	private MyContDownTimer myDownTimer;
	/**
	 * 180 seconds; initUI multiplies this by 1000L, giving a 180000 ms countdown.
	 */
	private final int EXPIRE_TIME_LIMIT = 3 * 60; // seconds


	private static final int MSG_TIMER = 5;

	/**
	 * True from startCounter until endCounter. Both request paths check it so a second code
	 * request cannot start while a countdown is running.
	 */
	private boolean mIsVerifyCodeSend = false;

	/**
	 * True while the password field masks its text. The eye icon click flips it together with the
	 * transformation method and the icon image.
	 */
	private boolean isHidePassword = true;
	private ImageView ivVerifyPasswordHint; //输入密码显示图标
	private ImageView ivVerifyPhoneDelete;

	/**
	 * Log tag used by onDestroy and endCounter.
	 */
	private String Tag = "PhoneNumberInputActivity1";

	/**
	 * The layout is set before initTitleBar and initUI look up views, and initTitleBar runs first
	 * because it loads mAction, which initUI reads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_verify_code_get);
		initTitleBar();
		initUI();
	}

	/**
	 * Cancelling the timer stops onTick from updating the button after the activity is gone.
	 * Clearing the field makes the null check in endCounter skip the cancel.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(Tag, "onDestroy");
		if (myDownTimer != null) {
			myDownTimer.cancel();
			myDownTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initTitleBar() {
		// Replaces the default action with the Intent extra. If the action is neither known value,
		// the title is left unchanged.
		mAction = getIntent().getStringExtra(Preference.ACTION);

		TitleBarView titleBar = getTitleBar();
		if (titleBar != null && (!TextUtils.isEmpty(mAction))) {
			if (mAction.equals(Preference.ACTION_REGISTER)) {
				titleBar.setTitle(R.string.register);
			} else if (mAction.equals(Preference.ACTION_FIND_PWD)) {
				titleBar.setTitle(R.string.reset_password);
			}
		}
	}

	/**
	 * Looks up every view, attaches the listeners, prefills the phone number when resetting, sets
	 * the initial button states and creates, but does not start, the countdown timer.
	 */
	private void initUI() {

		ivVerifyPasswordHint = (ImageView) findViewById(R.id.iv_login_verify_password_hint);
		ivVerifyPhoneDelete = (ImageView) findViewById(R.id.iv_verify_phone_delete);
		ivVerifyPhoneDelete.setOnClickListener(this);
		ivVerifyPasswordHint.setOnClickListener(this);
		mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_edit);
		mPhoneNumberEditText.setFocusable(true);
		mPhoneNumberEditText.setFocusableInTouchMode(true);
		// Each focus change forces the soft keyboard visible. The delete icon shows only while the
		// field is focused and not empty.
		mPhoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				InputMethodManager imm = (InputMethodManager) mPhoneNumberEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mPhoneNumberEditText, InputMethodManager.SHOW_FORCED);
				String etAccount = mPhoneNumberEditText.getText().toString();
				if (hasFocus) {
					if (etAccount.length() > 0) {
						ivVerifyPhoneDelete.setVisibility(View.VISIBLE);
					} else {
						ivVerifyPhoneDelete.setVisibility(View.GONE);
					}
				} else {
					ivVerifyPhoneDelete.setVisibility(View.GONE);
				}
			}
		});

		// In the reset flow, the number stored in preferences is prefilled and the cursor is
		// placed after its last character.
		if (mAction.equals(Preference.ACTION_FIND_PWD)) {
			String lastPhoneNumber = getLastPhoneNumber();
			if (lastPhoneNumber != null) {
				mPhoneNumberEditText.setText(lastPhoneNumber);
				mPhoneNumberEditText.setSelection(lastPhoneNumber.length());
			}
		}

		mPhoneNumberEditText.requestFocus();
		errorMsgView = (TextView) findViewById(R.id.tv_error_msg);

		// beforeTextChanged hides the delete icon and onTextChanged shows it again when the text
		// is not empty. afterTextChanged then re-checks whether the get-code button should be
		// enabled.
		mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (TextUtils.isEmpty(text)) {
					ivVerifyPhoneDelete.setVisibility(View.GONE);
				} else {
					ivVerifyPhoneDelete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				ivVerifyPhoneDelete.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable editable) {
				setButtonGetVerifyCodeStatus();
			}
		});

		// The keyboard's Done, Send and Go actions go through the confirmation dialog in
		// doNextStep instead of requesting a code directly. Returning true consumes the action,
		// and any other action falls through to default handling.
		mPhoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO) {
					doNextStep();
					return true;
				}

				return false;
			}
		});

		mVerifyCodeEditText = (EditText) findViewById(R.id.edit_verify_code);
		// Each edit to the code re-evaluates whether the submit button can be enabled.
		mVerifyCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setButtonRegisterStatus();
			}

		});
		mSetPassswordEditText = (EditText) findViewById(R.id.password_edit);
		// The password watcher toggles the show/hide icon in the same way the phone watcher
		// toggles the delete icon, and it also re-evaluates the submit button.
		mSetPassswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					ivVerifyPasswordHint.setVisibility(View.GONE);
				} else {
					ivVerifyPasswordHint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				ivVerifyPasswordHint.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				setButtonRegisterStatus();
			}

		});
		// Shows the eye icon only while the password field has focus and holds text.
		mSetPassswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String etAccount = mSetPassswordEditText.getText().toString();
				if (hasFocus) {
					if (etAccount.length() > 0) {
						ivVerifyPasswordHint.setVisibility(View.VISIBLE);
					} else {
						ivVerifyPasswordHint.setVisibility(View.GONE);
					}
				} else {
					ivVerifyPasswordHint.setVisibility(View.GONE);
				}
			}
		});
		mBtnGetVerifyCode = (Button) findViewById(R.id.get_verify_code_btn);
		mBtnGetVerifyCode.setOnClickListener(this);

		mBtnRegister = (Button) findViewById(R.id.register_btn);
		mBtnRegister.setOnClickListener(this);

		// The submit button label follows the action, mirroring the title chosen in initTitleBar.
		if (!TextUtils.isEmpty(mAction)) {
			if (mAction.equals(Preference.ACTION_REGISTER)) {
				mBtnRegister.setText(R.string.register);
			} else if (mAction.equals(Preference.ACTION_FIND_PWD)) {
				mBtnRegister.setText(R.string.reset_password);
			}
		}

		// The prefill above ran before the watchers were attached, so the button states are
		// computed once here explicitly.
		setButtonGetVerifyCodeStatus();
		setButtonRegisterStatus();

		// Ticks every 1000 ms for 180000 ms, so the button label counts down 179, 178, and so on.
		myDownTimer = new MyContDownTimer(EXPIRE_TIME_LIMIT * 1000L, 1000L);
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the delete icon, eye icon, get-code button and submit button by
		// view id.
		switch (v.getId()) {
			case R.id.iv_verify_phone_delete:
				mPhoneNumberEditText.setText("");
				break;
			case R.id.iv_login_verify_password_hint:
				// Switching to HideReturnsTransformationMethod shows the password as plain text,
				// and PasswordTransformationMethod masks it again. The focus request and cursor
				// move afterwards keep the caret at the end of a non-empty password.
				if (isHidePassword) {
					ivVerifyPasswordHint.setImageResource(R.drawable.ic_login_hide_close);
					mSetPassswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isHidePassword = false;
				} else {
					ivVerifyPasswordHint.setImageResource(R.drawable.ic_login_hide_open);
					mSetPassswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isHidePassword = true;
				}
				String pwd = mSetPassswordEditText.getText().toString();
				if (!TextUtils.isEmpty(pwd)) {
					mSetPassswordEditText.requestFocus();
					mSetPassswordEditText.setSelection(pwd.length());
				}
				break;

			case R.id.get_verify_code_btn:
				// Taps are ignored while a countdown is running.
				if (!mIsVerifyCodeSend) {
					doRequestDynamicCode();
				}
				break;
			case R.id.register_btn:
				// The submit button either registers or resets the password depending on mAction.
				// An unknown action does nothing.
				if (!TextUtils.isEmpty(mAction)) {
					if (mAction.equals(Preference.ACTION_REGISTER)) {
						registUwhereImUser();
					} else if (mAction.equals(Preference.ACTION_FIND_PWD)) {
						resetPassword();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rejects an empty code or an empty trimmed password with a toast. It then sends phoneNumber,
	 * the password, the fixed type "12" and the code. On an OK response it shows a success toast
	 * and asks the application to remove an activity; otherwise it shows the server's message.
	 */
	private void registUwhereImUser() {
		System.out.println("---------------registUwhereImUser-------------");
		String verifyCode = mVerifyCodeEditText.getText().toString();
		if (verifyCode == null || verifyCode.length() < 1) {
			LocalUtils.showToast(mContext, getString(R.string.verify_code_cannot_be_empty));
			return;
		}
		String imPassword = mSetPassswordEditText.getText().toString().trim();
		if (TextUtils.isEmpty(imPassword)) {
			LocalUtils.showToast(mContext, getString(R.string.Password_cannot_be_empty));
			return;
		}

		showLoadingView(getString(R.string.dlg_msg_requesting_dynamic));
		ProcessorHelper.createWebHookService().registUwhereImUser(phoneNumber, imPassword, "12", verifyCode, new Callback<setPasswordResponse>() {
			@Override
			public void success(setPasswordResponse setPasswordResponse, Response response) {
				hideLoadingView();
				if (setPasswordResponse.isFunctionOK()) {
					LocalUtils.showToast(mContext, getString(R.string.Registered_successfully));
					WatchApplication.getInstance().removeActivity();
				} else {
					LocalUtils.showToast(mContext, setPasswordResponse.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoadingView();
				RetrofitError.Kind errorKind = error.getKind();
				// The toast appends the ordinal of the Retrofit error kind, so the user sees a
				// number such as "error code:0" rather than the kind's name.
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});

	}

	/**
	 * 判断手机号码合法性, 并更新按钮的点击状态
	 */
	private void setButtonGetVerifyCodeStatus() {
		// This check uses Tools.isPhoneNumber, while doRequestDynamicCode uses Tools.isMobileNO. A
		// number that enables the button can therefore still be rejected with the inline error
		// message when tapped.
		phoneNumber = mPhoneNumberEditText.getText().toString().trim();

		phoneNumber = Tools.formatPhoneNumber(phoneNumber);
		if (Tools.isPhoneNumber(phoneNumber)) {
			mBtnGetVerifyCode.setEnabled(true);
		} else {
			mBtnGetVerifyCode.setEnabled(false);
		}
	}

	/**
	 * Submit is enabled only if all three checks pass: the phone number is valid and the trimmed
	 * code and trimmed password are not empty. A code made only of spaces keeps the button
	 * disabled.
	 */
	private void setButtonRegisterStatus() {
		phoneNumber = mPhoneNumberEditText.getText().toString().trim();
		phoneNumber = Tools.formatPhoneNumber(phoneNumber);
		String verifyCode = mVerifyCodeEditText.getText().toString().trim();
		String password = mSetPassswordEditText.getText().toString().trim();
		if (Tools.isPhoneNumber(phoneNumber) && (!TextUtils.isEmpty(verifyCode)) && !TextUtils.isEmpty(password)) {
			mBtnRegister.setEnabled(true);
		} else {
			mBtnRegister.setEnabled(false);
		}
	}

	/**
	 * Reached only from the keyboard action. A valid number clears the inline error and asks for
	 * confirmation, and an invalid one shows the error text.
	 */
	private void doNextStep() {
		phoneNumber = mPhoneNumberEditText.getText().toString().trim();
		phoneNumber = Tools.formatPhoneNumber(phoneNumber);
		if (Tools.isMobileNO(phoneNumber)) {
			resetErrorMsg();
			showPhoneNumberConfirmDialog();
		} else {
			showErrorMsg(getString(R.string.label_invalid_phonenumber));
		}
	}

	private void showPhoneNumberConfirmDialog() {
		// The confirmation message is built by formatting the current phoneNumber into a string
		// resource. Cancel has no listener and only dismisses the dialog.
		final String message = String.format(getString(R.string.ensure_phone_number_info), phoneNumber);
		new AlertDialog.Builder(this).setTitle(R.string.ensure_phone_number).setMessage(message).setPositiveButton(getString(R.string.label_btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!mIsVerifyCodeSend) {
					doRequestDynamicCode();
				}
			}
		}).setNegativeButton(getString(R.string.label_btn_cancel), null).show();
	}

	/**
	 * Recomputes the number from the field and validates it with isMobileNO. It then picks the
	 * code type from mAction and sends no request if the action is unknown.
	 */
	private void doRequestDynamicCode() {
		phoneNumber = mPhoneNumberEditText.getText().toString().trim();
		phoneNumber = Tools.formatPhoneNumber(phoneNumber);
		if (Tools.isMobileNO(phoneNumber)) {
			resetErrorMsg();
			if (!TextUtils.isEmpty(mAction)) {
				if (mAction.equals(Preference.ACTION_REGISTER)) {
					//验证码类型，0：注册1：重置密码
					requestDynamicCode("0");
				} else if (mAction.equals(Preference.ACTION_FIND_PWD)) {
					requestDynamicCode("1");
				}
			}
		} else {
			showErrorMsg(getString(R.string.label_invalid_phonenumber));
		}
	}

	/**
	 * The counter starts before the request is sent, so the button is blocked at once. A failed
	 * call, or a response that is not OK, ends the counter so the user can retry right away; an OK
	 * response leaves the full 180-second countdown running.
	 */
	private void requestDynamicCode(String resetType) {
		showLoadingView(getString(R.string.dlg_msg_requesting_dynamic));
		startCounter();
		ProcessorHelper.createWebHookService().getVerifyCode(phoneNumber, resetType, "12", new Callback<getVerifyCodeResponse>() {
			@Override
			public void success(getVerifyCodeResponse getVerifyCodeResponse, Response response) {
				hideLoadingView();
				if (!getVerifyCodeResponse.isFunctionOK()) {
					endCounter();
					LocalUtils.showToast(mContext, getVerifyCodeResponse.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				endCounter();
				hideLoadingView();
				RetrofitError.Kind errorKind = error.getKind();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
	}

	/**
	 * onTick writes the remaining seconds onto the get-code button, and onFinish resets the label
	 * and the in-flight flag through endCounter.
	 */
	private class MyContDownTimer extends CountDownTimer {
		public MyContDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			setVerifyCodeTime(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			endCounter();
		}
	}

	/**
	 * Starts HomeActivity in a new task and then asks the application to close all tracked
	 * activities, including this one.
	 */
	private void gotoHomePage() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		WatchApplication.getInstance().exitAllActivity();
	}

	/**
	 * 修改密码
	 */
	public void resetPassword() {
		// Mirrors the registration checks, except that an empty password also moves focus to the
		// password field. The call sends phoneNumber, the untrimmed code, the new password and the
		// fixed type "12".
		String verifyCode = mVerifyCodeEditText.getText().toString();
		if (verifyCode == null || verifyCode.length() < 1) {
			LocalUtils.showToast(mContext, getString(R.string.verify_code_cannot_be_empty));
			return;
		}
		String emptyPasswordMsg = getResources().getString(R.string.Password_cannot_be_empty);
		String newPwd = mSetPassswordEditText.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(PhoneNumberInputActivity.this, emptyPasswordMsg, Toast.LENGTH_SHORT).show();
			mSetPassswordEditText.requestFocus();
			return;
		}

		showLoadingView(getString(R.string.dlg_msg_requesting_dynamic));
		//目前默认type=12
		ProcessorHelper.createWebHookService().resetPassword(phoneNumber, verifyCode, newPwd, "12", new Callback<setPasswordResponse>() {
			@Override
			public void success(setPasswordResponse setPasswordResponse, Response response2) {
				hideLoadingView();
				if (setPasswordResponse.isFunctionOK()) {
					LocalUtils.showToast(mContext, "更换密码成功");
					WatchApplication.getInstance().removeActivity();
				} else {
					LocalUtils.showToast(mContext, setPasswordResponse.getResultMsg());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoadingView();
				RetrofitError.Kind errorKind = error.getKind();
				LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
			}
		});
	}

	private void clearAccount() {
		AccountDao.clearData();
	}

	/**
	 * Persists the returned user id and token both in an Account record and in shared preferences,
	 * with -1L as the token expiry, and stores the password under the IM password key.
	 */
	private void saveAccount(setPasswordResponse setPasswordResponse,String imPassword) {
		Account account= new Account();
		account.setUserId(setPasswordResponse.getUserId());
		account.setToken(setPasswordResponse.getToken());
		account.save();

		SharedPreferenceUtil.setUid(this,setPasswordResponse.getUserId());
		Log.d("PhoneNumberInputActi-", ", debugKKKKK, saveAccount, 22222, userId = "  +setPasswordResponse.getUserId());

		SharedPreferenceUtil.setUserTokenAndExpireTime(this, setPasswordResponse.getToken(), -1L);
		SharedPreferenceUtil.setUserIMPassword(this,imPassword);

	}


	/**
	 * Shows the inline error text view. resetErrorMsg below hides and empties it.
	 */
	private void showErrorMsg(String msg) {
		errorMsgView.setVisibility(View.VISIBLE);
		errorMsgView.setText(msg);
	}

	private void resetErrorMsg() {
		errorMsgView.setVisibility(View.GONE);
		errorMsgView.setText("");
	}

	/**
	 * Starts the countdown before setting the flag that the click and dialog paths test.
	 */
	private void startCounter() {
		myDownTimer.start();
		mIsVerifyCodeSend = true;
	}

	/**
	 * Runs both on early failure and on onFinish. It restores the button label and clears the
	 * flag, and the null check covers a timer that onDestroy has already cleared.
	 */
	private void endCounter() {
		Log.d(Tag, "endCounter");
		mIsVerifyCodeSend = false;
		mBtnGetVerifyCode.setText(getString(R.string.get_code));
		if (myDownTimer != null) {
			myDownTimer.cancel();
		}
	}

	private void setVerifyCodeTime(long time) {
		// Integer division truncates the remaining time to whole seconds; for example, 179500 ms
		// is shown as 179.
		String string = String.format(getString(R.string.settings_watch_push_verifycode), (time / 1000));
		mBtnGetVerifyCode.setText(string);
	}

	/**
	 * 获取保存的最新的手机号码
	 */
	private String getLastPhoneNumber() {
		// Reads the stored mobile number used to prefill the reset flow. initUI skips the prefill
		// when this returns null.
		return SharedPreferenceUtil.getMobilePhone(PhoneNumberInputActivity.this);
	}
}
