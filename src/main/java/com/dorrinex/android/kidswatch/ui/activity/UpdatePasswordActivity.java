/*
 * Lets the signed-in user change their password. onCreate inflates the form, then
 * onActivityCreated loads the user id and account and wires the save button and the three fields.
 * On save, the typed old password must equal the one stored in preferences for the saved mobile
 * number. The new and confirm fields must then both be filled and equal before saveAccount sends
 * the new password with the user token. Only a successful reply writes the new password back to
 * preferences and closes the screen.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdatePasswordActivity extends XBaseFragmentActivity implements View.OnClickListener {
    private String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private long mUserId;
    private Account mAccount;
    private EditText mEtPasswordOld, mEtPassword, mEtConfirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password_layout);
        // onActivityCreated and the callbacks read mContext, so it has to be set before that call.
        if(mContext == null) {
            mContext = this;
        }
        // Must run after setContentView because it looks up the form views by id.
        onActivityCreated(savedInstanceState);
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBarView mTitleBar = getTitleBar();
        if(mTitleBar != null){
            mTitleBar.setTitle(R.string.settings_account_change_password);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mUserId = SharedPreferenceUtil.getUid(mContext);
        mAccount = AccountDao.getAccountByUserId(mUserId);

        Button btnSave = (Button) findViewById(R.id.button_settings_save);
        btnSave.setOnClickListener(this);
        mEtPasswordOld = (EditText) findViewById(R.id.edit_password_old);
        mEtPassword = (EditText) findViewById(R.id.edit_password_new);
        mEtConfirmPassword = (EditText) findViewById(R.id.edit_new_password_confirm);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_settings_save) {
            String oldPWD = mEtPasswordOld.getText().toString();
            String pwd = mEtPassword.getText().toString();
            String confirmPassword = mEtConfirmPassword.getText().toString();
            String username = SharedPreferenceUtil.getMobilePhone(this);
            // The stored password is looked up by the saved mobile number and compared as plain
            // text with what the user typed.
            String unencrypted = SharedPreferenceUtil.getPWD(this, username);
            // This check comes before the empty checks, so an empty old field against a non-empty
            // stored value shows the same old-password message.
            if (!unencrypted.equals(oldPWD)) {
                ToastUtil.show(mContext, R.string.pwd_old_password_not_ready);
                return;
            }

            if (TextUtils.isEmpty(oldPWD)) {
                ToastUtil.show(mContext, R.string.pwd_old_password_not_ready);
            } else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPassword)) {
                ToastUtil.show(mContext, R.string.pwd_repassword_not_ready);
            } else {
                // Mismatched entries such as "abc1" and "abc2" are rejected here; equal ones go on
                // to the server.
                if (pwd != null && !pwd.equals(confirmPassword)) {
                    ToastUtil.show(mContext, R.string.pwd_confirm_different);
                } else {
                    saveAccount(username, pwd, confirmPassword);
                }
            }

        }
    }

    /**
     * username is used only to key the stored password after the server accepts the change.
     */
    private void saveAccount(final String username, final String pwd, String confirmPassword) {
        // The loading view shown here is hidden again in both callbacks.
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);
        NetWorkService retrofit = ProcessorHelper.createWebHookService();
        retrofit.updatePassword(token, pwd, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse responseModel, Response response) {
                hideLoadingView();
                if (responseModel.isFunctionOK()) {
                    // Preferences are updated only after the server accepts, so the local copy
                    // keeps matching the server for the next old-password check.
                    SharedPreferenceUtil.setPWD(UpdatePasswordActivity.this, username, pwd);
                    finish();
                } else {
                    // Server refusals pass their result code to ErrorCode and then show the
                    // server's message; the screen stays open so the user can retry.
                    ErrorCode.onHandlerErrorCode(UpdatePasswordActivity.this, responseModel.getResultCode());
                    LocalUtils.showToast(mContext, responseModel.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingView();
                RetrofitError.Kind kind = error.getKind();
                // The number shown is the Kind constant's position in its enum, not an HTTP
                // status.
                int errorCode = kind.ordinal();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) +
                        "error code:" + errorCode);
            }
        });
    }


}
