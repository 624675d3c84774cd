/*
 * Base for activities that register with the application on creation and leave its list on
 * destruction, report resume and pause to the Umeng analytics agent, and own one loading dialog
 * that subclasses show with a message and hide again.
 */
package com.dorrinex.android.kidswatch.ui.activity.base;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.utils.DialogUtil;
import com.dorrinex.android.kidswatch.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Created on the first showLoadingView and reset to null by hideLoadingView, so a later show
     * builds a fresh dialog.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WatchApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        hideLoadingView();
        if (WatchApplication.enableLeaks) {
            // Leak watching runs only when the application flag is on, and before the superclass
            // destroy work.
            WatchApplication.getRefWatcher().watch(this);
        }
        super.onDestroy();
        ((WatchApplication) getApplication()).popTopActivityEquals(getClass());
    }

    @Override
    protected void onResume() {
        //友盟，告诉SDK当前activity的状态
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        //友盟，告诉SDK当前activity的状态
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Reuses the dialog if it exists and updates its text. It shows the dialog only when it is
     * hidden and the activity is neither destroyed nor finishing; any exception is printed and
     * swallowed.
     */
    public void showLoadingView(String msg) {
        try {
            if (null == mLoadingDialog) {
                mLoadingDialog = DialogUtil.showLoadingDialog(this, msg, true);
            }

            mLoadingDialog.setDlgMessage(msg);
            if (!mLoadingDialog.isShowing()) {
                // isDestroyed exists only from API 17, so older devices rely on the isFinishing
                // check alone.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                if (isFinishing()) {
                    return;
                }
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingView() {
        try {
            // The reference is cleared only when the dialog was showing; a hidden dialog is kept
            // for reuse.
            if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
