/*
 * Builds the navigation drawer's content, the signed-in account's avatar and nickname above a list
 * of menu items, and reports the chosen item to the host activity, which must implement
 * NavigationDrawerCallbacks. The host calls setUp with its DrawerLayout and Toolbar; until then
 * drawer actions are skipped by null checks, though onConfigurationChanged and
 * onOptionsItemSelected use the toggle directly. List clicks, view creation and outside callers
 * all go through selectItem, which keeps the list, the adapter's selection, the host and the
 * action bar title in step. A local broadcast reloads the header from the account store.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.ui.activity.AccountManagerActivity;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationItemsAdapter;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.utils.LogUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.io.File;

public class NavigationDrawerFragment extends Fragment {

    public static final String TAG = LogUtils
            .makeLogTag(NavigationDrawerFragment.class);

    @BindView(R.id.navigation_drawer_avatar_bg)
    ImageView mAvatarBg;
    @BindView(R.id.navigation_drawer_avatar)
    UrlImageView mAvatar;
    @BindView(R.id.navigation_drawer_username)
    TextView mUsername;
    @BindView(R.id.navigation_drawer_avatar_holder)
    RelativeLayout mAvatarHolder;

    @BindView(R.id.navigation_drawer_profile)
    FrameLayout mProfile;
    @BindView(R.id.navigation_drawer_list_main)
    ListView mMainListView;

    @BindView(R.id.navigation_drawer_holder)
    LinearLayout mHolder;

    NavigationItemsAdapter mNavigationItemsAdapter;

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so selections are reported
     * only while attached.
     */
    private NavigationDrawerCallbacks mCallbacks;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    /**
     * Saved in onSaveInstanceState and restored in onCreate; it starts at 0 on a fresh launch, so
     * the first row is selected when the view is built.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mUserLearnedDrawer;
    /**
     * True only after a restore, and then stops setUp from opening the drawer by itself.
     */
    private boolean mFromSavedInstanceState;
    Context mContext;
    Unbinder unbinder;
    View rootView;

    private IntentFilter mIntentFilter;
    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    @OnClick(R.id.navigation_drawer_avatar)
    void navigation_drawer_avatar() {
        startActivity(new Intent(getActivity(), AccountManagerActivity.class));
        if (null != mDrawerLayout) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @OnItemClick(R.id.navigation_drawer_list_main)
    void navigation_drawer_list_main(int position) {
        selectItem(position);
    }

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // Forced to true and never read from PREF_USER_LEARNED_DRAWER, so setUp never opens the
        // drawer on its own and the preference write in onDrawerOpened is skipped.
        mUserLearnedDrawer = true;

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Uses mContext, so it must come after the assignment above; the receiver stays registered
        // until onDestroyView.
        registerLocalBroadcastReceiver();
    }

    private void registerLocalBroadcastReceiver() {
        // Senders must broadcast this exact action through LocalBroadcastManager; the receiver
        // checks the same string again.
        mIntentFilter = new IntentFilter("ybb.plus.receiver.update.user.info");
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, mIntentFilter);
    }

    private void unRegisterLocalBroadcastReceiver() {
        if (null != mLocalBroadcastManager && null != mLocalBroadcastReceiver) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the toggle never sees the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, null);
        // Fills the @BindView fields and click handlers through
        // NavigationDrawerFragment_ViewBinding; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        mHolder.setBackgroundColor(this.getActivity().getResources().getColor(R.color.main_gray_drak));

        mNavigationItemsAdapter = new NavigationItemsAdapter(getActivity());

        mMainListView.setAdapter(mNavigationItemsAdapter);
        // The height is fixed to a value the adapter computes instead of the list measuring
        // itself.
        mMainListView.getLayoutParams().height = mNavigationItemsAdapter.getListViewHeight();
        mMainListView.setItemChecked(mCurrentSelectedPosition, true);
        // Runs after onAttach, so the host hears about the initial or restored position as soon as
        // the view exists; if setUp has not run yet, no drawer is closed.
        selectItem(mCurrentSelectedPosition);

        initUI();

        return rootView;
    }

    /**
     * Loads the header from the Account stored for the uid kept in shared preferences; with no
     * such account it returns and leaves the previous avatar and name in place.
     */
    private void initUI() {
        long currentUid = SharedPreferenceUtil.getUid(getActivity());
        Account account = AccountDao.getAccountByUserId(currentUid);
        if (account == null)
            return;

        String avatar = account.getAvatar();
        String avatarLink = WatchApplication.getInstance().getFileLink(avatar);
        String avatarFilePath = WatchApplication.getInstance().getHeadIconFilePath(
                "" + currentUid);
        mAvatar.init(true, TAG);
        // This same path is later passed to setImageUrl, so a file left there by an earlier load
        // is removed before the new load starts.
        File fileTemp = new File(avatarFilePath);
        System.out.println("-----------mm--------------filepath---" + fileTemp.getAbsolutePath());
        // 删除缓存文件
        if (fileTemp.exists()) {
            fileTemp.delete();
        }
        mAvatar.setImageUrl(avatarLink, avatarFilePath, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);

        mUsername.setText(account.getNickName());
    }

    public boolean isDrawerOpen() {
        // False until setUp has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Must be called after the fragment is attached, since the toggle is built with getActivity();
     * it also replaces any drawer listener set earlier.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {

        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.open, R.string.close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is removed, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, mUserLearnedDrawer).commit();
                }

                // Triggers onCreateOptionsMenu, which now sees the drawer open and re-applies the
                // selected item's title.
                getActivity().invalidateOptionsMenu();
            }
        };

        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }

        // Posted so syncState runs after the DrawerLayout has restored its open or closed state,
        // letting the toggle icon match it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Order matters: the adapter's selection must be updated before showGlobalContextActionBar
     * reads the title from it. For example selectItem(2) checks row 2, closes the drawer, tells
     * the host 2, marks 2 in the adapter and zeroes sWatchNotifinication before setting the title.
     */
    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mMainListView != null) {
            mMainListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
        if (position == 100) {
            if (null != mMainListView && null != mMainListView.getAdapter()) {
                ((NavigationItemsAdapter) mMainListView.getAdapter())
                        .selectItem(100);
            }
        } else {
            if (null != mMainListView && null != mMainListView.getAdapter())
                ((NavigationItemsAdapter) mMainListView.getAdapter()).selectItem(position);
        }
        // Rows 1 and 2 clear their static counters in NavigationItemsAdapter once visited.
        if (1 == position) {

            NavigationItemsAdapter.sWatchSimChanged = 0;
        } else if (2 == position) {

            NavigationItemsAdapter.sWatchNotifinication = 0;
        }
        showGlobalContextActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host does not implement the callback interface.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Restored in onCreate and replayed through selectItem in onCreateView.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's drawer indicator in step after a configuration change; needs setUp to
        // have run.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDrawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer; other items fall
        // through.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unRegisterLocalBroadcastReceiver();

        // After this the bound view fields are null until onCreateView binds them again.
        unbinder.unbind();
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    public int getSelectedItemPosition() {
        // Reports the adapter's selection rather than mCurrentSelectedPosition, and needs the view
        // to exist.
        return ((NavigationItemsAdapter) mMainListView.getAdapter()).getSelectItem();
    }

    private void showGlobalContextActionBar() {
        String title = ((NavigationItemsAdapter) mMainListView.getAdapter()).getSelectedItemTitle();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // 设置 TITLE
        if (null != activity && null != activity.getSupportActionBar()
                && ((NavigationItemsAdapter) mMainListView.getAdapter()).getSelectItem() != 0) {
            // Skipped when the adapter reports selection 0, so the first row leaves the current
            // action bar title unchanged.
            activity.getSupportActionBar().setTitle(title);
        }
    }

    public class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ybb.plus.receiver.update.user.info")) {
                // Skips the reload when the fragment had no activity as its context in onCreate.
                if (NavigationDrawerFragment.this.mContext == null)
                    return;
                initUI();
            }
        }
    }
}
