/*
 * Base for fragment activities that repeats the application registration, analytics reporting and
 * loading dialog of the app-compat base, and adds a title bar hook. setContentView(int) finds the
 * title bar, gives it a back icon, then calls onTitleBarCreated and onViewCreated, so subclasses
 * set up views only after the layout exists. The loading dialog field is static, so all instances
 * share one dialog reference.
 */
package com.dorrinex.android.kidswatch.ui.activity.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.DialogUtil;
import com.dorrinex.android.kidswatch.utils.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class XBaseFragmentActivity extends FragmentActivity {
    /**
     * Set to this in onCreate and cleared in onDestroy; showLoadingView builds its dialog with it.
     */
    protected Context mContext;

    private String TAG = "XBaseFragmentActivity";

    /**
     * Static, so a dialog created by one activity stays referenced here until some activity's
     * hideLoadingView clears it, dismissing it first if it is showing.
     */
    public static LoadingDialog mLoadingDialog;

    /**
     * Null until setContentView(int) runs, and stays null if the layout has no title_bar view.
     */
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ((WatchApplication) getApplication()).addActivity(this);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (WatchApplication.enableLeaks) {
            WatchApplication.getRefWatcher().watch(this);
        }
        super.onDestroy();
        // Cleared before hideLoadingView, which does not read it.
        mContext = null;
        // Dismisses the shared dialog so it is not left showing once this activity is gone.
        hideLoadingView();

        ((WatchApplication) getApplication()).popTopActivityEquals(getClass());
    }

    /**
     * Only this overload runs the hooks; the superclass overloads that take a View skip them. The
     * back icon is set first, so onTitleBarCreated can replace it.
     */
    @Override
    public void setContentView(int resID) {
        super.setContentView(resID);

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

        showLeftBack();
        onTitleBarCreated();
        onViewCreated();
    }

    protected TitleBarView getTitleBar() {
        return mTitleBarView;
    }

    /**
     * Does nothing when no title bar was found; otherwise the back icon calls onBackPressed.
     */
    public void showLeftBack() {
        if (null != mTitleBarView) {
            mTitleBarView.setLeftIcon(R.drawable.titlebar_back,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
        }
    }

    /**
     * Unlike showLeftBack this has no null check, so the layout must contain title_bar before this
     * is called.
     */
    public void setSpinnerWithoutTitle(){
        mTitleBarView.setSpinnerWithoutTitle();
    }

    public void showLoadingView(String msg) {
        try {
            if (null == mLoadingDialog) {
                // Uses mContext, so calls are expected between onCreate and onDestroy.
                mLoadingDialog = DialogUtil.showLoadingDialog(mContext, msg, true);
            }

            mLoadingDialog.setDlgMessage(msg);
            if (!mLoadingDialog.isShowing()) {
                // isDestroyed is only available from API 17, so older devices check isFinishing
                // only.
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
            LoadingDialog dialog = mLoadingDialog;
            mLoadingDialog = null;
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook run right after the back icon is set; subclasses override it to fill in the title
     * bar.
     */
    public void onTitleBarCreated() {

    }

    /**
     * Empty hook run last in setContentView(int), once the layout's views can be found.
     */
    public void onViewCreated() {

    }

}
