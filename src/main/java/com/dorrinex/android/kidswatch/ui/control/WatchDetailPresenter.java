/*
 * Drives the watch detail screen. It loads the selected watch from the local database into public
 * fields, asks the activity to redraw, and sets isAdmin from a server reply. It also shows a
 * blocking dialog that leads either to the capture activity for binding a watch or back to login.
 * The activity serves as both the view interface and the Context, and the request client is built
 * with a reference to this presenter.
 */
package com.dorrinex.android.kidswatch.ui.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.WatchDetailActivity;
import com.dorrinex.android.kidswatch.ui.control.client.WatchDetailClient;
import com.dorrinex.android.kidswatch.utils.Utility;

public class WatchDetailPresenter {

    private Context mContext;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mBuilder;

    //接口
    public IWatchDetailActivity mWatchDetailActivity;
    public WatchDetailClient mWatchDetailClient;

    public String mAvatar = "";

    public Watch mWatch;
    public long watchId;
    public long keyId;
    public int mMonitormode;

    private  int mContactSize = 0;
    //是否当前用户是管理员,默认否
    public boolean isAdmin = false;
    public static final int REQUEST_WATCH_ANIMA_BACK = 1;


    public WatchDetailPresenter(WatchDetailActivity watchDetailActivity) {
        mWatchDetailActivity = watchDetailActivity;
        mContext = watchDetailActivity;
        mWatchDetailClient = new WatchDetailClient(this, watchDetailActivity);
    }

    /**
     * 依id从数据库获取手表信息
     */
    public void getWatchInfo(){
        // watchId must be set first and must match a stored watch, since the result is used
        // without a null check. Avatar and monitor mode are copied before onUpdatePage so the page
        // reads the new values.
        mWatch = WatchDao.getWatchByWatchId(watchId);
        mAvatar = mWatch.getAvatar();
        mMonitormode = mWatch.getMonitorMode();
        mWatchDetailActivity.onUpdatePage();
    }

    public void doSaveContactsList(VoidResponse response){
        // A null response leaves isAdmin as it was. Only the exact text "false" clears it, and any
        // other data, such as "true" or "0", sets it.
        if (response != null){
            if (response.getData().equals("false")){
                isAdmin = false;
            } else {
                isAdmin = true;
            }
        }
    }


    //提示绑定手表弹框
    public void showAddWatchConfirmDialog() {
        String title = mContext.getString(R.string.settings_watch_manager_add_watch);
        String message = mContext.getString(R.string.text_no_watch_add_watch);
        // A dialog is built only when none is held, so repeated calls while it shows don't stack
        // dialogs. Both buttons reset mAlertDialog to null so a later call can show it again.
        if (mAlertDialog == null) {
            if (mBuilder == null) {
                mBuilder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
            }
            mAlertDialog = mBuilder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                            //去绑定界面

                            Intent intent = new Intent(mContext, MipcaActivityCapture.class);
                            intent.putExtra("intent_mipcaactivity_with_titlebar", true);
                            intent.putExtra("watchNo", true);
                            mContext.startActivity(intent);
                            WatchApplication.getInstance().exitAllActivity();
                        }
                    })
                    .setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel button dismisses the dialog on its own; clearing the
                            // reference lets a later call build a new one.
                            mAlertDialog = null;
                            Utility.JumpToLogin(mContext);
                        }
                    })
                    .show();// 不设置cancle了,强制绑定手表
            // Touching outside can't close the dialog, so the user has to pick a button or press
            // back.
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mAlertDialog != null) {
                            // Back acts only while the dialog is still held: it closes all
                            // activities and then ends the process. Returning false keeps the
                            // default key handling.
                            WatchApplication.getInstance().exitAllActivity();
                            System.exit(0);
                        }
                    }
                    return false;
                }
            });
        }
    }
}
