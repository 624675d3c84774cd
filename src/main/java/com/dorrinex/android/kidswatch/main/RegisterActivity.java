/*
 * Password-setting screen for a phone account, opened with a phone number, a verification code and
 * an action string in its launching intent. The action picks the button label and what a click
 * does. For registration, the two password fields are checked locally and then sent with the phone
 * number to the web-hook service. On a successful reply, the stored account is replaced with the
 * returned user id and token, the phone number is saved, the QR capture screen is opened and every
 * activity is closed through the application object. For the find-password action, only the same
 * local checks run.
 */
package com.dorrinex.android.kidswatch.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.setPasswordResponse;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.Preference;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 手机注册
 * 
 */
public class RegisterActivity extends XBaseFragmentActivity{

    /**
     * Set to this activity in onCreate; the Retrofit callbacks use it for toasts, preferences and
     * navigation, and onDestroy uses it to unregister the receiver.
     */
    private Context mContext;
    /**
     * Intent extra keys that callers use to pass the phone number and verification code into this
     * screen.
     */
    public static final String REGISTERACTIVITY_PHONENUMBER = "REGISTERACTIVITY_PHONENUMBER";
    public static final String REGISTERACTIVITY_VERIFYCODE = "registeractivity_verifycode";

    private Button mButtonRegister;
    private EditText passwordEditText;
    private EditText confirmPwdEditText;

    private String phoneNumber;
    private String verifyCode;

    private String action;

    /**
     * The body is empty, so broadcasts are ignored; onDestroy still tries to unregister it and
     * catches any exception from doing so.
     */
    private final BroadcastReceiver infoCenterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        if (mContext == null) {
            mContext = this;
        }
        // May be null when the extra is absent; every later use of action is guarded by
        // TextUtils.isEmpty first.
        action = getIntent().getStringExtra(Preference.ACTION);
        passwordEditText = findViewById(R.id.password);
        passwordEditText.setFocusable(true);  
        passwordEditText.setFocusableInTouchMode(true);  
        // The listener runs on every focus change, whether focus is gained or lost, and each time
        // forces the soft keyboard visible for the password field.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
            	RegisterActivity.this.getWindow()  
                .setSoftInputMode(  
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  
                InputMethodManager imm = (InputMethodManager) passwordEditText  
                        .getContext().getSystemService(  
                                Context.INPUT_METHOD_SERVICE);  
                imm.showSoftInput(  
                        passwordEditText,  
                        InputMethodManager.SHOW_FORCED);  
            }  
        });  
        // Requesting focus after the listener is attached makes it fire at once, so the keyboard
        // opens with the screen.
        passwordEditText.requestFocus();  
        confirmPwdEditText = findViewById(R.id.confirm_password);
        if (getIntent() != null) {
            // Either value stays null if the extra is missing; register() then sends a null phone
            // number.
            phoneNumber = getIntent().getStringExtra(REGISTERACTIVITY_PHONENUMBER);
            verifyCode = getIntent().getStringExtra(REGISTERACTIVITY_VERIFYCODE);
        }
        initTitleBar();
        mButtonRegister = (Button) this.findViewById(R.id.button_register);

        // Only the register and find-password actions trigger work; an empty action or the
        // SMS-password login action makes the click do nothing.
        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(action)
                        && !action.equals(Preference.ACTION_LOGIN_BY_SMSPWD)) {
                    if (action.equals(Preference.ACTION_REGISTER)) {
                        register();
                    }else if(action.equals(Preference.ACTION_FIND_PWD)){
                        resetPassword(verifyCode);
                    }
                }
            }
        });
        // Chooses the label from the action, e.g. ACTION_FIND_PWD gives R.string.reset_password;
        // an unrecognised action leaves the button with empty text.
        if (!TextUtils.isEmpty(action)) {
            String btnTxt = "";
            if (action.equals(Preference.ACTION_LOGIN_BY_SMSPWD)) {
                btnTxt = getString(R.string.login);
            } else if (action.equals(Preference.ACTION_REGISTER)) {
                btnTxt = getString(R.string.register);
            } else if (action.equals(Preference.ACTION_FIND_PWD)) {
                btnTxt = getString(R.string.reset_password);
            }
            mButtonRegister.setText(btnTxt);
        }
    }

    private void initTitleBar() {
        TitleBarView titleBar = getTitleBar();
        // The base class may return no title bar, so the title is set only when one exists.
        if (titleBar != null)
        {
            titleBar.setTitle(R.string.pwd_set);
        }
    }



    /**
     * 注册
     */
    public void register() {
        String usernameEmpty = getResources().getString(R.string.User_name_cannot_be_empty);
        String passwordEmpty = getResources().getString(R.string.Password_cannot_be_empty);
        String confirmPwdEmpty = getResources().getString(
                R.string.Confirm_password_cannot_be_empty);
        String unmatchPwd = getResources().getString(R.string.Two_input_password);
        String isRegisted = getResources().getString(R.string.Is_the_registered);
        String registeredSuccess = getResources().getString(R.string.Registered_successfully);
        //获取密码
        final String pwd = passwordEditText.getText().toString().trim();
        String confirmPwd = confirmPwdEditText.getText().toString().trim();
        // Checks run in a fixed order (empty password, empty confirmation, mismatch); the first
        // one that fails shows a short toast and returns before any network call. The two
        // emptiness checks also move focus to the offending field.
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, passwordEmpty, 0).show();
            passwordEditText.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            Toast.makeText(this, confirmPwdEmpty, 0).show();
            confirmPwdEditText.requestFocus();
            return;
        }
        if (!pwd.equals(confirmPwd)) {
            Toast.makeText(this, unmatchPwd, 0).show();
            return;
        }
        // By this point pwd and confirmPwd are equal, so the same text is sent as both password
        // and confirmation.
        ProcessorHelper.createWebHookService().setPassword(
                phoneNumber,
                pwd,
                confirmPwd,
                new Callback<setPasswordResponse>() {

                    @Override
                    public void success(setPasswordResponse setPasswordResponse, retrofit.client.Response response) {
                        // A reply flagged OK clears the stored account data before saving the new
                        // user id and token, so the new login replaces the old one. It then
                        // records the phone number and starts the capture screen before
                        // exitAllActivity is called.
                        if (setPasswordResponse.isFunctionOK()) {
                            clearAccount();
                            saveAccount(setPasswordResponse, pwd);
                            SharedPreferenceUtil.setMobilePhone(mContext,phoneNumber);
                            MipcaActivityCapture.gotoMipcaActivityCapture(mContext,true);
                            WatchApplication.getInstance().exitAllActivity();
                        } else {
                            // A reply not flagged OK shows the server's own message; the entered
                            // passwords remain in the fields, so the user can retry.
                            LocalUtils.showToast(mContext, setPasswordResponse.getResultMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Transport failures show a generic message plus the ordinal of Retrofit's
                        // error kind, e.g. an HTTP error gives "error code:2" (NETWORK 0,
                        // CONVERSION 1, HTTP 2, UNEXPECTED 3).
                        RetrofitError.Kind errKind = retrofitError.getKind();
                        LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errKind.ordinal());
                    }
                });
    }

    /**
     * 重置密码
     * 
     * @param verifycode
     */
    public void resetPassword(String verifycode) {
        String usernameEmpty = getResources().getString(R.string.User_name_cannot_be_empty);
        String passwordEmpty = getResources().getString(R.string.Password_cannot_be_empty);
        String confirmPwdEmpty = getResources().getString(
                R.string.Confirm_password_cannot_be_empty);
        String unmatchPwd = getResources().getString(R.string.Two_input_password);
        String isRegisted = getResources().getString(R.string.Is_the_registered);
        String registeredSuccess = getResources().getString(R.string.Registered_successfully);
        //获取密码
        final String pwd = passwordEditText.getText().toString().trim();
        String confirmPwd = confirmPwdEditText.getText().toString().trim();
        // Same three checks, toasts and focus moves as register(), in the same order.
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, passwordEmpty, 0).show();
            passwordEditText.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            Toast.makeText(this, confirmPwdEmpty, 0).show();
            confirmPwdEditText.requestFocus();
            return;
        }
        if (!pwd.equals(confirmPwd)) {
            Toast.makeText(this, unmatchPwd, 0).show();
            return;
        }
    }

    /**
     * 清除account
     */
    private void clearAccount() {
        // Clearing goes through AccountDao.clearData; saveAccount is called only after this step.
        AccountDao.clearData();
    }

    /**
     * 保存account
     * 
     */
    private void saveAccount(setPasswordResponse setPasswordResponse, String password) {
        // The user id and token are written both to a new Account record and to shared
        // preferences. The token is stored with an expire time of -1L, and the typed password is
        // kept as the IM password.
        Account account = new Account();
        account.setUserId(setPasswordResponse.getUserId());
        account.setToken(setPasswordResponse.getToken());
        account.save();
        SharedPreferenceUtil.setUid(this,setPasswordResponse.getUserId());
        Log.d("RegisterActivity", ", zhmchKKKKK, saveAccount, 33333, userId = " + setPasswordResponse.getUserId());
        SharedPreferenceUtil.setUserTokenAndExpireTime(this, setPasswordResponse.getToken(), -1L);
        SharedPreferenceUtil.setUserIMPassword(this, password);
    }

    private void gotoLoginActivity() {
        // Closes all tracked activities before starting the login screen, then finishes this one.
        WatchApplication.getInstance().exitAllActivity();
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
    }

    private void gotoHomePage() {
        WatchApplication.getInstance().exitAllActivity();
        Intent newIntent = new Intent(RegisterActivity.this, HomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added so the home screen starts in a new task after
        // exitAllActivity has run.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mContext is set in onCreate, so this guard only skips the unregister if onCreate never
        // reached that point.
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(infoCenterReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

}
