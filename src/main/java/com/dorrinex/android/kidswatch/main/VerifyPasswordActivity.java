/*
 * Re-asks the user for their password before returning to the gesture screen, and logs in again
 * with the phone number saved from the last login. Pressing the verify button or the keyboard's
 * Done action hides the keyboard. It then checks that the trimmed password has at least six
 * characters and sends a login request. The Retrofit callback saves the returned account and token
 * on success, then posts a message to MyHandler so that dialogs and navigation run on the thread
 * that created it; failures post an error message instead. Success ends in afterLogin, which may
 * start an action named by the launching intent and finishes with RESULT_OK. While the screen
 * lives, a connectivity receiver registers the device when a network appears and no device token
 * is stored.
 */
package com.dorrinex.android.kidswatch.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.LoginResponse;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.GestureActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.DialogUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.UserCenterUtil;
import com.dorrinex.android.kidswatch.utils.pref.Preference;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VerifyPasswordActivity extends XBaseFragmentActivity {

    /**
     * Message codes for MyHandler, used only as distinct what values in handleMesage.
     */
    private static final int MSG_LOGIN_OK = 4097;
    private static final int MSG_LOGIN_KO = 4098;
    private static final int MSG_SHOW_TOAST = 4099;

    private Context mContext;
    String phoneNumber; // 手机号码
    String password; // 登录密码
    private EditText mPasswordEditText;
    private MyHandler mHandler;
    /**
     * Intent action to start after a successful login when this screen was launched as the app
     * start; onNewIntent replaces it from each new intent.
     */
    private String mEnterAppAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mEnterAppAction = getIntent().getStringExtra(Preference.EXTRA_MAIN_UI);
        // Created in onCreate on the UI thread, so messages posted from the network callback are
        // handled on that thread.
        mHandler = new MyHandler(this);

        setContentView(R.layout.activity_verifypassword);
        initUI();
        ((WatchApplication) getApplication()).addActivity(this);
        // Registered here and unregistered in onDestroy, so the receiver only works while this
        // activity exists.
        registerReceiver(ConnectionChangeReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.settings_information_gesture);
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // Focus moves to the password box only when a number from an earlier login is stored,
        // since that number is what goLogin sends.
        if (null != getLastPhoneNumber()) { // 有上次登录的帐号
            mPasswordEditText.requestFocus();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Expects GestureActivity.gestureActivity to hold a live instance; that instance is
        // finished and a fresh one is started with a "msg" extra, the same sequence as in
        // gotoActivityByWatchNumber.
        GestureActivity.gestureActivity.finish();
        Intent intent = new Intent(mContext, GestureActivity.class).putExtra(
                "msg", "hello");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (ConnectionChangeReceiver != null) {
            unregisterReceiver(ConnectionChangeReceiver);
        }
        SharedPreferenceUtil
                .getDeviceToken(VerifyPasswordActivity.this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one in afterLogin, plays the right-in, left-out transition.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A later intent carrying ACTION_FINISH completes the flow as if login had succeeded,
        // using that intent's EXTRA_MAIN_UI, while isAsStartActivity still reads getIntent(), the
        // original launch intent, because setIntent is not called.
        String action = intent.getStringExtra(Preference.ACTION);
        mEnterAppAction = intent.getStringExtra(Preference.EXTRA_MAIN_UI);

        if (action != null && action.equals(Preference.ACTION_FINISH)) {
            afterLogin();
        }
    }

    private void initUI() {
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mPasswordEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Only the Done action triggers login; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.login_verify).setOnClickListener(
                onButtonClickListener);
    }

    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.login_verify) {
                login();
            }
        }
    };

    private void gotoActivityByWatchNumber(LoginResponse response) {
        GestureActivity.gestureActivity.finish();
        Intent intent = new Intent(mContext, GestureActivity.class).putExtra(
                "msg", "hello");
        startActivity(intent);
    }

    /**
     * True only when the launching intent's ACTION extra equals ACTION_START_APP; a missing extra
     * gives false.
     */
    private boolean isAsStartActivity() {
        String action = getIntent().getStringExtra(Preference.ACTION);
        if (action == null) {
            return false;
        }

        return action.equals(Preference.ACTION_START_APP);
    }

    /**
     * 获取上次登录的手机号
     */
    private String getLastPhoneNumber() {
        // May return null when no number is stored; onResume uses that to decide on focus, and
        // doLogin passes the value to goLogin as is.
        return SharedPreferenceUtil.getMobilePhone(this);
    }

    private void login() {
        // 隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
        }
        doLogin();
    }

    private boolean doLogin() {
        password = mPasswordEditText.getText().toString();
        // Length is checked after trim, but the untrimmed text is what gets sent: "  abcde " trims
        // to 5 characters and is rejected, while " abcdef" passes and is sent with its leading
        // space.
        if (password.trim().length() < 6) {
            // 密码不合法
            showErrorMsg(getString(R.string.pwd_number_not_enough));
            return false;
        }

        goLogin(getLastPhoneNumber(), password);
        return true;
    }

    private void goLogin(String phoneNumber, final String pwd) {
        // The loading view shown here is hidden in each of the three handled message branches.
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        ProcessorHelper.createWebHookService().login(phoneNumber, pwd, "12", new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                // A reply that reaches success can still be a rejected login; isFunctionOK
                // separates the two, and on rejection the server's result message is shown in a
                // dialog.
                if (loginResponse.isFunctionOK()) {
                    // clearAccount runs before saveAccount, so stored account data is cleared
                    // before the new account is written.
                    clearAccount();
                    saveAccount(loginResponse, pwd);
                    mHandler.sendEmptyMessage(MSG_LOGIN_OK);
                } else {
                    mHandler.obtainMessage(MSG_LOGIN_KO, loginResponse.getResultMsg()).sendToTarget();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP failures show the default server error text followed by the
                // ordinal of the RetrofitError kind, for example "error code:0" for the enum's
                // first kind.
                mHandler.obtainMessage(MSG_SHOW_TOAST, getString(R.string.server_error_DEFAULT)
                        + "error code:" + error.getKind().ordinal()).sendToTarget();
            }
        });
    }

    private void clearAccount() {
        AccountDao.clearData();
    }

    /**
     * Copies user fields from the response into a new Account and saves it, then stores the user
     * id, the token with expire time -1 and the entered password in shared preferences.
     */
    private void saveAccount(LoginResponse response, String pwd) {
        Account account = new Account();
        account.setUserId(response.getUserId());
        account.setNickName(response.getNickName());
        account.setToken(response.getToken());
        account.setWatchNum(response.getWatchNum());
        account.setAvatar(response.getAvatar());
        account.setEmail(response.getEmail());
        account.setAddress(response.getAddress());
        account.save();
        SharedPreferenceUtil.setUid(this, response.getUserId());
        Log.d("VerifyPasswordActivity", ", traceKKKKK, saveAccount, 44444, userId = " + response.getUserId());
        SharedPreferenceUtil.setUserTokenAndExpireTime(this,
                response.getToken(), -1L);
        SharedPreferenceUtil.setUserIMPassword(this, pwd);
    }

    private void afterLogin() {
        // The stored action is started only when this screen was launched as the app start and the
        // action is non-empty; in every case the result is RESULT_OK and the activity finishes.
        if (isAsStartActivity() && !TextUtils.isEmpty(mEnterAppAction)) {
            Intent intent = new Intent(mEnterAppAction);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Holds the activity weakly so pending messages do not keep it in memory; messages that arrive
     * after it is collected or while it is finishing are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VerifyPasswordActivity> mOuter;

        public MyHandler(VerifyPasswordActivity activity) {
            mOuter = new WeakReference<VerifyPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            VerifyPasswordActivity activity = mOuter.get();
            if (activity == null || activity.isFinishing())
                return;
            activity.handleMesage(msg);
        }
    }

    private void handleMesage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN_OK: {
                hideLoadingView();
                LocalUtils.showToast(this, R.string.login_success);

                afterLogin();
            }
                break;
            case MSG_LOGIN_KO: {
                hideLoadingView();
                showErrorMsg((String) msg.obj);
            }
                break;
            // Handled the same way as MSG_LOGIN_KO, through a message dialog.
            case MSG_SHOW_TOAST: {
                hideLoadingView();
                showErrorMsg((String) msg.obj);
            }
                break;
            default:
                break;
        }
    }

    private void showErrorMsg(String msg) {
        DialogUtil.showMessageDialog(this, null, msg, null);
    }

    private void showErrorMsg(int resId) {
        DialogUtil.showMessageDialog(this, null, getString(resId), null);
    }

    /**
     * On a connectivity change with an available active network, registers the device through
     * UserCenterUtil when no device token is stored yet; a null context or intent, or any other
     * action, is ignored.
     */
    private BroadcastReceiver ConnectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                return;
            }

            if (intent == null) {
                return;
            }

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Uses the activity's getSystemService rather than the context passed in.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    String deviceToken = SharedPreferenceUtil
                            .getDeviceToken(VerifyPasswordActivity.this);
                    if (deviceToken == null) {
                        UserCenterUtil
                                .registerDevice(VerifyPasswordActivity.this);
                    }
                }
            }
        }
    };
}
