/*
 * Runs one video call between the phone and a watch, either placed from the phone (the
 * "nativeSend" extra) or arriving from the watch, with a monitor variant chosen by the "type"
 * extra. onCreate prepares the window, the wake lock and the EventBus subscription. The first
 * onStart builds the views, places the call or shows the incoming prompt in initData, and then
 * registers mCallBack with JCManager. Call events reach mCallBack both directly and through
 * onEvent, and its update handler attaches or detaches the local and remote video canvases as each
 * side's upload flag changes. Hang-ups from the callback, the refuse button and the no-answer
 * timer all go through hangUpUi, which closes video, picks a toast from the shared flags and
 * schedules the return to HomeActivity on mHandler. WatchApplication.isReadyExitVideoCallUi is the
 * global guard that lets hangUpUi act once, until onCreate, onStart or onStop clears it again.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.JCMediaDeviceVideoCanvas;
import com.dorrinex.android.kidswatch.JCEvent.JCEvent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.control.JCManager;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.ui.view.control.OnDoubleClickListener;
import com.dorrinex.android.kidswatch.utils.MusicUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * State lives in plain fields read across lifecycle callbacks, mCallBack and the two handlers. All
 * of these run on the main thread except DownLoadImageService, which runs on the shared
 * single-thread executor.
 */
public class CallVideoViewActivity extends Activity {

    private final static String TAG = "CallVideoViewActivity";

    private RelativeLayout rl_video;

    /**
     * Read from the "type" extra in initData. When true, the local preview pane stays hidden, and
     * on entering the talking state the call item is muted and has its upload stream enabled.
     */
    private boolean isMonitor = false;

    private LinearLayout ll_remote_view;
    private LinearLayout ll_nativ_view;

    private RelativeLayout rl_switchs;
    private TextView tv_call_out_name;
    private TextView tv_call_in_name;
    private Button btn_answer;
    private Button btn_refuse;
    private Button btn_refuse_m;
    private TextView tv_refuse;
    private TextView tv_refuse_m;
    private TextView tv_answer;
    private TextView tv_call_out_waiting;
    private TextView tv_call_in_waiting;
    private TextView tv_call_in_waiting_anim;
    private TextView tv_name;
    private LinearLayout ll_call_out_prompt;
    private LinearLayout ll_call_in_prompt;

    private ImageView video_head;
    /**
     * Step counter for the waiting-dots text, cycling 0 to 3. It is static, so every instance
     * shares it, and it is reset to 0 in onCreate and in each onStart.
     */
    private static int mWaitingLopNums;

    /**
     * Values for Message.what on mHandler. REMOVE_DELAY acts only while mRemoveDelay is true, and
     * EXIT_DELAY is the delayed step that closes the screen after a hang-up prompt.
     */
    private static final int REMOVE_DELAY = 1;
    private static final int EXIT_DELAY = 5;
    private static final int HANGUP_UI = 4;
    private static final int CLOSE_COUNTDOWN = 2;

    private Point mBeginDragPos = new Point(0, 0);
    private Point mBeginCanvasPos = new Point(0, 0);

    /**
     * Set when a video stream is started and its view is inserted at index 0 of ll_nativ_view or
     * ll_remote_view. closeVideo stops each non-null canvas and clears the field.
     */
    private JCMediaDeviceVideoCanvas mLocalCanvas;
    private JCMediaDeviceVideoCanvas mRemoteCanvas;

    /**
     * Captured in initView before any layout change, so swtichVideoShowMode can put both panes
     * back to their original size and position.
     */
    RelativeLayout.LayoutParams mLocalInitLayoutParams;
    RelativeLayout.LayoutParams mRemoteInitLayoutParams;

    /**
     * Pulsing scale animation on video_head while the call is waiting. It is cancelled and set to
     * null on talking, hang-up and destroy, which is why every use checks for null first.
     */
    AnimatorSet mAnimatorSetsuofang;

    /**
     * Gates the REMOVE_DELAY message. Call add and update both clear it.
     */
    boolean mRemoveDelay = false;

    private Camera mCamera;

    private AudioManager audioManager;
    /**
     * Speakerphone state from before this screen forced the speaker on. onDestroy restores it.
     */
    private boolean mSpeakerphoneOn;

    /**
     * Static, so tasks from every instance of this activity share one ordered queue. It is created
     * lazily on the first runOnQueue call.
     */
    static private ExecutorService singleExecutor;

    /**
     * True only after the 40-second no-answer timer fires. hangUpUi then shows the no-answer
     * message ahead of any other.
     */
    private boolean mReadyCountDownExit = false;
    /**
     * Stays true until the call reaches the talking state. It decides whether the timer and refuse
     * send a server reject, and whether hangUpUi uses the pre-answer or in-call wording.
     */
    boolean mNeedCountDownQuit = true;
    /**
     * Set by refuse so hangUpUi words the prompt as the user's own hang-up. onStart clears it.
     */
    boolean mIsLocalHangUp = false;
    boolean mWatchUpdate = true;
    boolean mWatchUpdateReadyClose = false;
    /**
     * Make the one-time setup in onStart and onResume run only on the first call for this
     * instance.
     */
    boolean mIsOnStart = false;
    boolean mIsOnResume = false;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Tracks whether wakeLock is held, so the acquire in onResume and the release in onPause stay
     * paired.
     */
    boolean mWakeLockAcquire = false;
    private long mWatchId;
    private UrlImageView iv_avatar;

    /**
     * True after a double tap has left a single pane showing. While it is set, onCallItemUpdate
     * does not re-show both panes.
     */
    private boolean mInOneDirectVideo = false;
    /**
     * Makes MusicUtils stop run at most once after initData's prepare. Every stop site checks it
     * and then clears it.
     */
    private boolean mNeedStopMusic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, ", zhmch, onCreate");
        // Re-arms the global hang-up guard so hangUpUi can act for this new call.
        WatchApplication.isReadyExitVideoCallUi = false;
        // These window flags let the call screen wake the display and appear over the lock screen
        // when a call arrives.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_call_video);
        getWindow().getDecorView().setBackgroundColor(0xFF000000);

        mReadyCountDownExit = false;
        mWaitingLopNums = 0;

        // The wake lock is only created here; onResume acquires it and onPause releases it.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "yixiaobai:videocalllock");

        // Needed before initData places a call, so JCEvent posts reach onEvent even before
        // setListener registers mCallBack. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Nothing here reads the new intent, and getIntent keeps returning the one the activity
     * started with. A repeated launch therefore does not change watchId or the call direction.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // These per-start resets run before the once-only guard, so a restart after onStop begins
        // with fresh hang-up flags even though the views and call are not set up again.
        mWaitingLopNums = 0;
        WatchApplication.isReadyExitVideoCallUi = false;
        Log.d(TAG, ", zhmchCCCCC, onStart");
        mIsLocalHangUp = false;
        mNeedCountDownQuit = true;
        if (mIsOnStart) {
            return;
        }
        mIsOnStart = true;

        // The order matters: initData touches views found by initView, and setListener registers
        // the callback only after initData has placed the call.
        initView();
        initData();
        setListener();
        mInOneDirectVideo = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, ", zhmchCCCCC, onResume");
        // Only the first resume acquires the lock. mWakeLockAcquire keeps a second acquire from
        // stacking on an already held lock.
        if (mIsOnResume) {
            return;
        }
        mIsOnResume = true;
        if (!mWakeLockAcquire) {
            wakeLock.acquire();
            mWakeLockAcquire = true;
        }

    }

    /**
     * Reads the extras, prepares the ringtone and forces the speaker on. It then either places an
     * outgoing call to the watch's serial number or shows the incoming prompt. Call progress
     * arrives later through mCallBack and onEvent.
     */
    private void initData() {
        Log.d(TAG, ", zhmch, initData");
        // Defaults to 0 when the extra is missing. That id is used both for the local watch lookup
        // and for the server reject in postRejectCall.
        mWatchId = getIntent().getLongExtra("watchId", 0);
        Log.d(TAG, ", zhmch, initData, watchId = " + mWatchId);
        // getInstance is called before reading the static JCManager.mTicket. The ticket is then
        // passed as the call parameter below.
        JCManager.getInstance();
        String mTicket = JCManager.mTicket;
        Log.d(TAG, ", zhmchDDDDD, initData, will: MusicUtils.getInstance().prepare");
        // Setting mNeedStopMusic right after prepare lets the first stop from answer, talking,
        // exit or closeVideo take effect.
        MusicUtils.getInstance().prepare(this);
        mNeedStopMusic = true;//准备到了后MusicUtils.getInstance().stop操作才可以继续
        String avatarLink = null;
        isMonitor = getIntent().getBooleanExtra("type", false);
        Log.d(TAG, ", zhmchFFFFF, initData, isMoniAtor = " + isMonitor);
        Log.d(TAG, ", zhmchKKKKK, initData, mTicket = " + mTicket);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The previous speaker state is saved before forcing it on, so onDestroy can hand back the
        // user's setting.
        if (audioManager != null) {
            mSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            audioManager.setSpeakerphoneOn(true);
            Log.d(TAG, "AudioManager-->" + audioManager.getMode() + "mSpeakerphoneOn->" + mSpeakerphoneOn + "STREAM_VOICE_CALL->" + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        }
        boolean isNativeSend = getIntent().getBooleanExtra("nativeSend", false);
        // Outgoing from the phone. An unknown watch id ends the screen here and opens HomeActivity
        // without placing any call.
        if (isNativeSend) {// 本机呼出
            Watch watch = WatchDao.getWatchByWatchId(mWatchId);
            if (watch == null) {
                finish();
                Intent intent = new Intent(CallVideoViewActivity.this, HomeActivity.class);
                intent.putExtra("deviceInfo", false);
                startActivity(intent);
                return;
            }
            ll_call_out_prompt.setVisibility(View.VISIBLE);
            ll_call_in_prompt.setVisibility(View.INVISIBLE);
            ll_call_out_prompt.invalidate();
            ll_call_in_prompt.invalidate();
            if (!TextUtils.isEmpty(watch.getAvatar())) {
                avatarLink = WatchApplication.getInstance().getFileLink(watch.getAvatar());
            }
            // Starts the once-per-second dot animation on the outgoing prompt. It keeps
            // rescheduling itself until onDestroy clears handler.
            handler.postDelayed(updateCallOutPromtStrThread, 1000);
            JCCall.MediaConfig config;
            // The media configuration mode depends only on WatchApplication.isAsrDevice, and it is
            // applied before any call is placed.
            if (WatchApplication.isAsrDevice) {
                Log.d(TAG, "zhmch, initData, if (!isMonitor) will: MODE_IOT_LARGE");
                config = JCCall.MediaConfig.generateByMode(4);
            } else {
                Log.d(TAG, "zhmch, initData, if (!isMonitor) will: MODE_INTELLIGENT_HARDWARE_LARGE");
                config = JCCall.MediaConfig.generateByMode(3);
            }
            JCManager.getInstance().call.updateMediaConfig(config);
            // A normal call passes CallParam("video", ticket) on both device types. In monitor
            // mode, non-ASR devices call with a null parameter, and ASR devices pass the same
            // parameter as a normal call.
            if (!isMonitor) {
                Log.d(TAG, "initData, Watch.getSerialNum() = " + watch.getSerialNum());
                if (WatchApplication.isAsrDevice) {
                    Log.d(TAG, "zhmch, ASR, mWatch.getSerialNum() = " + watch.getSerialNum());
                    Log.d(TAG, "zhmch, JCManager.getInstance().call.call sn = " + watch.getSerialNum() + " ticket = " + mTicket + " WatchId = " + watch.getWatchId());
                    Log.d(TAG, "zhmch, JCManager.getInstance().call.call sn = " + watch.getSerialNum() + " ticket = " + mTicket + " WatchId = " + watch.getWatchId());
                    if (JCManager.getInstance().call.call(watch.getSerialNum(), true , new JCCall.CallParam("video", "" + mTicket)) == true) {
                        Log.d(TAG, "zhmch, JCManager.getInstance().call.call S");
                    } else {
                        Log.d(TAG, "zhmch, JCManager.getInstance().call.call Failed");
                    }
                } else {
                    Log.d(TAG, "zhmch, Android 1640");
                    if (JCManager.getInstance().call.call(watch.getSerialNum(), true , new JCCall.CallParam("video", "" + mTicket)) == true) {
                        Log.d(TAG, "zhmch, call Android, S");
                    } else {
                        Log.d(TAG, "zhmch, call Android, F");
                    }
                }

            } else {
                Log.d(TAG, "initData, Watch.getSerialNum() = " + watch.getSerialNum());
                if (WatchApplication.isAsrDevice) {
                    if (JCManager.getInstance().call.call(watch.getSerialNum(), true , new JCCall.CallParam("video", "" + mTicket)) == true) {
                        Log.d(TAG, ", zhmchDDDDD, initData, will: JCManager.getInstance().call.call: updateUi2");
                    }
                } else {
                    JCManager.getInstance().call.call(watch.getSerialNum(), true, null);
                }
            }
            // onCallItemAdd reads this to start the no-answer timer, and hangUpUi reads it to
            // choose between cancel and refuse wording. onStop resets it.
            JCManager.getInstance().mIsNativeSend = true;
            // An outgoing call has nothing to answer, so only the middle hang-up button and its
            // label stay visible.
            updateBtnShow(View.INVISIBLE);
            btn_refuse_m.setVisibility(View.VISIBLE);
            tv_refuse_m.setVisibility(View.VISIBLE);
            Log.d(TAG, ", zhmchKKKKK, initData: mWatch.getWatchName() = " + watch.getWatchName() + ", name size = " + (watch.getWatchName() == null ? 0 : watch.getWatchName().length()));
            // An empty or null name leaves the layout's default text in tv_call_out_name.
            if (null != watch.getWatchName() && !"".equals(watch.getWatchName())) {
                tv_call_out_name.setText(watch.getWatchName());
            }
        } else {// 手表呼出
            // Incoming from the watch: the answer and refuse buttons keep their layout visibility.
            // An unknown watch id still shows the prompt, with the default name.
            JCManager.getInstance().mIsNativeSend = false;
            handler.postDelayed(updateCallInPromtStrThread, 1000);
            ll_call_out_prompt.setVisibility(View.INVISIBLE);
            ll_call_in_prompt.setVisibility(View.VISIBLE);
            ll_call_out_prompt.invalidate();
            ll_call_in_prompt.invalidate();
            Watch watch = WatchDao.getWatchByWatchId(mWatchId);
            if (watch != null) {
                tv_call_in_name.setText(watch.getWatchName());
                if (!TextUtils.isEmpty(watch.getAvatar())) {
                    avatarLink = WatchApplication.getInstance().getFileLink(watch.getAvatar());
                }
            }

            // In both branches, avatarLink is only computed and logged here; it is not passed to
            // any view.
            Log.d(TAG, ", zhmch, initData: avatarLink = " + avatarLink);
        }
    }

    /**
     * Avatar path and link both come from the watch's avatar file name. When the name is empty,
     * both are null and the image view is given contact_detail_icon for both placeholder slots.
     * The watch row must exist, because getAvatar is called on it directly.
     */
    private void setUserAvatarSend(Context context, UrlImageView iv_avatar, long watchId) {
        Watch watch = WatchDao.getWatchByWatchId(watchId);
        String avatarFileName = watch.getAvatar();
        String avatarFilePath = TextUtils.isEmpty(avatarFileName) ? null : WatchApplication.getInstance().getHeadIconFilePath(avatarFileName);
        String avatarLink = TextUtils.isEmpty(avatarFileName) ? null : WatchApplication.getInstance().getFileLink(avatarFileName);

        iv_avatar.init(true, TAG);
        iv_avatar.setImageUrl(avatarLink, avatarFilePath, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);
    }

    /**
     * 任务将以 单线程队列 的形式执行
     * 保证任务的提交顺序和执行顺序是一致的
     *
     * @param r 任务
     */
    public void runOnQueue(Runnable r) {
        // Executor creation is lazy; the javadoc's ordering guarantee comes from
        // Executors.newSingleThreadExecutor.
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.submit(r);
    }

    /**
     * 下载图片线程
     */
    class DownLoadImageService implements Runnable {
        /**
         * url, callBack and context are fixed at construction and read once by run on the executor
         * thread.
         */
        private String url;
        private ImageDownLoadCallBack callBack;
        private Context context;

        /**
         * @param url      图片url
         * @param callBack 下载结果回调
         */
        public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
            this.url = url;
            this.callBack = callBack;
            this.context = context;
        }

        @Override
        public void run() {
            File file = null;
            try {
                // Glide's get blocks until the file is cached, which is why this task runs on the
                // executor rather than the main thread.
                file = (File) Glide.with(context)
                        .load(url)  //图片url
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)    //原始大小
                        .get();
            } catch (Exception e) {
                // An Exception is only printed and leaves file null, so it is reported below
                // through onDownLoadFailed.
                e.printStackTrace();
            } catch (Error e) {
                // An Error reports failure first and is then rethrown, so it also ends the
                // executor task.
                callBack.onDownLoadFailed();
                throw e;
            }
            //回调通知下载下来的图片信息
            if (null != file) {
                // The callback runs on the executor thread, not the main thread.
                callBack.onDownLoadSuccess(file);
            } else {
                callBack.onDownLoadFailed();
            }
        }
    }

    /**
     * Queues an avatar download whose callbacks only log the result.
     */
    private void onDownLoad(String avatarLink) {
        runOnQueue(new DownLoadImageService(CallVideoViewActivity.this, avatarLink, new ImageDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(File file) {
                Log.d(TAG, ", zhmch, onDownLoad: onDownLoadSuccess");
            }

            @Override
            public void onDownLoadFailed() {
                Log.d(TAG, ", zhmch, onDownLoad: onDownLoadFailed");
            }
        }));
    }

    private void setListener() {
        // After this, JCManager can call mCallBack directly, in addition to the EventBus path.
        // onDestroy removes it.
        JCManager.getInstance().setCallBack(mCallBack);
        rl_switchs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, ", zhmch, rl_switchs, onClick");
                bringMidleRefuseToFront();
            }
        });
        // setOnClickListener makes a view clickable, so this line switches taps back off.
        // rl_switchs becomes clickable again once the call is answered or talking; the two video
        // panes stay non-clickable in the shown code.
        rl_switchs.setClickable(false);

        ll_nativ_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, ", zhmch, ll_nativ_view, onClick");
                bringMidleRefuseToFront();
            }
        });
        ll_nativ_view.setClickable(false);

        ll_remote_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, ", zhmch, ll_remote_view, onClick");
                bringMidleRefuseToFront();
            }
        });
        ll_remote_view.setClickable(false);
    }

    /**
     * Toggles the middle hang-up button and its label. bringToFront on show keeps them above the
     * video panes added to the same layout.
     */
    private void bringMidleRefuseToFront() {
        Log.d(TAG, ", zhmch, bringMidleRefuseToFront");
        if (btn_refuse_m.getVisibility() == View.INVISIBLE) {
            btn_refuse_m.bringToFront();
            btn_refuse_m.setVisibility(View.VISIBLE);
            tv_refuse_m.bringToFront();
            tv_refuse_m.setVisibility(View.VISIBLE);
        } else {
            btn_refuse_m.setVisibility(View.INVISIBLE);
            tv_refuse_m.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delegates to goToHomeActivity.
     */
    void closeCountdown() {
        Log.d(TAG, ", zhmchDDDDD, closeCountdown");
        goToHomeActivity();
    }

    /**
     * Stops all video, then opens HomeActivity with deviceInfo false. Unlike exit, this does not
     * call finish.
     */
    void goToHomeActivity() {
        Log.d(TAG, ", zhmchKKKKK, will: closeVideo, CCCCC");
        closeVideo();
        // Inside this method, this is the activity, so the lock is shared with the synchronized
        // closeVideo.
        synchronized (this) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("deviceInfo", false);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(JCEvent event) {
        Log.d(TAG, ", zhmchDDDDD, onEvent");
        if (event.getEventType() == JCEvent.EventType.CALL_ADD) {
            Log.d(TAG, ", zhmchDDDDD, onEvent: CALL_ADD");
            mCallBack.onCallItemAdd(JCManager.getInstance().call.getActiveCallItem());
        } else if (event.getEventType() == JCEvent.EventType.CALL_UPDATE) {
            Log.d(TAG, ", zhmchDDDDD, onEvent: CALL_UPDATE");
            mCallBack.onCallItemUpdate(JCManager.getInstance().call.getActiveCallItem());
        } else if (event.getEventType() == JCEvent.EventType.CALL_REMOVE) {
            Log.d(TAG, ", zhmchDDDDD, onEvent: CALL_REMOVE");
            mCallBack.onCallItemRemove();
        } else if (event.getEventType() == JCEvent.EventType.REJECT_CALL) {
            Log.d(TAG, ", zhmchDDDDD, onEvent: CALL_REJECT");
            mCallBack.onCallItemRemove();
        }
    }

    private JCManager.CallBack mCallBack = new JCManager.CallBack() {
        @Override
        public void onCallItemAdd(JCCallItem jcCallItem) {
            Log.d(TAG, ", zhmchDDDDD, mCallBack, onCallItemAdd");
            // removeCallbacksAndMessages(null) clears every pending mHandler message, including an
            // EXIT_DELAY from an earlier hang-up.
            mHandler.removeMessages(REMOVE_DELAY);
            mHandler.removeCallbacksAndMessages(null);
            mRemoveDelay = false;
            // Phone-placed calls arm a 40-second CLOSE_COUNTDOWN. If nobody answers,
            // mNeedCountDownQuit is still true when it fires, so the server reject and the
            // no-answer prompt follow. Once talking, the flag is false and the message does
            // nothing.
            if (JCManager.getInstance().mIsNativeSend) {
                // 40秒无人接听则挂断
                mHandler.removeMessages(CLOSE_COUNTDOWN);
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(CLOSE_COUNTDOWN, 40L * 1000L);
            }

            Log.d(TAG, ", zhmchDDDDD, mCallBack, onCallItemAdd, will: updateUi2");
            updateUi2();
        }

        @Override
        public void onCallItemUpdate(JCCallItem jcCallItem) {
            // Runs on every state change of the call item. It reshapes the screen for the talking
            // state and keeps each video canvas in step with that side's upload flag.
            Log.d(TAG, ", zhmchDDDDD, mCallBack, onCallItemUpdate");
            mRemoveDelay = false;
            mWatchUpdate = true;
            mWatchUpdateReadyClose = false;
            // On talking: the ringtone stops once, both prompts and the pulsing head are hidden,
            // and panes with a live canvas are shown. This is skipped while a single-pane mode is
            // active, and for the local pane in monitor mode.
            if (jcCallItem.getState() == JCCall.STATE_TALKING) {
                Log.d(TAG, ", zhmchDDDDD, onCallItemUpdate, STATE_TALKING, will: MusicUtils.getInstance().stop");
                if (mNeedStopMusic) {
                    MusicUtils.getInstance().stop();
                    mNeedStopMusic = false;
                }
                Log.d(TAG, ", zhmchDDDDD, mCallBack, onCallItemUpdate, if (jcCallItem.getState() == JCCall.STATE_TALKING)");
                mNeedCountDownQuit = false;
                ll_call_out_prompt.setVisibility(View.INVISIBLE);
                ll_call_in_prompt.setVisibility(View.INVISIBLE);
                ll_call_out_prompt.invalidate();
                ll_call_in_prompt.invalidate();
                if (null != video_head) {
                    if (mAnimatorSetsuofang != null) {
                        mAnimatorSetsuofang.cancel();
                        mAnimatorSetsuofang = null;
                    }
                    video_head.setVisibility(View.INVISIBLE);
                }

                if (mLocalCanvas != null && !mInOneDirectVideo && !isMonitor) {
                    ll_nativ_view.setVisibility(View.VISIBLE);
                }
                if (mRemoteCanvas != null && !mInOneDirectVideo) {
                    ll_remote_view.setVisibility(View.VISIBLE);
                }
            } else {
                // Outside the talking state, the remote pane is hidden if it has a canvas.
                Log.d(TAG, ", zhmchDDDDD, mCallBack, onCallItemUpdate, if (jcCallItem.getState() == JCCall.STATE_TALKING) ELSE");

                if (mRemoteCanvas != null) {
                    ll_remote_view.setVisibility(View.GONE);
                }
            }

            // Keeps the local preview in step with getUploadVideoStreamSelf: start the camera when
            // upload turns on, stop and detach when it turns off. setZOrderMediaOverlay(true)
            // layers the preview surface above the remote surface.
            if (mLocalCanvas == null && jcCallItem.getUploadVideoStreamSelf() && !isMonitor) {
                mLocalCanvas = JCManager.getInstance().mediaDevice.startCameraVideo(0);
                if(mLocalCanvas != null) {
                    mLocalCanvas.getVideoView().setZOrderMediaOverlay(true);
                    ll_nativ_view.addView(mLocalCanvas.getVideoView(), 0);
                    Log.d(TAG, ", zhmchHHHHH, AAAAA");
                    mLocalCanvas.getVideoView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, ", zhmchDDDDD, mLocalCanvas, setOnClickListener, onClick");
                        }
                    });
                    setLocalVideoViewTouchEventHandler();
                }
            } else if (null != mLocalCanvas && !jcCallItem.getUploadVideoStreamSelf()) {
                // Stops the local canvas, removes its view and clears the field, so a later upload
                // can start a new canvas.
                JCManager.getInstance().mediaDevice.stopVideo(mLocalCanvas);
                Log.e("zhaoming","onCallItemUpdate stopVideo");
                ll_nativ_view.removeView(mLocalCanvas.getVideoView());
                mLocalCanvas = null;
            }

            if (jcCallItem.getState() == JCCall.STATE_TALKING) {
                // Once the call is talking, mNeedCountDownQuit is false, so a late CLOSE_COUNTDOWN
                // or refuse no longer sends a reject.
                mNeedCountDownQuit = false;

                // In monitor mode, an unmuted item is muted and its upload stream enabled; an item
                // already muted is left alone.
                if (isMonitor) {
                    if (!jcCallItem.getMute()) {
                        boolean isMute = JCManager.getInstance().call.mute(jcCallItem);
                        JCManager.getInstance().call.enableUploadVideoStream(jcCallItem);
                        Log.e("zhaoming", isMute + "=isMute===");
                    }
                }

                // The remote canvas is created once, when the other side uploads. It stops and
                // detaches when that upload ends.
                if (mRemoteCanvas == null && jcCallItem.getUploadVideoStreamOther()) {
                    Log.d(TAG, ", zhmchDDDDD, onCallItemUpdate, will: MusicUtils.getInstance().stop");
                    if (mNeedStopMusic) {
                        MusicUtils.getInstance().stop();
                        mNeedStopMusic = false;
                    }
                    mRemoteCanvas = JCManager.getInstance().mediaDevice.startVideo(jcCallItem.getRenderId(), 0);
                    if(mRemoteCanvas != null) {
                        ll_remote_view.addView(mRemoteCanvas.getVideoView(), 0);
                        setRemoteVideoViewTouchHandler();
                        mRemoteCanvas.getVideoView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.d(TAG, ", zhmchDDDDD, mRemoteCanvas, setOnClickListener, onClick");
                                bringMidleRefuseToFront();
                            }
                        });
                        // Switches off the clickability that setOnClickListener just turned on.
                        mRemoteCanvas.getVideoView().setClickable(false);
                    }

                } else if (null != mRemoteCanvas && !jcCallItem.getUploadVideoStreamOther()) {
                    // Stops the remote canvas, removes its view and clears the field, so a later
                    // upload can start a new canvas.
                    JCManager.getInstance().mediaDevice.stopVideo(mRemoteCanvas);
                    ll_remote_view.removeView(mRemoteCanvas.getVideoView());
                    mRemoteCanvas = null;
                }

                // A Boolean tag on ll_nativ_view marks that the in-call layout was applied. Only
                // the first talking update hides the names and buttons and enables rl_switchs;
                // later updates skip this block.
                if (ll_nativ_view.getTag() == null || !((boolean) ll_nativ_view.getTag())) {
                    updateTVNameShow(View.INVISIBLE);
                    updateBtnShow(View.INVISIBLE);
                    ll_nativ_view.setTag(true);

                    if (!isMonitor) {
                        ll_nativ_view.setVisibility(View.VISIBLE);
                    }
                    btn_refuse_m.setVisibility(View.INVISIBLE);
                    tv_refuse_m.setVisibility(View.INVISIBLE);
                    rl_switchs.setClickable(true);
                }
            }

        }

        @Override
        public void onCallItemRemove() {
            Log.d(TAG, ", zhmchDDDDD, mCallBack, onCallItemRemove");
            Log.d(TAG, ", zhmchDDDDD, mCallBack, onCallItemRemove, will: hangUpUi();");
            hangUpUi();
        }
    };

    /**
     * Created during activity construction on the main thread, so its messages run on the main
     * thread. Call add and hangUpUi clear its whole queue before posting.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVE_DELAY:
                    // Inside this Handler subclass, this is the Handler, so this lock is not the
                    // activity lock used by closeVideo.
                    if (mRemoveDelay) {
                        Log.d(TAG, ", zhmch, mHandler: REMOVE_DELAY");
                        Log.d(TAG, ", zhmchKKKKK, will: closeVideo, AAAAA");
                        closeVideo();
                        synchronized (this) {
                            finish();
                            Intent intent = new Intent(CallVideoViewActivity.this, HomeActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                case CLOSE_COUNTDOWN:
                    Log.d(TAG, ", zhmchKKKKK, mHandler: CLOSE_COUNTDOWN, will: closeCountdown, mNeedCountDownQuit = " + mNeedCountDownQuit);
                    // Only when the call never reached talking: the server gets a reject, and
                    // mReadyCountDownExit makes hangUpUi show the no-answer message.
                    if (mNeedCountDownQuit) {
                        postRejectCall();
                        mReadyCountDownExit = true;
                        hangUpUi();
                    }
                    break;
                case HANGUP_UI:
                    hangUpUi();
                    break;
                case EXIT_DELAY:
                    // Posted two seconds after hangUpUi shows its prompt. It closes video again
                    // and leaves through exit.
                    Log.d(TAG, ", zhmchKKKKK, will: closeVideo, BBBBB");
                    closeVideo();
                    exit();
                    break;
            }
        }
    };

    /**
     * Called from onCallItemAdd. It tears down and leaves when no call is active, and ignores
     * audio-only calls and states below 2. Otherwise it attaches or detaches the self and other
     * video to match the item's upload flags.
     */
    public void updateUi2() {
        Log.d(TAG, ", zhmchDDDDD, updateUi2");
        JCCallItem activeCallItem = JCManager.getInstance().call.getActiveCallItem();

        if (activeCallItem == null) {
            Log.d(TAG, ", zhmchDDDDD, updateUi2, AAAAA");
            finish();
            Intent intent = new Intent(CallVideoViewActivity.this, HomeActivity.class);
            intent.putExtra("deviceInfo", false);
            startActivity(intent);
            return;
        }

        if (!activeCallItem.getVideo())// 只处理视频通话
        {
            return;
        }

        if (activeCallItem.getState() < 2) {
            return; // 只是显示通话中的视频画面
        }

        // self video
        if (!isMonitor && activeCallItem.getUploadVideoStreamSelf()) {// 如果检测到自己打开摄像头的话
            // Self upload is on and this is not monitor mode: the self video is started once,
            // layered on top, and wired for the double-tap switch.
            Log.d(TAG, ", zhmchDDDDD, updateUi2, BBBBB");
            if (mLocalCanvas == null) {
                Log.d(TAG, ", zhmchDDDDD, updateUi2, CCCCC");
                mLocalCanvas = activeCallItem.startSelfVideo(1);
                if (mLocalCanvas != null) {
                    mLocalCanvas.getVideoView().setZOrderMediaOverlay(true);
                    Log.d(TAG, ", zhmchHHHHH, BBBBB");
                    ll_nativ_view.addView(mLocalCanvas.getVideoView(), 0);
                    mLocalCanvas.getVideoView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, ", zhmchDDDDD, mLocalCanvas, setOnClickListener, onClick");
                        }
                    });
                    setLocalVideoViewTouchEventHandler();
                }
            }
        } else {
            // When self upload is off, the local view is detached and self video is stopped on the
            // item. mLocalCanvas itself is not cleared here.
            Log.d(TAG, ", zhmchDDDDD, updateUi2, DDDDD");
            if (mLocalCanvas != null) {
                ll_nativ_view.removeView(mLocalCanvas.getVideoView());
                activeCallItem.stopSelfVideo();
            }
        }

        // other video
        if (activeCallItem.getUploadVideoStreamOther()) {// 当检测到对方打开摄像头的时候
            // Other side uploading: its video is started once, inserted at index 0 of
            // ll_remote_view, and given the double-tap handler.
            Log.d(TAG, ", zhmchDDDDD, updateUi2, EEEEE");
            if (mRemoteCanvas == null) {
                mRemoteCanvas = activeCallItem.startOtherVideo(0);
                ll_remote_view.addView(mRemoteCanvas.getVideoView(), 0);
                setRemoteVideoViewTouchHandler();
                mRemoteCanvas.getVideoView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, ", zhmchDDDDD, mRemoteCanvas, setOnClickListener, onClick");
                        bringMidleRefuseToFront();
                    }
                });
                mRemoteCanvas.getVideoView().setClickable(false);
            }
        } else {
            // When the other side's upload is off, the remote view is detached and other video is
            // stopped on the item.
            Log.d(TAG, ", zhmchDDDDD, updateUi2, FFFFF");
            if (mRemoteCanvas != null) {
                ll_remote_view.removeView(mRemoteCanvas.getVideoView());
                activeCallItem.stopOtherVideo();
            }
        }
    }

    /**
     * Reached from the double-tap handlers with 1 (local pane) or 2 (remote pane). With both panes
     * up, 1 hides remote and centers local at wrap_content, and 2 hides local. A later double tap
     * in a single-pane state restores the split and clears mInOneDirectVideo. For example, remote
     * tapped twice: first local is hidden, then local is shown again.
     */
    private void swtichVideoShowMode(int index) {
        JCManager.getInstance().call.getActiveCallItem();
        if (ll_nativ_view.getVisibility() == View.VISIBLE
                && ll_remote_view.getVisibility() == View.VISIBLE) {
            switch (index) {
                case 0:// 双方都显示 根据大小摆放
                    ll_nativ_view.setLayoutParams(mLocalInitLayoutParams);
                    ll_remote_view.setLayoutParams(mRemoteInitLayoutParams);

                    mLocalCanvas = JCManager.getInstance().mediaDevice
                            .startCameraVideo(0);
                    mRemoteCanvas = JCManager.getInstance().mediaDevice
                            .startCameraVideo(0);
                    if(!isMonitor){
                        ll_nativ_view.setVisibility(View.VISIBLE);
                    }
                    ll_remote_view.setVisibility(View.VISIBLE);
                    mInOneDirectVideo = false;
                    break;
                case 1:// 显示自己，最大化自己
                    ll_remote_view.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ll_nativ_view.setLayoutParams(layoutParams);
                    mInOneDirectVideo = true;
                    break;
                case 2:// 显示对方
                    ll_nativ_view.setVisibility(View.GONE);
                    mInOneDirectVideo = true;
                    break;
            }
            // The touch handlers are set again on whichever canvases exist after the change.
            setRemoteVideoViewTouchHandler();
            setLocalVideoViewTouchEventHandler();
            return;
        } else if (ll_nativ_view.getVisibility() == View.VISIBLE) {
            // Only local was showing (mode 1): remote is shown again and local gets its original
            // layout params back.
            ll_remote_view.setVisibility(View.VISIBLE);
            ll_nativ_view.setLayoutParams(mLocalInitLayoutParams);
        } else {
            // Local was hidden (mode 2): it is shown again, except in monitor mode.
            if(!isMonitor){
                ll_nativ_view.setVisibility(View.VISIBLE);
            }
        }
        mInOneDirectVideo = false;
    }

    /**
     * Does nothing until a local canvas exists. setOnTouchListener replaces any earlier listener,
     * so repeat calls leave one handler.
     */
    private void setLocalVideoViewTouchEventHandler() {
        if (mLocalCanvas == null) {
            return;
        }
        mLocalCanvas.getVideoView().setOnTouchListener(new OnDoubleClickListener(
                new OnDoubleClickListener.DoubleClickCallback() {
                    @Override
                    public void onDoubleClick() {
                        Log.d(TAG, ", zhmchDDDDD, mLocalCanvas, setOnTouchListener, onDoubleClick, will swtichVideoShowMode(1)");
                        swtichVideoShowMode(1);
                    }
                }));
    }

    /**
     * Does nothing until a remote canvas exists. A double tap on the remote view selects mode 2.
     */
    private void setRemoteVideoViewTouchHandler() {
        if (mRemoteCanvas == null) {
            return;
        }
        mRemoteCanvas.getVideoView().setOnTouchListener(new OnDoubleClickListener(
                new OnDoubleClickListener.DoubleClickCallback() {
                    @Override
                    public void onDoubleClick() {
                        Log.d(TAG, ", zhmchDDDDD, mRemoteCanvas, setOnTouchListener, onDoubleClick, will swtichVideoShowMode(2)");
                        swtichVideoShowMode(2);
                    }
                }));
    }

    /**
     * Binds views and starts the waiting pulse: video_head scales 1.0 to 1.5 to 1.0 on both axes
     * over 2000 ms, repeating until cancelled. It also records the panes' initial layout params.
     */
    private void initView() {
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        ll_remote_view = (LinearLayout) findViewById(R.id.ll_remote_view);
        ll_call_out_prompt = (LinearLayout) findViewById(R.id.ll_call_out_prompt);
        ll_call_in_prompt = (LinearLayout) findViewById(R.id.ll_call_in_prompt);
        rl_switchs = (RelativeLayout) findViewById(R.id.rl_switchs);
        ll_nativ_view = (LinearLayout) findViewById(R.id.ll_nativ_view);
        tv_call_out_name = (TextView) findViewById(R.id.tv_call_out_name);
        tv_call_in_name = (TextView) findViewById(R.id.tv_call_in_name);
        btn_answer = (Button) findViewById(R.id.btn_answer);
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        btn_refuse_m = (Button) findViewById(R.id.btn_refuse_m);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
        tv_refuse_m = (TextView) findViewById(R.id.tv_refuse_m);
        tv_answer = (TextView) findViewById(R.id.tv_answer);
        tv_call_out_waiting = (TextView) findViewById(R.id.tv_call_out_waiting);
        tv_call_in_waiting = (TextView) findViewById(R.id.tv_call_in_waiting);
        tv_call_in_waiting_anim = (TextView) findViewById(R.id.tv_call_in_waiting_anim);
        iv_avatar = (UrlImageView) findViewById(R.id.iv_avatar);
        video_head = (ImageView) findViewById(R.id.video_head);
        mAnimatorSetsuofang = new AnimatorSet(); // 组合动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(video_head, "scaleX", 1.0f, 1.5f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(video_head, "scaleY", 1.0f, 1.5f, 1.0f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimatorSetsuofang.setDuration(2000); // 设置动画时间
        mAnimatorSetsuofang.play(scaleX).with(scaleY); // 两个动画同时开始
        mAnimatorSetsuofang.start(); // 启动

        setRemoteVideoViewTouchHandler();

        // Must run before any swtichVideoShowMode call, which later reinstalls these same param
        // objects.
        mLocalInitLayoutParams = (RelativeLayout.LayoutParams) ll_nativ_view.getLayoutParams();
        mRemoteInitLayoutParams = (RelativeLayout.LayoutParams) ll_remote_view.getLayoutParams();

        if(isMonitor){
            ll_nativ_view.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the ringtone, then answers JCManager.mJcCallItem if set, or else the active item. When
     * both are null, it shows a toast and leaves through goToHomeActivity.
     */
    public void answer(View view) {
       Log.d(TAG, "zhmchDDDDD, answer, will: call.answer, JCManager.getInstance().mJcCallItem = " + JCManager.getInstance().mJcCallItem);
       Log.d(TAG, ", zhmchDDDDD, answer, will: MusicUtils.getInstance().stop");
       if (mNeedStopMusic) {
           MusicUtils.getInstance().stop();
           mNeedStopMusic = false;
       }
       JCCallItem item = JCManager.getInstance().call.getActiveCallItem();

       Log.d(TAG, "zhmchDDDDD, answer, will: call.answer, item = " + item);

       if(JCManager.getInstance().mJcCallItem == null && item == null)
       {
           Toast.makeText(getApplicationContext(), "连接已断开,请稍后重试.", Toast.LENGTH_SHORT).show();
           goToHomeActivity();
       } else {
           JCManager.getInstance().call.answer(JCManager.getInstance().mJcCallItem != null ? JCManager.getInstance().mJcCallItem : item,true);
       }
        // The screen switches to the in-call layout whichever branch ran above.
        updateTVNameShow(View.INVISIBLE);
        updateBtnShow(View.INVISIBLE);
        btn_refuse_m.setVisibility(View.INVISIBLE);
        tv_refuse_m.setVisibility(View.INVISIBLE);
        rl_switchs.setClickable(true);
        ll_nativ_view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, ", zhmch, onDestroy");
        // Hands back the speakerphone setting saved in initData.
        if(audioManager != null) {
            audioManager.setSpeakerphoneOn(mSpeakerphoneOn);
        }

        mInOneDirectVideo = false;
        Log.d(TAG, ", zhmchKKKKK, will: closeVideo, DDDDD");
        closeVideo();
        if (mAnimatorSetsuofang != null) {
            mAnimatorSetsuofang.cancel();
            mAnimatorSetsuofang = null;
        }
        // handler drives only the dot runnables. Clearing it here is what stops their
        // once-per-second rescheduling.
        handler.removeCallbacksAndMessages(null);
        JCManager.getInstance().removeCallBack();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, ", zhmch, onStop");
        // Every stop tears down video and clears mIsNativeSend. onStart does not place the call
        // again, because mIsOnStart is already true.
        WatchApplication.isReadyExitVideoCallUi = false;
        mReadyCountDownExit = false;

        Log.d(TAG, ", zhmchKKKKK, will: closeVideo, EEEEE");
        closeVideo();

        WatchApplication.isReadyExitVideoCallUi = false;

        JCManager.getInstance().mIsNativeSend = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("CallVideoViewActivity ", "zhmch, onPause");

        // Pairs with the acquire in onResume, so the screen-on lock is held only while this
        // activity is in front.
        if (mWakeLockAcquire) {
            wakeLock.release();
            mWakeLockAcquire = false;
        }
    }

    /**
     * mIsLocalHangUp is set before hangUpUi reads it, so the prompt names the user as the one
     * ending the call. A server reject follows only if the call never reached talking.
     */
    public void refuse(View view) {
        Log.d(TAG, ", zhmchYYYYY, refuse");
        mIsLocalHangUp = true;
        Log.d(TAG, ", zhmchKKKKK, refuse: will: hangUpUi");
        hangUpUi();
        if (mNeedCountDownQuit) {
            Log.d(TAG, ", zhmchYYYYY, refuse, will: postRejectCall");
            postRejectCall();
        }
    }

    /**
     * Sends an asynchronous reject for mWatchId using the stored user token. Both outcomes are
     * only logged, and the screen does not wait for the result.
     */
    private void postRejectCall() {
        Log.d(TAG, ", zhmchYYYYY, postRejectCall");
        String token = SharedPreferenceUtil.getUserToken(this);
        ProcessorHelper.createWebHookService().rejectCall(token, mWatchId, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse voidResponse, Response response) {
                Log.d(TAG, ", zhmchYYYYY, postRejectCall, service.rejectCall, success");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, ", zhmchYYYYY, postRejectCall, service.rejectCall, failure");
                error.getKind();
            }
        });
    }

    /**
     * Stops the ringtone if still pending, finishes this activity and opens HomeActivity with
     * deviceInfo false.
     */
    public void exit() {
        Log.d(TAG, ", zhmchDDDDD, exit, will: MusicUtils.getInstance().stop");
        if (mNeedStopMusic) {
            MusicUtils.getInstance().stop();
            mNeedStopMusic = false;
        }
        finish();
        Intent intent = new Intent(CallVideoViewActivity.this, HomeActivity.class);
        intent.putExtra("deviceInfo", false);
        startActivity(intent);
    }

    /**
     * Null checks and field clearing make repeat calls cheap. Calls from hangUpUi, EXIT_DELAY,
     * onStop and onDestroy after the first only hide the panes and reset JCManager state again.
     */
    public synchronized void closeVideo() {
        Log.d(TAG, ", zhmchDDDDD, closeVideo");
        ll_nativ_view.setVisibility(View.GONE);
        ll_remote_view.setVisibility(View.GONE);
        if (mRemoteCanvas != null) {
            ll_remote_view.removeView(mRemoteCanvas.getVideoView());
            JCManager.getInstance().mediaDevice.stopVideo(mRemoteCanvas);
            mRemoteCanvas = null;
        }
        if (mLocalCanvas != null) {
            ll_nativ_view.removeView(mLocalCanvas.getVideoView());
            JCManager.getInstance().mediaDevice.stopVideo(mLocalCanvas);
            mLocalCanvas = null;
        }

        // Self and other video are also stopped on the active call item, which covers streams
        // started through updateUi2.
        JCCallItem activeCallItem = JCManager.getInstance().call.getActiveCallItem();
        if (null != activeCallItem) {
            activeCallItem.stopSelfVideo();
            activeCallItem.stopOtherVideo();
        }
        Log.d(TAG, ", zhmchDDDDD, closeVideo, will: MusicUtils.getInstance().stop");
        if (mNeedStopMusic) {
            MusicUtils.getInstance().stop();
            mNeedStopMusic = false;
        }
        // Clears JCManager's pending call items and its mJcCallItem, which answer would otherwise
        // prefer over the active item.
        JCManager.getInstance().clearJCAddItems();
        JCManager.getInstance().mJcCallItem = null;
    }

    /**
     * The waiting labels are hidden whatever the argument, and only the two name labels take the
     * given visibility.
     */
    public void updateTVNameShow(int visible) {
        tv_call_out_name.setVisibility(visible);
        tv_call_out_waiting.setVisibility(View.INVISIBLE);
        tv_call_in_name.setVisibility(visible);
        tv_call_in_waiting.setVisibility(View.INVISIBLE);
        tv_call_in_waiting_anim.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies one visibility to the answer and refuse buttons and their labels.
     */
    public void updateBtnShow(int visible) {
        btn_answer.setVisibility(visible);
        tv_answer.setVisibility(visible);
        btn_refuse.setVisibility(visible);
        tv_refuse.setVisibility(visible);
    }

    /**
     * The global flag makes this act once until onStart or onStop re-arms it. The prompt is chosen
     * in order: no-answer timeout, then pre-answer (cancel or refuse, by who hung up and who
     * called), then in-call finish. Example: phone-placed call cancelled before answer gives
     * mIsLocalHangUp true, mNeedCountDownQuit true and mIsNativeSend true, so hangup_you_cancel.
     */
    private void hangUpUi() {
        Log.d(TAG, ", zhmchDDDDD, hangUpUi");
        if (WatchApplication.isReadyExitVideoCallUi) {
            return;
        }
        WatchApplication.isReadyExitVideoCallUi = true;

        Log.d(TAG, ", zhmchKKKKK, will: closeVideo, FFFFF");
        closeVideo();

        if(null != mAnimatorSetsuofang)
        {
            mAnimatorSetsuofang.cancel();
            mAnimatorSetsuofang = null;
        }

        if (mReadyCountDownExit) {
            hangUpPrompt(getString(R.string.hangup_no_answer));
        } else if (mNeedCountDownQuit) {
            if (mIsLocalHangUp)
            {
                if (JCManager.getInstance().mIsNativeSend)
                {
                    hangUpPrompt(getString(R.string.hangup_you_cancel));
                } else {
                    hangUpPrompt(getString(R.string.hangup_you_refuse));    //hangup_you_refuse = 你已拒绝
                }
            } else {
                if (JCManager.getInstance().mIsNativeSend)
                {
                    hangUpPrompt(getString(R.string.hangup_other_refuse));
                } else {
                    hangUpPrompt(getString(R.string.hangup_other_cancel));
                }
            }
        } else {
            // After talking, the video panes are hidden and video_head is shown in front for the
            // end prompt.
            ll_nativ_view.setVisibility(View.GONE);
            ll_remote_view.setVisibility(View.GONE);
            video_head.bringToFront();
            video_head.setVisibility(View.VISIBLE);
            if (mIsLocalHangUp) {
                hangUpPrompt(getString(R.string.hangup_you_finish));
            } else {
                hangUpPrompt(getString(R.string.hangup_other_finish));
            }
        }

        // The queue is cleared first, so a pending CLOSE_COUNTDOWN cannot fire again during the
        // two-second prompt.
        mHandler.removeMessages(EXIT_DELAY);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(EXIT_DELAY, 2 * 1000L);
    }

    /**
     * Toast centered on screen and moved 400 pixels down from the center.
     */
    private void hangUpPrompt(String toastStr) {
        Toast toast = Toast.makeText(getApplicationContext(), toastStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 400);
        toast.show();
    }

    /**
     * Kept apart from mHandler, so clearing mHandler's queue on call add or hang-up does not stop
     * the dot animation.
     */
    Handler handler = new Handler();

    Runnable updateCallOutPromtStrThread = new Runnable() {

        // It reschedules itself before updating, so it keeps running every second. Counter 0, 1,
        // 2, 3 gives "   ", ".  ", ".. ", "..." and then wraps, a four-second cycle. Trailing
        // spaces keep the text width fixed.
        public void run() {
            //这里调用的是handler，所以要执行次线程就handler.post(runnable)
            handler.postDelayed(updateCallOutPromtStrThread, 1000);
            if (mWaitingLopNums == 3) {
                tv_call_out_waiting.setText(getString(R.string.video_call_rcv) + "...");
                mWaitingLopNums = 0;
            } else if (mWaitingLopNums == 2) {
                tv_call_out_waiting.setText(getString(R.string.video_call_rcv) + ".. ");
                mWaitingLopNums++;
            } else if (mWaitingLopNums == 1) {
                tv_call_out_waiting.setText(getString(R.string.video_call_rcv) + ".  ");
                mWaitingLopNums++;
            } else if (mWaitingLopNums == 0) {
                tv_call_out_waiting.setText(getString(R.string.video_call_rcv) + "   ");
                mWaitingLopNums++;
            }

        }
    };

    Runnable updateCallInPromtStrThread = new Runnable() {

        // Same four-step cycle as the outgoing prompt, shown on the animated label. It shares the
        // static counter, and initData posts only one of the two runnables per call.
        public void run() {
            //这里调用的是handler，所以要执行次线程就handler.post(runnable)
            handler.postDelayed(updateCallInPromtStrThread, 1000);
            if (mWaitingLopNums == 3) {
                tv_call_in_waiting_anim.setText("...");
                mWaitingLopNums = 0;
            } else if (mWaitingLopNums == 2) {
                tv_call_in_waiting_anim.setText(".. ");
                mWaitingLopNums++;
            } else if (mWaitingLopNums == 1) {
                tv_call_in_waiting_anim.setText(".  ");
                mWaitingLopNums++;
            } else if (mWaitingLopNums == 0) {
                tv_call_in_waiting_anim.setText("   ");
                mWaitingLopNums++;
            }

        }
    };

    /**
     * Result callback for DownLoadImageService. Both methods are called on the executor thread.
     */
    interface ImageDownLoadCallBack {
        void onDownLoadSuccess(File file);

        void onDownLoadFailed();
    }
}
