/*
 * Base fragment that runs shared lifecycle work for its subclasses. It keeps the host context
 * between onAttach and onDetach, and it owns a NoLeakHandler from onCreate until onDestroy. It
 * also manages one cached loading dialog. Once the view is created, it looks up the title_bar view
 * and installs a back arrow that calls the activity's back handling. It then calls
 * onTitleBarCreated and onViewCreated in that order, so subclasses can change or hide the default
 * back button. The helpers for loading, errors and view lookup all need the context or the view to
 * still be present.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.DialogUtil;
import com.dorrinex.android.kidswatch.utils.LoadingDialog;
import com.dorrinex.android.kidswatch.utils.NoLeakHandler;

/**
 * 应用中所有Fragment的父类，封装一些通用的操作
 */
public abstract class BaseFragment extends Fragment implements NoLeakHandler.HandlerCallback {

    private String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window;
     * showLoadingView(String) checks for this.
     */
    protected Context mContext;

    protected NoLeakHandler mHandler;

    private LoadingDialog mLoadingDialog;
    private TitleBarView mTitleBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and nulled in onDestroy, so subclasses must not touch mHandler after the
        // fragment is destroyed.
        mHandler = new NoLeakHandler(this);
    }

    @Override
    public void onDestroy() {
        mHandler.setValid(false);
        mHandler = null;
        // Dismisses any loading dialog that is still showing before the fragment goes away.
        hideLoadingView();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onDetach() {
        mContext = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()------>> mContext:" + mContext);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated layout must contain a title_bar view, because showLeftBack dereferences it
        // straight away and would throw otherwise.
        mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
        // 默认显示
        showLeftBack();
        // Runs after the default back button is set, so a subclass can replace or hide it here.
        onTitleBarCreated();
        onViewCreated();
    }

    public abstract void onTitleBarCreated();

    public abstract void onViewCreated();

    public TitleBarView getTitleBar() {
        return mTitleBarView;
    }

    public void showLeftBack() {
        mTitleBarView.setLeftIcon(R.drawable.titlebar_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }

        });
    }

    public void hideLeftBack() {
        mTitleBarView.setLeftIcon(-1, null);
    }

    @Override
    public void handleMessage(Message msg) {
        // The default only logs, so subclasses override it to react to messages delivered to this
        // callback.
        Log.d("BaseFragment","handleMessage===>"+msg);
    }

    /**
     * 显示Loading框
     */
    public void showLoadingView(String desc) {
        Log.d("BaseFragment","showLoadingView===>"+ this);
        // Activity已经销毁
        if (mContext == null) {
            return;
        }

        // Creates the dialog once and reuses it; later calls only update its message and show it
        // again if it is hidden.
        if (mLoadingDialog==null){
            mLoadingDialog = DialogUtil.showLoadingDialog(mContext,desc,true);
        }
        mLoadingDialog.setDlgMessage(desc);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void showLoadingView(int stringId) {
        try {
            // A null mContext after detach throws here, and the catch below swallows that along
            // with any other failure in this method.
            String desc = mContext.getResources().getString(stringId);
            if (mLoadingDialog==null){
                mLoadingDialog = DialogUtil.showLoadingDialog(mContext,desc,true);
            }
            mLoadingDialog.setDlgMessage(desc);
            if (!mLoadingDialog.isShowing()) {
                // Does not show the dialog when the activity is destroyed (checked only on API 17
                // and up, where isDestroyed exists) or finishing, since its window can no longer
                // host a dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // 4.2
                    if (getActivity().isDestroyed()) {
                        return;
                    }

                }
                if (getActivity().isFinishing()) {
                    return;
                }

                mLoadingDialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 关闭Loading框
     */
    public void hideLoadingView() {
        Log.d("BaseFragment", "hideLoadingView===>" + this);
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                // The reference is cleared only when the dialog was showing, so a dialog that was
                // created but is hidden stays cached for reuse.
                mLoadingDialog = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public View findViewById(int viewId){
        // getView() is null before onCreateView returns and after the view is destroyed, so this
        // works only while the view exists.
        return getView().findViewById(viewId);
    }

    public void showErrorMsg(String errorMsg) {
        // Passes mContext, so the fragment must be attached when this is called.
        DialogUtil.showMessageDialog(mContext,null,errorMsg,null);
    }

}
