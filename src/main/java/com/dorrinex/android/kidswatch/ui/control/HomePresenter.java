/*
 * Presenter for the home screen. It reads request extras from the launching intent, shows dialogs
 * for approving a watch-bind request and for deleting notifications, and turns instant-messaging
 * SDK events into menu hints, ring, vibration and a status-bar notification. Extras read during
 * construction fill the request fields that the approve dialog later passes to HomeClient, so the
 * dialog uses whatever those fields hold when it is shown. setInfoNumListener adds or removes
 * three SDK observers; the message observer filters each batch, signals the activity through
 * IHomeActivity, then calls notifyRcvNewMsg to post a notification that opens ChatActivity or
 * HomeActivity.
 */
package com.dorrinex.android.kidswatch.ui.control;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.ChatActivity;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationItemsAdapter;
import com.dorrinex.android.kidswatch.ui.control.client.HomeClient;
import com.dorrinex.android.kidswatch.utils.DialogUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.NotificationUtils;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.UnsolicitedMessageHandler;
import com.dorrinex.android.kidswatch.utils.logger.Log;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;
import com.dorrinex.android.kidswatch.utils.pref.UserPreferences;
import com.nim.NimSDKOptionConfig;

import java.util.List;

public class HomePresenter {
    private String TAG = "HomePresenter";
    public IHomeActivity mHomeActivity;
    private Context mContext;
    public HomeClient mHomeClient;
    /**
     * Last fragment index taken from an intent; it keeps its value across calls, so a later intent
     * without fragment_position still reopens that fragment.
     */
    public int currentFragmentPosition = 0;
    public int showAddwatch;
    private Long requestId;
    private String requestuser, requestMobile;
    public Long watchId;
    public boolean isBack = true;
    private DefaultTeamSessionCustomization commonTeamSessionCustomization;
    private NotificationChannel channel;
    public static final int NOTIFICATION_NEW_MSG = 1;
    /**
     * The activity serves as view interface, context and HomeClient host; init runs last so the
     * intent is read after those fields are assigned.
     */
    public HomePresenter(HomeActivity homeActivity) {
        this.mHomeActivity = homeActivity;
        this.mContext = homeActivity;
        this.mHomeClient = new HomeClient(this,homeActivity);
        init();
    }

    private void init() {
        getIntentShowAddWatch(((HomeActivity) mContext).getIntent());
    }

    public boolean isActive = false;
    /**
     * A fragment_position extra overrides the remembered index; otherwise the "type" extra is used
     * only while the index is 0. Example: fragment_position=2 skips to 2; a later intent with only
     * type=3 still skips to 2, because the index stayed 2. A null intent does nothing.
     */
    public void getIntentSkipFragment(Intent intent) {
        if (intent != null) {
            int position = intent.getIntExtra("type", 0);
            int fragmentPosition = intent.getIntExtra("fragment_position",-1);
            if (fragmentPosition != -1)
                currentFragmentPosition = fragmentPosition;
            if(currentFragmentPosition != 0){
                mHomeActivity.onSkipFragment(currentFragmentPosition);
            }else{
                mHomeActivity.onSkipFragment(position);
            }
        }
    }
    /*Intent Add Watch*/
    public void getIntentShowAddWatch(Intent intent){
        // A require value of 0, also the default when the extra is absent, means there is no bind
        // request and the fields keep their old values; any other value copies the request id,
        // watch id, requester name and mobile, with 0 for missing longs. The intent is read
        // without a null check.
        showAddwatch = intent.getIntExtra("require",0);
        if (showAddwatch != 0) {
            requestId  = intent.getLongExtra("requestId",0);
            watchId = intent.getLongExtra("watchId",0);
            requestuser = intent.getStringExtra("user");
            requestMobile = intent.getStringExtra("mobile");
        }
    }
    public final int MSG_SHOW_ADD_WATCH_DIALOG = 0x1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter; it also
     * runs the delayed step-alarm tasks.
     */
    public Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == MSG_SHOW_ADD_WATCH_DIALOG){
                showApproveWatchAddDialog();
            }
            super.handleMessage(msg);

        }
    };
    /**
     * Builds its message by appending the requester name before the string resource and shows it
     * on the newest activity in the application stack, falling back to the home activity when the
     * stack is empty.
     */
    public void showApproveWatchAddDialog(){
        String add_watch_title = mContext.getString(R.string.add_watch_title);
        String add_watch_message = requestuser + mContext.getString(R.string.add_watch_message);
        Context currenAct = mContext;
        if (WatchApplication.activityStack.size() > 0) {
            currenAct = WatchApplication.activityStack.lastElement();
        }
        new AlertDialog.Builder(currenAct, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(add_watch_title)
                .setMessage(add_watch_message)
                .setPositiveButton(R.string.approve_watch_hint,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Approve and refuse send the same stored request data and differ
                                // only in the final boolean.
                                mHomeClient.adminResponseBindRequest(requestId, watchId, requestMobile, true);
                            }
                        })
                .setNegativeButton(R.string.refused_watch_hint,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mHomeClient.adminResponseBindRequest(requestId, watchId, requestMobile, false);
                            }
                        }).show();
    }

    public void showDeleteNotificationsConfirmDialog(String title, String message) {
        // Cancel has an empty listener; the dialog closes without calling HomeClient.
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_btn_ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mHomeClient.delAllNotifications();
                            }
                        })
                .setNegativeButton(R.string.label_btn_cancel,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }
        /**
         * Schedules reminders across one hour at the stored interval in minutes. The interval must
         * not be 0, since 60 is divided by it. Example: time=15 gives index=4, with delays of 0,
         * 900000, 1800000 and 2700000 ms.
         */
        public void setTempAlarmNotify(){
            final int time = SharedPreferencesManager.getStepAlarmIntevalTime(mContext);
        Log.d("MESSAGE_TEMP_ALERT", "time"+time);
        int index = 60 / time;
        for(int i = 0; i < index; i++){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int cuurentTime = SharedPreferencesManager.getStepAlarmIntevalTime(mContext);
                    // Each reminder fires only if the switch is still on and the interval has not
                    // changed since scheduling, so changing the interval silences the tasks
                    // already queued.
                    if(SharedPreferencesManager.getStepAlarmSwitchStatus(mContext)&&cuurentTime == time){
                        SystemUtils.Vibrate((HomeActivity)mContext);
                        LocalUtils.showToast(mContext, R.string.alarm_step_notify);
                    }
                }
            }, time*i*60*1000);
        }
    }

    /**
     * Pass true to register and false to remove; the same field instances are used both times,
     * which lets the SDK match them on removal.
     */
    public void setInfoNumListener(boolean on){
        NIMClient.getService(MsgServiceObserve.class)
                .observeReceiveMessage(incomingMessageObserver, on);
        NIMClient.getService(MsgServiceObserve.class).
                observeCustomNotification(customNotificationObServer, on);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(lineObserver, on);
    }
    private Observer<CustomNotification> customNotificationObServer = new Observer<CustomNotification>() {

        @Override
        public void onEvent(CustomNotification customNotification) {
            // Only the content string of a custom notification is forwarded, to the shared
            // UnsolicitedMessageHandler.
            UnsolicitedMessageHandler.getInstance().handleMessage(customNotification.getContent());
        }
    };
    private Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    // The whole batch produces at most one alert, for the first message that
                    // survives the filter.
                    IMMessage shownMessage = null;
                    for (IMMessage imMessage : messages) {
                        Log.d("incomingMessageObserver", ", zhmchKKKKK, msg.getSessionId() = " + imMessage.getSessionId());
                        Log.d("incomingMessageObserver", ", zhmchKKKKK, msg = " + imMessage);
                        // 若是退群或邀请成员的通知，不处理
                        if (UserPreferences.getMsgIgnore() && imMessage.getAttachment() != null) {
                            if (imMessage.getAttachment() instanceof UpdateTeamAttachment) {
                                UpdateTeamAttachment attachment = (UpdateTeamAttachment) imMessage.getAttachment();
                                if (attachment.getType() == NotificationType.LeaveTeam ||
                                        attachment.getType() == NotificationType.InviteMember) {
                                    continue;
                                }
                            };
                        }
                        if (shownMessage == null) {
                            shownMessage = imMessage;
                        }
                    }
                    // When every message was filtered, or the batch was empty, nothing is shown.
                    if (shownMessage == null) {
                        return;
                    }

                    // 创建通知栏消息
                    StatusBarNotificationConfig config = UserPreferences.getStatusConfig();

                    if(WatchApplication.getInstance().getTopActivityEquals() != null && (WatchApplication.getInstance().getTopActivityEquals() == ChatActivity.class)){
                        // 聊天页面在最上面的时候，就不在通知栏提示新消息
                        return;
                    }

                    // When no config is stored yet, the SDK defaults are loaded and saved, so
                    // later batches read the stored copy.
                    if (config == null) {
                        config = NimSDKOptionConfig.loadStatusBarNotificationConfig();
                        UserPreferences.setStatusConfig(config);
                    }

                    // 当然是在其他界面啦
                    NavigationItemsAdapter.sWatchNewMessage = 1;
                    // The static adapter flag and the activity's menu hint are set even when ring
                    // and vibrate are both off.
                    mHomeActivity.showMenuMsgHint();

                    if (config.ring) { // 响铃
                        SystemUtils.playRingTone(mContext);
                    }

                    if (config.vibrate) { // 震动
                        SystemUtils.Vibrate((HomeActivity)mContext,1000);
                    }

                    IMMessage imMessage = shownMessage;
                    // The user info lookup only feeds the logs; the notification depends solely on
                    // the sender account.
                    UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(imMessage.getSessionId());
                    if (null != userInfo) {
                        Log.d("HomePresenter", "zhmchKKKKK, userInfo.getName() = " + userInfo.getName());
                        Log.d("HomePresenter", "zhmchKKKKK, userInfo.toString() = " + userInfo.toString());
                    } else {
                        Log.d("HomePresenter", "zhmchKKKKK, if (userInfo != null) else");
                    }
                    Log.d("HomePresenter", ", zhmchKKKKK, imMessage.getFromAccount() = " + imMessage.getFromAccount());
                    // The sender account must be a watch id in decimal form, as notifyRcvNewMsg
                    // parses it as an integer.
                    notifyRcvNewMsg(imMessage.getFromAccount());
                }
            };

    /**
     * 监听在线状态
     */
    private Observer<StatusCode> lineObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            // Acts only on statuses for which wontAutoLogin() is true, and only while an activity
            // is on top and a user token is stored.
            if (statusCode.wontAutoLogin()) {
                if (WatchApplication.getInstance().getTopActivity() == null) {
                    return;
                }
                if (TextUtils.isEmpty(SharedPreferenceUtil.getUserToken(WatchApplication.getInstance().getApplicationContext()))) {
                    return;
                }
                Log.d("HomePresenter", ", zhmchKKKKK, will:JCManager.getInstance().client.logout(), JCManager.getInstance().uninitialize()");
                // The JCManager client logs out and is uninitialized before the dialog appears, so
                // this step does not wait on the user's choice.
                JCManager.getInstance().client.logout();
                JCManager.getInstance().uninitialize();
                ActivityManager manager = ((ActivityManager) mContext.
                        getSystemService(Context.ACTIVITY_SERVICE));
                // 获得当前运行的activity
                ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
                ComponentName topActivity = cinfo.topActivity;
                // The only button starts LoginActivity from the home activity context.
                DialogUtil.showAlertDialog(mContext, false, false, null, "该账户在其他手机上登录,请重新登录！", null, "确定",
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
            }
        }
    };
    /**
     * Posts or replaces the single new-message notification for the watch whose id matches the
     * sender. When no stored watch has that id, the method returns before anything is posted.
     */
    public void notifyRcvNewMsg(String user) {
        Log.d("HomePresenter", ", zhmchKKKKK, notifyRcvNewMsg");
        NotificationManager notificationManager = (NotificationManager) WatchApplication.getAppContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is built again on each call and kept in the field only until the next one.
        channel = NotificationUtils.initNotificationChannel(WatchApplication.getAppContext(), "yxb",
                "yxb_rcv_new_msg");
        Notification.Builder builder = NotificationUtils.getNotificationBuilder(WatchApplication.getAppContext(), channel);
        String title = WatchApplication.getAppContext().getString(R.string.app_name) + "";
        // Integer.valueOf throws NumberFormatException for a non-numeric account, so a non-numeric
        // sender stops the method before any notification.
        Watch watch = WatchDao.getWatchByWatchId(Integer.valueOf(user).intValue());
        if (watch == null) {
            return;
        }
        Log.d("HomePresenter", ", zhmchKKKKK, notifyRcvNewMsg, watch.getGroupId() = " + watch.getGroupId());
        Log.d("HomePresenter", ", zhmchKKKKK, notifyRcvNewMsg, watch.getWatchId() = " + watch.getWatchId());
        Intent intent;
        // An online watch opens its group chat with the group id and watch id; an offline one only
        // brings up the home screen.
        if (watch.isOnline()) {
            intent = new Intent(WatchApplication.getAppContext(), ChatActivity.class);
            intent.putExtra("account", watch.getGroupId());
            intent.putExtra("watchId", watch.getWatchId());
            // One DefaultTeamSessionCustomization is created lazily and reused for every chat
            // intent from this presenter.
            if (commonTeamSessionCustomization == null) {
                commonTeamSessionCustomization = new DefaultTeamSessionCustomization();
            }
            intent.putExtra("customization", commonTeamSessionCustomization);

        } else {
            intent = new Intent(WatchApplication.getAppContext(), HomeActivity.class);

        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes each call refresh the extras of the
        // pending intent, and FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(WatchApplication.getAppContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        builder.setContentTitle(title);
        builder.setContentText("您收到一条信息");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // The fixed id NOTIFICATION_NEW_MSG makes each new message replace the previous
        // notification instead of stacking.
        notificationManager.notify(NOTIFICATION_NEW_MSG, builder.getNotification());

    }
}
