package com.dorrinex.android.kidswatch.ui.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.model.bean.getNotificationsResponse;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.BaseAppCompatActivity;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationItemsAdapter;
import com.dorrinex.android.kidswatch.ui.control.HomePresenter;
import com.dorrinex.android.kidswatch.ui.control.IHomeActivity;
import com.dorrinex.android.kidswatch.ui.control.JCManager;
import com.dorrinex.android.kidswatch.ui.fragment.DorrinexFragment;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.ui.fragment.InformationFragment;
import com.dorrinex.android.kidswatch.ui.fragment.NavigationDrawerFragment;
import com.dorrinex.android.kidswatch.ui.fragment.SettingsFragment;
import com.dorrinex.android.kidswatch.ui.fragment.WatchManagerFragment;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.Utility;
import com.dorrinex.android.kidswatch.utils.common.ReceiverCons;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 主界面：抽屉菜单 + 首页、手表管理、消息、设置四个页面
 */
public class HomeActivity extends BaseAppCompatActivity implements IHomeActivity,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final String TAG = "HomeActivity";
    public static final int POSITION_HOME = 0;
    public static final int POSITION_WATCH_MANAGER = 1;
    public static final int POSITION_INFORMATION = 2;
    public static final int POSITION_SETTINGS = 3;
    private static final String FRAGMENT_TAG = "home_fragment_";

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private HomePresenter mHomePresenter;
    private DorrinexFragment[] mFragments = new DorrinexFragment[4];
    private int mCurrentPosition = -1;
    private HomeReceiver mHomeReceiver;
    private long mBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(mDrawerLayout, mToolbar);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // 手表列表加载后 SIM 卡变更等标记已改变，打开抽屉时重画
                refreshDrawerItems();
            }
        });

        mHomePresenter = new HomePresenter(this);
        mHomePresenter.isActive = true;
        mHomePresenter.setInfoNumListener(true);
        handleIntent(getIntent());
        registerHomeReceiver();
        if (WatchApplication.needShowNewSysFlag) {
            mHomePresenter.mHomeClient.loadNewSysmsg();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mHomePresenter.getIntentShowAddWatch(intent);
        handleIntent(intent);
    }

    /**
     * 处理启动参数：跳转页面、通知栏点击、绑定申请
     */
    private void handleIntent(Intent intent) {
        mHomePresenter.getIntentSkipFragment(intent);
        int notificationId = intent.getIntExtra("notification_id", 0);
        if (notificationId != 0) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
        if (mHomePresenter.showAddwatch != 0) {
            mHomePresenter.mHandler.sendEmptyMessage(mHomePresenter.MSG_SHOW_ADD_WATCH_DIALOG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomePresenter.isActive = true;
        HomeFragment homeFragment = (HomeFragment) mFragments[POSITION_HOME];
        if (homeFragment != null && homeFragment.isAdded()) {
            // back from a screen that changed a watch (e.g. its safe zone): show the watches anew
            homeFragment.refreshWatchView();
        }
        countNewNotifications(0, 0);
    }

    /**
     * 抽屉“消息”项的角标：上次查看消息列表之后来的通知条数（新的在前；一页全是新的就接着数下一页）
     */
    private void countNewNotifications(final int offset, final int counted) {
        final long seenTime = SharedPreferenceUtil.getNotificationSeenTime(this);
        ProcessorHelper.createWebHookService().getNotifications(SharedPreferenceUtil.getUserToken(this), 0, offset,
                new Callback<getNotificationsResponse>() {
                    @Override
                    public void success(getNotificationsResponse result, Response response) {
                        if (!result.isFunctionOK() || result.getData() == null || mCurrentPosition == POSITION_INFORMATION) {
                            return;
                        }
                        int count = counted;
                        for (getNotificationsResponse.DataBean data : result.getData()) {
                            if (data.getGmt_update() > seenTime) {
                                count++;
                            }
                        }
                        if (!result.getData().isEmpty() && count - counted == result.getData().size()) {
                            countNewNotifications(offset + 1, count);
                            return;
                        }
                        NavigationItemsAdapter.sWatchNotifinication = count;
                        notifyHomeMsgPoint(count > 0);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomePresenter.isActive = false;
    }

    @Override
    protected void onDestroy() {
        mHomePresenter.setInfoNumListener(false);
        mHomePresenter.mHandler.removeCallbacksAndMessages(null);
        if (mHomeReceiver != null) {
            unregisterReceiver(mHomeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (position < POSITION_HOME || position > POSITION_SETTINGS || position == mCurrentPosition) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentPosition >= 0 && mFragments[mCurrentPosition] != null) {
            transaction.hide(mFragments[mCurrentPosition]);
        }
        if (mFragments[position] == null) {
            // 界面重建时沿用系统恢复的页面
            mFragments[position] = (DorrinexFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG + position);
        }
        if (mFragments[position] == null) {
            mFragments[position] = createFragment(position);
            transaction.add(R.id.home_container, mFragments[position], FRAGMENT_TAG + position);
        } else {
            transaction.show(mFragments[position]);
            mFragments[position].onSwitch();
        }
        transaction.commitAllowingStateLoss();
        mCurrentPosition = position;
        if (mHomePresenter != null) {
            mHomePresenter.currentFragmentPosition = position;
        }
        if (position == POSITION_INFORMATION) {
            SharedPreferenceUtil.setNotificationSeenTime(this, System.currentTimeMillis());
        }
        if (position == POSITION_HOME && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
        invalidateOptionsMenu();
    }

    private DorrinexFragment createFragment(int position) {
        switch (position) {
            case POSITION_WATCH_MANAGER:
                return new WatchManagerFragment();
            case POSITION_INFORMATION:
                return new InformationFragment();
            case POSITION_SETTINGS:
                return new SettingsFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mCurrentPosition == POSITION_INFORMATION) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_notifications) {
            // 清空消息
            mHomePresenter.showDeleteNotificationsConfirmDialog(getString(R.string.delete),
                    getString(R.string.delete_all_notifications_message));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (mCurrentPosition >= 0 && mFragments[mCurrentPosition] != null
                && mFragments[mCurrentPosition].onBackPressed()) {
            return;
        }
        if (mCurrentPosition != POSITION_HOME) {
            onSkipFragment(POSITION_HOME);
            return;
        }
        // 两秒内再按一次返回键退出
        long now = System.currentTimeMillis();
        if (now - mBackTime > 2000) {
            mBackTime = now;
            ToastUtil.show(getString(R.string.press_again));
        } else {
            ToastUtil.cancle();
            WatchApplication.getInstance().exitAllActivity();
        }
    }

    @Override
    public void notifyHomeMsgPoint(boolean hint) {
        if (!hint) {
            NavigationItemsAdapter.sWatchNotifinication = 0;
        }
        refreshDrawerItems();
    }

    @Override
    public void showMenuMsgHint() {
        refreshDrawerItems();
    }

    /**
     * 刷新抽屉菜单上的红点和消息数
     */
    private void refreshDrawerItems() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView listView = (ListView) findViewById(R.id.navigation_drawer_list_main);
                if (listView != null && listView.getAdapter() instanceof NavigationItemsAdapter) {
                    ((NavigationItemsAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onGetMyWacthesSuccess(getMyWatchesResponse getMyWatchesResponse, boolean onSimpleStart) {
        WatchDao.clearData();
        WatchDao.doSaveWatchList(getMyWatchesResponse);
        HomeFragment homeFragment = (HomeFragment) mFragments[POSITION_HOME];
        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.updatePageByReceiver();
        }
        if (mFragments[POSITION_WATCH_MANAGER] != null && mFragments[POSITION_WATCH_MANAGER].isAdded()) {
            mFragments[POSITION_WATCH_MANAGER].onSwitch();
        }
    }

    @Override
    public void onSkipFragment(int position) {
        mNavigationDrawerFragment.selectItem(position);
    }

    @Override
    public void doAppLogout() {
        JCManager.getInstance().client.logout();
        Utility.JumpToLogin(this);
    }

    private void registerHomeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ReceiverCons.RECEIVER_UPDATE_HOME_POSITION);
        filter.addAction(ReceiverCons.RECEIVER_BIND_ME_WATCH);
        filter.addAction(ReceiverCons.RECEIVER_ADMIN_BIND_WATCH);
        filter.addAction(ReceiverCons.RECEIVER_DELETE_BIND_WATCH);
        filter.addAction(ReceiverCons.RECEIVER_TEMP_HIGH_ALERT);
        mHomeReceiver = new HomeReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            // 只收本应用发出的广播
            registerReceiver(mHomeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHomeReceiver, filter);
        }
    }

    private class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(ReceiverCons.RECEIVER_UPDATE_HOME_POSITION)) {
                // 绑定、解绑、更换管理员之后回到指定页面并刷新手表
                onSkipFragment(intent.getIntExtra("fragment_position", POSITION_HOME));
                mHomePresenter.mHomeClient.getMyWatches(false);
            } else if (action.equals(ReceiverCons.RECEIVER_BIND_ME_WATCH)) {
                // 有人申请绑定我管理的手表
                mHomePresenter.getIntentShowAddWatch(intent);
                if (mHomePresenter.showAddwatch != 0) {
                    mHomePresenter.mHandler.sendEmptyMessage(mHomePresenter.MSG_SHOW_ADD_WATCH_DIALOG);
                }
            } else if (action.equals(ReceiverCons.RECEIVER_ADMIN_BIND_WATCH)) {
                // 管理员回复了我的绑定申请
                boolean agree = intent.getBooleanExtra("agree", false);
                LocalUtils.showToast(HomeActivity.this, agree ? R.string.bind_request_agreed : R.string.bind_request_refused);
                WatchApplication.getInstance().popActivityUntil(HomeActivity.class);
                onSkipFragment(POSITION_HOME);
                mHomePresenter.mHomeClient.getMyWatches(false);
            } else if (action.equals(ReceiverCons.RECEIVER_DELETE_BIND_WATCH)) {
                // 手表换卡后被解绑
                NavigationItemsAdapter.sWatchSimChanged = 1;
                refreshDrawerItems();
                mHomePresenter.mHomeClient.getMyWatches(false);
            } else if (action.equals(ReceiverCons.RECEIVER_TEMP_HIGH_ALERT)) {
                // 体温过高提醒
                mHomePresenter.setTempAlarmNotify();
            }
        }
    }
}
