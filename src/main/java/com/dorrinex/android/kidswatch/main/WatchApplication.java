/*
 * Sets up process-wide services when the app starts, then acts as a shared holder that the rest of
 * the app reaches through static fields and getInstance(). onCreate publishes the instance first,
 * then creates the main-thread event bus, the database, the network-change and file-URL receivers,
 * analytics, the leak watcher, the image loader, push and call managers, and finally registers
 * itself on EventBus. Screens push themselves onto a stack of activities that the popping methods
 * later finish. The class also holds the selected watch id and a silence alarm list. Through
 * MyPublicInterface, callers can look up a watch's name or avatar and forward a chat file URL to
 * the server.
 */
package com.dorrinex.android.kidswatch.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.justalk.cloud.lemon.MtcUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.dorrinex.android.kidswatch.JCEvent.JCEvent;
import com.dorrinex.android.kidswatch.MyPublicInterface;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.RecordPathManager;
import com.dorrinex.android.kidswatch.model.bean.Alarm;
import com.dorrinex.android.kidswatch.model.bean.ParaseChatJson;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ConnectionChangeReceiver;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.servers.WatchService;
import com.dorrinex.android.kidswatch.ui.control.JCManager;
import com.dorrinex.android.kidswatch.ui.control.VComManager;
import com.dorrinex.android.kidswatch.utils.StringUtil;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.nim.ChatMsg;
import com.nim.NimInitHelper;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchApplication extends Application implements MyPublicInterface {

    /**
     * Set by onInitChatCreate at the very start of onCreate, so it is null only before the
     * application object is created.
     */
    public static Context applicationContext;
    /**
     * Otto bus bound to ThreadEnforcer.MAIN, so posting or registering from a background thread
     * throws. It stays null until onCreate reaches the line below.
     */
    public static Bus bus;
    private static WatchApplication instance;
    /**
     * Created lazily by addActivity, so every reader below checks it for null before use.
     */
    public static Stack<Activity> activityStack;
    private Gson mGson = new Gson();

    /**
     * 设备分享的超级保
     */
    private HashMap<Long, Integer> watchSuperSaveMap = new HashMap<>();

    private static RefWatcher sRefWatcher;
    public static boolean enableLeaks = true;

    public static boolean needShowNewSysFlag;
    private static final String TAG = "activityStack";
    public static boolean mUseNewFence = false;

    // 该设备是否支持视频呼叫
    public static boolean isCurrDevSupportVideoCall = false;
    public static boolean isAsrDevice = true;

    public static boolean isEnableNim = true;

    public static boolean isReadyExitVideoCallUi;

    private ParaseChatJson mChatInfo;

    public static int mVideoCallProviderIndex;

    private final static String BROADCAST_ACTION_DISC = "com.dorrinex.android.kidswatch.main.NIM_FILE_URL";

    private final static String BROADCAST_PERMISSION_DISC = "com.dorrinex.android.kidswatch.permission.NIM_FILE_URL";

    public static boolean mInitLoginBeforeConnect = true;

    public static String currentUserNick = "";

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 初始化聊天的Create函数
         */
        onInitChatCreate();
        // Built after the instance is published and before any other initialization, so services
        // started later can already post to it.
        bus = new Bus(ThreadEnforcer.MAIN);
        // Read only once here, so changing isEnableNim after startup does not undo or redo this
        // initialization.
        if (isEnableNim) {
            NimInitHelper.getInstance().init(this);
        }

        /***
         * ActiveAndroid必须要配置此步骤
         */
        ActiveAndroid.initialize(this);
        /**
         * 补充监听网络变化接口
         */
        registerReceiver();

        initUmeng();
        initLeaks();
        // The singleton must be installed before any code first asks Picasso for its default
        // instance, and it can only be set once per process.
        Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttpDownloader(ProcessorHelper.createClient()))
                .build();
        Picasso.setSingletonInstance(picasso);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        JCManager.getInstance().initialize(this);

        // Registered after the call managers so that file-URL broadcasts arriving early find the
        // rest of the app initialized.
        registerNimUrlRcv();

        RecordPathManager.joinGroup("app", "ChatMsg", ChatMsg.class);

        // Registration requires at least one @Subscribe method on this class; onEvent below
        // provides it.
        EventBus.getDefault().register(this);

        // 设置空的VmPolicy，不检测file://的Uri暴露
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Signs in with an account made of a fixed prefix plus the stored user id, and a password that
     * is the MD5 of the id's decimal text. For example, uid 42 hashes the string "42". The
     * callback only logs success or logout.
     */
    public void loginJCManager() {
        long userId = SharedPreferenceUtil.getUid(this);
        Log.d("WatchApplication", ", zhmchKKKKK, loginJCManager, userId = " + userId);

        String passwordStr = "" + userId;
        String pass = StringUtil.stringToMD5(passwordStr);
        Log.d("JCManager", ", zhmchKKKKK, loginJCManager, userid = " + userId);

        MtcUtil.Mtc_AnyLogInfoStr("user id = dorrinex" + userId, "");
        Log.d("WatchApplication", ", zhmchWWWWW, loginJCManager, userid = " + userId);

        // Logs out the current client first, so each login starts from a fresh session rather than
        // stacking on an existing one.
        JCManager.getInstance().client.logout();

        JCManager.getInstance().login("dorrinex" + userId, pass, new JCManager.DoLoginBack() {
            @Override
            public void success() {
                Log.d("WatchApplication,", "zhmchKKKKK, loginJCManager: JCManager.getInstance().login, " +
                        ": JCManager.DoLoginBack: success");
                Log.d("WatchApplication", ", zhmchKKKKK, JCManager.getInstance().login, 登陆成功");
            }

            @Override
            public void onLogout() {
                Log.d("WatchApplication,", "zhmchKKKKK, loginJCManager: JCManager.getInstance().login, " +
                        ": JCManager.DoLoginBack: onLogout");
                Log.d("WatchApplication", ", zhmchKKKKK, JCManager.getInstance().login, 菊风登出！");
            }
        });
    }

    /***
     * 视频登录测试
     */
    public void loginVComManager() {
        // Reads the same stored uid as loginJCManager, logs out of the SDK unit, then logs in
        // again against a fixed host and port.
        long userId = SharedPreferenceUtil.getUid(this);
        Log.d("WatchApplication", ", zhmchKKKKK, loginVComManager, userId = " + userId);

        String passwordStr = "" + userId;
        String pass = StringUtil.stringToMD5(passwordStr);
        Log.d("WatchApplication", ", zhmchKKKKK, loginVComManager, userid = " + userId);

        MtcUtil.Mtc_AnyLogInfoStr("user id = dorrinex" + userId, "");
        Log.d("WatchApplication", ", zhmchWWWWW, loginVComManager, userid = " + userId);

        VComManager.getSdkUnit().VCOM_Logout();
        VComManager.getSdkUnit().VCOM_Login("203.0.113.10:8030", 0, "");
    }

    /***
     * 初始化检测内存泄露
     */
    private void initLeaks() {
        // Keeps the watcher returned by install so getRefWatcher can hand it out; it stays null
        // until onCreate has run.
        sRefWatcher = LeakCanary.install(this);
    }
    public static RefWatcher getRefWatcher() {
        return sRefWatcher;
    }

    /**
     * 友盟统计
     *
     */
    private void initUmeng() {
        UMConfigure.init(this, 1, "");
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.setLogEnabled(false);
    }

    /**
     * 注册网络变化广播
     *
     */
    private void registerReceiver() {
        // Registered on the application object, so the receiver stays bound for the life of the
        // process rather than any single screen.
        ConnectionChangeReceiver myReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver, filter);
    }

    /**
     * Returns the live map itself, so changes made by callers are seen by every other holder of
     * it.
     */
    public HashMap<Long, Integer> getWatchSuperSaveMap() {
        return watchSuperSaveMap;
    }

    public void onInitChatCreate() {
        WatchApplication.applicationContext = this;
        instance = this;
    }

    public static WatchApplication getInstance() {
        return instance;
    }

    public void logout() {
        NimInitHelper.getInstance().logout();
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        Log.d("GlobalContext", "onTerminate");
        // Android normally never calls onTerminate on real devices, so this database cleanup
        // cannot be relied on to run.
        ActiveAndroid.dispose();
    }

    public static Context getAppContext() {
        // Same object as applicationContext, typed as Context; it is null if called before
        // onCreate.
        return WatchApplication.instance;
    }

    public static Bus getBus() {
        return bus;
    }

    /**
     * The loop is bounded both by a size snapshot and by emptiness, and each removeActivity call
     * pops and finishes one screen. With three activities it runs three times. The final clear
     * empties the stack even if the loop stopped early.
     */
    public void exitAllActivity() {
        if (activityStack != null) {
            int size = getSize();
            Log.i(TAG, "exitAllActivity" + size);
            boolean empty = activityStack.isEmpty();
            while (size > 0 && !empty) {
                Log.i(TAG, "exitAllActivity+while" + size);
                removeActivity();
                empty = activityStack.isEmpty();
                size--;
            }

            activityStack.clear();
        }
    }

    /**
     * Builds a local file name from the last path segment of the URL and forces a .jpg suffix. For
     * example, ".../a/cat.png" becomes "<filesDir>/cat.png.jpg" and ".../dog.jpg" becomes
     * "<filesDir>/dog.jpg". A null or empty url yields "".
     */
    public static String getLocalAvatarFilePath(Context context, String url) {
        if (url != null && url.length() > 0) {
            //解析jpg名字,以"/"拆分,取得最后一项就是jpg名字
            String[] urlArr = url.split("/");
            String imageName = urlArr[urlArr.length-1];
            String resultPath;
            //拼接出图片路径
            resultPath = String.format("%s/%s", context.getFilesDir().getAbsolutePath(), imageName);
            //补充文件格式
            if (!imageName.endsWith(".jpg")) {
                resultPath = String.format("%s.jpg", resultPath);
            }

            return resultPath;
        } else {
            return "";
        }

    }

    /**
     * The url text is joined directly to "head.jpg" with no separator, so "12" becomes
     * "<filesDir>/12head.jpg".
     */
    public String getHeadIconFilePath(String url) {
        return String.format("%s/%shead.jpg",
                this.getApplicationContext().getFilesDir().getAbsolutePath(), url);
    }

    /**
     * 获取完整图片连接
     *
     * @param url
     * @return
     */
    public String getFileLink(String url) {
        // Plain concatenation with no separator inserted, so the url must already fit onto the end
        // of FILE_DOMAIN.
        return WatchService.END_POINT + WatchService.FILE_DOMAIN + url;
    }

    /**
     * 静默时间的告警项
     */
    private List<Alarm> mAlarmList = new ArrayList<>();

    /**
     * 设置静默告警项
     */
    public void setSilenceAlarmList(List<Alarm> list) {
        // Stores the caller's list reference rather than a copy, so later edits to that list show
        // up here.
        mAlarmList = list;
    }

    /**
     * 获取静默告警项
     *
     * @return alarmlist
     */
    public List<Alarm> getSilenceAlarmList() {
        return mAlarmList;
    }

    /**
     * 选中当前的设备
     */
    public long selectWatchId = 0L;

    /**
     * Defaults to 0 until a screen sets it. sendURL2Server sends this value as the target device
     * id.
     */
    public long getSelectWatchId() {
        return selectWatchId;
    }

    public void setSelectWatchId(long id) {
        selectWatchId = id;
    }

    private void initUiKit() {
        // 初始化uikit模块
        NimUIKit.init(this);
    }
    /**
     * Only senders holding BROADCAST_PERMISSION_DISC can reach this receiver. Because the handler
     * is null, onReceive runs on the main thread.
     */
    private void registerNimUrlRcv() {
        NimFileUrlReceiver receiver = new NimFileUrlReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_DISC);
        registerReceiver(receiver, filter, BROADCAST_PERMISSION_DISC, null);
    }

    /**
     * Parses the chat JSON, strips any query string from its URL, and posts the URL together with
     * the user id, selected watch id and token to the web-hook service. It shows a toast when the
     * server reports a non-OK result or the request fails.
     */
    public void sendURL2Server(String json) {
        Log.d("ChatMsg", ", zhmchFFFFF, sendURL2Server");
        mChatInfo = mGson.fromJson(json, ParaseChatJson.class);
        String url = mChatInfo.getUrl();
        int queryIndex = url.indexOf("?");
        String urlString = queryIndex >= 0 ? url.substring(0, queryIndex) : url;


        // Captured as final so the asynchronous callbacks below can show toasts after this method
        // has returned.
        final Context context = getInstance();
        String token = SharedPreferenceUtil.getUserToken(context);
        long userId = SharedPreferenceUtil.getUid(context);

        NetWorkService service = ProcessorHelper.createWebHookService();
        Log.d("ChatMsg", ", zhmchFFFFF, sendURL2Server, url = " + urlString);
        service.sendVoice2Device(urlString, "" + userId, "" + getInstance().getSelectWatchId(), token, new Callback<VoidResponse>() {
            @Override
            public void success(final VoidResponse response, Response response2) {
                Log.d("ChatMsg", ", zhmchFFFFF, sendURL2Server, service.sendVoice2Device, success");
                // An HTTP-level success can still carry a failed result in its body, which is
                // checked here.
                if (!response.isFunctionOK()) {
                    ToastUtil.show(context, response.getResultMsg());
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                Log.d("ChatMsg", ", zhmchFFFFF, sendURL2Server, service.sendVoice2Device, failure");
                RetrofitError.Kind mErrorType = error.getKind();
                // The number shown is the ordinal of RetrofitError.Kind, meaning its position in
                // that enum, not an HTTP status.
                ToastUtil.show(context, context.getString(R.string.server_error_DEFAULT) + "error code:" + mErrorType.ordinal());
            }
        });
    }


    /**
     * 管理Activity的入栈和出栈过程
     */
    public void addActivity(Activity activity) {
        // The newest screen is pushed last, so lastElement() in the getters below is the most
        // recently added activity.
        Log.i(TAG, "ScreenManager,addActivity");
        if (null == activityStack) {
            activityStack = new Stack<>();
        }
        activityStack.push(activity);
    }

    /**
     * 退回到指定的Activity
     */
    public void popActivityUntil(Class<?> cls) {
        // Pops and finishes screens until one whose class equals cls exactly; a subclass does not
        // match. That screen is pushed back unfinished. With stack [A,B,C] and cls A, C and B are
        // finished and [A] remains. If nothing matches, every screen is finished and the method
        // returns with an empty stack.
        Log.i(TAG, "ScreenManager,popActivityUntil");
        Activity activity;
        while (true) {

            if (activityStack == null || activityStack.isEmpty()) {
                return;
            }

            activity = activityStack.pop();

            if (activity == null) {
                return;
            }

            if (activity.getClass().equals(cls)) {

                break;
            } else {
                activity.finish();
            }
        }
        // Called here only for its logging side effect; the returned size is ignored.
        getSize();
        activityStack.push(activity);
    }

    /**
     * 获取当前堆中Activity的数量
     *
     * @return 返回当前栈中Activity的数量
     */
    public int getSize() {
        int size = 0;
        if (activityStack != null) {
            size = activityStack.size();
        }
        Log.i(TAG, "ScreenManager,getSize" + size);
        return size;
    }

    /**
     * 关闭当前Activity
     */
    public void removeActivity() {

        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }
        // Pops before finishing, so the finished screen is no longer tracked even if finishing is
        // delayed.
        Activity activity = activityStack.pop();
        Log.i(TAG, "removeActivity" + activity.getClass().getName());
        activity.finish();
    }

    public void popTopActivityEquals(Class<?> cls) {
        // Removes the top entry only when its class matches exactly, and does not finish it; the
        // screen itself stays open.
        Log.i(TAG, "ScreenManager,popTopActivityEquals");
        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }
        if (activityStack.lastElement().getClass().equals(cls)) {
            activityStack.pop();
        }
    }

    public Class<?> getTopActivityEquals() {
        // Returns null for a missing or empty stack, so callers must handle null.
        if (null == activityStack || activityStack.isEmpty()) {
            return null;
        }
        Log.i(TAG, "ScreenManager,getTopActivityEquals+获取栈顶为cls" + activityStack.lastElement().getClass());
        return activityStack.lastElement().getClass();
    }

    public Activity getTopActivity() {
        Log.i(TAG, "ScreenManager,getTopActivityEquals");
        // Returns the newest tracked activity, or null when none is tracked.
        if (null == activityStack || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    @Override
    public void toAppTest(String json) {
        Log.d("WatchApplication", ", zhmchFFFFF, toAppTest, info = " + json);

        // Delegates directly, so the JSON must have the shape ParaseChatJson expects.
        sendURL2Server(json);
    }

    @Override
    public String getCurrNameFromApp(String id) {
        Log.d("WatchApplication", ", zhmchFFFFF, getNameFromApp");

        // The id is parsed with Integer.valueOf, so text that is not numeric throws
        // NumberFormatException. The method returns null when no watch matches.
        Watch watch = WatchDao.getWatchByWatchId(Integer.valueOf(id));
        String name = null;
        if (watch != null) {
            name = watch.getWatchName();
        }
        Log.d("WatchApplication", ", zhmchKKKKK, watch = " + watch + ", name = " + name);
        return name;
    }

    @Override
    public String getCurrAvatarFromApp(String id) {
        Log.d("WatchApplication", ", zhmchFFFFF, getAvatarFromApp");

        // Returns "" rather than null when no watch matches; otherwise it returns the stored
        // avatar path expanded into a full link by getFileLink.
        Watch watch = WatchDao.getWatchByWatchId(Integer.valueOf(id));
        if (watch == null) {
            Log.d("WatchApplication", ", zhmchFFFFF, getAvatarFromApp, if (watch == null), will: return \"\"");
            return "";
        }
        String avatar = getFileLink(watch.getAvatar());
        Log.d("WatchApplication", ", zhmchKKKKK, watch = " + watch + ", avatar = " + avatar);
        return avatar;
    }

    @Subscribe
    public void onEvent(JCEvent e) {
        Log.d("WatchApplication", ", zhmchDDDDD, onEvent");
        // Queries the current client state on every event; the branches below only log, and event
        // types not listed are ignored.
        JCManager.getInstance().getCurrState();


        if (e.getEventType() == JCEvent.EventType.LOGOUT) {
            Log.d("WatchApplication", ", zhmchDDDDD, onEvent, JCEvent.EventType.LOGOUT");
        } else if (e.getEventType() == JCEvent.EventType.CLIENT_STATE_CHANGE) {
            Log.d("WatchApplication", ", zhmchDDDDD, onEvent, JCEvent.EventType.CLIENT_STATE_CHANGE");
        } else if (e.getEventType() == JCEvent.EventType.LOGIN) {
            Log.d("WatchApplication", ", zhmchDDDDD, onEvent, JCEvent.EventType.LOGIN");
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        // Both arguments are required, and a null argument throws NullPointerException right away.
        if (context == null || file == null) {
            throw new NullPointerException();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context
                    .getApplicationContext(), "com.dorrinex.android.kidswatch.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

}
