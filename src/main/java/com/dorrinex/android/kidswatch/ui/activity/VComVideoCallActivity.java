/*
 * Runs the video call screen for a watch, either as an outgoing call (the "nativeSend" extra) or
 * as an incoming one, and shows the matching prompt, caller name and waiting animation. Each start
 * binds the local and remote video renders of the media SDK. Answering joins the conference held
 * by VComManager. Refusing, or the countdown, goes through hangUpUi, which shows a toast, hides
 * the video and posts EXIT_DELAY so that mHandler returns to HomeActivity 2 s later. State is
 * shared across lifecycle calls by flags: mIsOnStart gates the one-time view setup, the wake lock
 * is held from onResume to onPause, onStop leaves the conference, and the static
 * WatchApplication.isReadyExitVideoCallUi flag lets hangUpUi run once per call.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dorrinex.android.kidswatch.JCEvent.JCEvent;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.control.VComManager;
import com.dorrinex.android.kidswatch.ui.view.UrlImageView;
import com.dorrinex.android.kidswatch.ui.view.control.OnDoubleClickListener;
import com.dorrinex.android.kidswatch.utils.MusicUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.garreza.mediasdk.VComMediaSDK;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @describe 视频通话界面
 *
 */


public class VComVideoCallActivity extends Activity {
    /**
     * Message codes for mHandler. REMOVE_DELAY is handled under the literal case 1.
     */
    private static final int CLOSE_COUNTDOWN = 2;
    private static final int EXIT_DELAY = 5;
    private static final int HANGUP_UI = 4;
    private static final int REMOVE_DELAY = 1;
    private static final String TAG = "CallVideoViewActivity";
    private AudioManager audioManager;
    private boolean isMonitor = false;
    private ImageView video_head;
    private LinearLayout ll_call_in_prompt;
    private LinearLayout ll_call_out_prompt;
    private LinearLayout ll_nativ_view;
    private LinearLayout ll_remote_view;
    private Button btn_answer;
    private Button btn_refuse;
    private Button btn_refuse_m;
    private RelativeLayout rl_switchs;
    private RelativeLayout rl_video;
    private TextView tv_answer;
    private TextView tv_call_in_name;
    private TextView tv_call_in_waiting;
    private TextView tv_call_in_waiting_anim;
    private TextView tv_call_out_name;
    private TextView tv_call_out_waiting;
    private TextView tv_name;
    private TextView tv_refuse;
    private TextView tv_refuse_m;
    private Camera mCamera;
    private UrlImageView iv_avatar;
    private Point mBeginDragPos = new Point(0, 0);
    private Point mBeginCanvasPos = new Point(0, 0);
    /**
     * Only when this is true does a REMOVE_DELAY message close the video and go home.
     */
    boolean mRemoveDelay = false;
    /**
     * Set by the countdown path before hangUpUi so that hangUpUi picks the countdown prompt. It is
     * reset in onCreate and onStop.
     */
    private boolean mReadyCountDownExit = false;
    /**
     * Time of the last back press, used by the double-press exit. It is static, so it starts at 0
     * and is shared by every instance.
     */
    private static long time;
    /**
     * Stays true until answer clears it. While it is true, refuse and the countdown send a reject
     * to the server, and hangUpUi shows the invitation-stage prompts instead of the in-call ones.
     */
    boolean mNeedCountDownQuit = true;
    /**
     * Set by refuse, so that hangUpUi can tell a local hang-up from a remote one.
     */
    boolean mIsLocalHangUp = false;
    boolean mWatchUpdate = true;
    boolean mWatchUpdateReadyClose = false;
    private long mWatchId;
    /**
     * Ensures initView, initData and setListener run on the first onStart only.
     */
    boolean mIsOnStart = false;
    boolean mIsOnResume = false;
    /**
     * Layout params captured in initView, used to restore the local view after it was centered in
     * one-direction mode.
     */
    RelativeLayout.LayoutParams mLocalInitLayoutParams;
    RelativeLayout.LayoutParams mRemoteInitLayoutParams;
    AnimatorSet mAnimatorSetsuofang;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Tracks whether the wake lock is held, so that onPause releases it only after an acquire.
     */
    boolean mWakeLockAcquire = false;
    public static final int mIntLocalChannelIndex = 0;
    public static final int mIntLocalVideoOpen = 1;
    public static final int mIntLocalVideoClose = 0;
    public static final int mIntLocalAudioOpen = 1;
    public static final int mIntLocalAudioClose = 0;
    public static final int mIntRemoteChannelIndex = 0;
    public static final int mIntRemoteVideoOpen = 1;
    public static final int mIntRemoteVideoClose = 0;
    public static final int mIntRemoteAudioOpen = 1;
    public static final int mIntRemoteAudioClose = 0;
    /**
     * Speakerphone state from before this screen, saved in initData and restored in onDestroy.
     */
    private boolean mSpeakerphoneOn;
    /**
     * True while a double tap has hidden one of the two video views.
     */
    private boolean mInOneDirectVideo = false;

    /**
     * Static, so one serial worker thread is shared by all instances. It is created on first use
     * in runOnQueue.
     */
    private static ExecutorService singleExecutor;
    /**
     * Makes MusicUtils.stop run at most once across answer, exit and closeVideo. It is set back to
     * true right after prepare.
     */
    private boolean mNeedStopMusic = true;
    /**
     * Main-thread handler that drives the two prompt runnables. onDestroy clears it. Timed call
     * messages use mHandler instead.
     */
    Handler handler = new Handler();
    /**
     * Reposts itself before updating, so it ticks every 1000 ms until onDestroy removes the
     * handler callbacks. It steps mWaitingLopNums 0→1→2→3→0.
     */
    Runnable updateCallOutPromtStrThread = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(updateCallOutPromtStrThread, 1000);
            if (mWaitingLopNums == 3) {
                tv_call_out_waiting.setText("");
                mWaitingLopNums = 0;
            } else if (mWaitingLopNums == 2) {
                tv_call_out_waiting.setText("");
                mWaitingLopNums++;
            } else if (mWaitingLopNums == 1) {
                tv_call_out_waiting.setText("");
                mWaitingLopNums++;
            } else if (mWaitingLopNums == 0) {
                tv_call_out_waiting.setText("");
                mWaitingLopNums++;
            }
        }
    };
    /**
     * Draws a growing dot sequence padded to three characters ("   ", ".  ", ".. ", "..."), so the
     * label width stays fixed. For example, a counter of 2 shows ".. " and then becomes 3.
     */
    Runnable updateCallInPromtStrThread = new Runnable() {
        @Override
        public void run() {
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
     * Static counter shared by both prompt runnables. onCreate resets it, and initData starts only
     * one of the runnables per call.
     */
    private static int mWaitingLopNums = 0;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mRemoveDelay) {
                        Log.d(TAG, ", zhmch, mHandler: REMOVE_DELAY");
                        Log.d(TAG, "");
                        closeVideo();
                        // Inside the anonymous Handler, this lock is the Handler instance, not the
                        // activity.
                        synchronized (this) {
                            finish();
                            Intent intent2 = new Intent(VComVideoCallActivity.this, HomeActivity.class);
                            startActivity(intent2);
                        }
                        return;
                    }
                    return;

                case CLOSE_COUNTDOWN /*2*/:
                    Log.d(TAG, ", zhmchKKKKK, mHandler: CLOSE_COUNTDOWN, will: closeCountdown, mNeedCountDownQuit = " + mNeedCountDownQuit);
                    // Reached only while the call is unanswered. It tells the server the call was
                    // rejected and marks the countdown exit before hangUpUi picks its prompt.
                    if (mNeedCountDownQuit) {
                        postRejectCall();
                        mReadyCountDownExit = true;
                        hangUpUi();
                        return;
                    }

                    return;

                case HANGUP_UI:
                    hangUpUi();
                    return;

                // Posted by hangUpUi 2000 ms after the hang-up prompt. It finishes this screen and
                // opens HomeActivity.
                case EXIT_DELAY:
                    Log.d(TAG, "");
                    closeVideo();
                    exit();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Registered in setListener and removed in onDestroy. Both callbacks do nothing.
     */
    private VComManager.CallBack mCallBack = new VComManager.CallBack() {
        @Override
        public void OnConferenceResult(int type, String ticket, int nErr) {
        }

        @Override
        public void OnConferenceUser(String UserId, int Status, String strNickName) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "");
        // Clears the static hang-up guard so that hangUpUi can run for this new call.
        WatchApplication.isReadyExitVideoCallUi = false;

        // keep screen on, show over the lock screen, turn the screen on and dismiss the keyguard
        getWindow().addFlags(6815872);
        setContentView(R.layout.activity_vcom_video_call);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        mReadyCountDownExit = false;
        mWaitingLopNums = 0;
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Created here, acquired in onResume and released in onPause.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "");
        // Paired with unregister in onDestroy. EventBus keeps a reference to registered
        // subscribers until they are unregistered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WatchApplication.isReadyExitVideoCallUi = false;

        Log.d(TAG, "");
        // Per-start reset: a fresh start counts as unanswered and not locally hung up.
        mIsLocalHangUp = false;
        mNeedCountDownQuit = true;
        if (!mIsOnStart) {
            mIsOnStart = true;
            // initView must come first, because initData and setListener dereference the views it
            // looks up.
            initView();
            initData();
            setListener();
            mInOneDirectVideo = false;
        }

        // The renders are rebound on every start because onStop hides the video and leaves the
        // conference. The local view goes to ll_nativ_view and the remote one to ll_remote_view.
        VComMediaSDK sdk = VComManager.getSdkUnit();
        sdk.VCOM_SetLocalVideoRender(VComManager.getInstance().mUserSelfId, 0, ll_nativ_view, this);
        VComManager.getSdkUnit().VCOM_OpenLocalMediaStream(0, 1, 1, "");

        VComMediaSDK sdk1 = VComManager.getSdkUnit();
        // setZOrderMediaOverlay(true) puts this SurfaceView above the other video surface in the
        // window.
        sdk1.VCOM_SetRemoteVideoRender(VComManager.getInstance().mUserSelfId, 0, ll_remote_view, this).setZOrderMediaOverlay(true);
        VComManager.getSdkUnit().VCOM_GetRemoteMediaStream(VComManager.getInstance().mUserSelfId, 0, 1, 1, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "");

        // mIsOnResume is never cleared, so only the first resume reaches the wake lock acquire.
        // Later resumes return here.
        if (mIsOnResume) {
            return;
        }
        mIsOnResume = true;

        if (!mWakeLockAcquire) {
            wakeLock.acquire();
            mWakeLockAcquire = true;
        }
    }

    private void initData() {
        Log.d(TAG, ", zhmch, initData");
        // Defaults to 0 when the intent carries no watch id.
        long watchId = getIntent().getLongExtra("watchId", 0);
        Log.d(TAG, ", zhmch, initData, watchId = " + watchId);
        mWatchId = watchId;
        VComManager inst = VComManager.getInstance();
        String ticket = inst.mConferenceId;

        Log.d(TAG, ", zhmchDDDDD, initData, will: MusicUtils.getInstance().prepare");
        // Prepares playback for the waiting phase and re-arms the single stop in mNeedStopMusic.
        MusicUtils.getInstance().prepare(this);
        mNeedStopMusic = true;

        // The "type" extra marks monitor mode, in which swtichVideoShowMode never re-shows the
        // local view.
        isMonitor = getIntent().getBooleanExtra("type", false);
        Log.d(TAG, "" + isMonitor);

        Log.d(TAG, "" + ticket);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            mSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            // Forces speakerphone on for the call. The previous state is saved above.
            audioManager.setSpeakerphoneOn(true);
            Log.d(TAG, "AudioManager-->" + audioManager.getMode() + "mSpeakerphoneOn->" + mSpeakerphoneOn + "STREAM_VOICE_CALL->" + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        }

        boolean nativeSend = getIntent().getBooleanExtra("nativeSend", false);
        // Outgoing path: it needs a stored Watch record, otherwise it leaves at once for
        // HomeActivity.
        if (nativeSend) {
            Watch Watch = WatchDao.getWatchByWatchId(watchId);
            if (Watch == null) {
                finish();
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("deviceInfo", false);
                startActivity(intent);
                return;
            }
            ll_call_out_prompt.setVisibility(View.VISIBLE);
            ll_call_in_prompt.setVisibility(View.INVISIBLE);
            ll_call_out_prompt.invalidate();
            ll_call_in_prompt.invalidate();

            String avatarLink = null;
            if (!TextUtils.isEmpty(Watch.getAvatar())) {
                avatarLink = WatchApplication.getInstance().getFileLink(Watch.getAvatar());
            }
            // Starts the outgoing prompt loop one second from now.
            handler.postDelayed(updateCallOutPromtStrThread, 1000);
            if (!isMonitor) {
                Log.d(TAG, "initData, Watch.getSerialNum() = " + Watch.getSerialNum());
                if (WatchApplication.isAsrDevice) {
                    Log.d(TAG, "zhmch, ASR, mWatch.getSerialNum() = " + Watch.getSerialNum());
                    Log.d(TAG, "zhmch, VComManager.getInstance().call.call sn = " + Watch.getSerialNum() + " ticket = " + ticket + " WatchId = " + Watch.getWatchId());
                    Log.d(TAG,  "zhmch, VComManager.getInstance().call.call sn = " + Watch.getSerialNum() + " ticket = " + ticket + " WatchId = " + Watch.getWatchId());
                } else {
                    Log.d(TAG, "");
                }

            } else {
                Log.d(TAG, "initData, Watch.getSerialNum() = " + Watch.getSerialNum());
            }

            // Read by hangUpUi to choose the prompt text. onStop resets it.
            VComManager.getInstance().mIsNativeSend = true;

            // While dialing out, the answer/refuse pair is hidden and only the middle hang-up
            // button shows.
            this.updateBtnShow(View.INVISIBLE);
            btn_refuse_m.setVisibility(View.VISIBLE);
            tv_refuse_m.setVisibility(View.VISIBLE);
            tv_call_out_name.setText(Watch.getWatchName());

        } else {
            VComManager.getInstance().mIsNativeSend = false;

            // Incoming path: it starts the dot animation and tolerates a missing Watch record by
            // leaving the name unset.
            handler.postDelayed(updateCallInPromtStrThread, 1000);
            ll_call_out_prompt.setVisibility(View.INVISIBLE);
            ll_call_in_prompt.setVisibility(View.VISIBLE);
            ll_call_out_prompt.invalidate();
            ll_call_in_prompt.invalidate();

            Watch Watch = WatchDao.getWatchByWatchId(watchId);
            if (Watch != null) {
                tv_call_in_name.setText(Watch.getWatchName());
            }

            String avatarLink = null;
            if (Watch != null && !TextUtils.isEmpty(Watch.getAvatar())) {
                avatarLink = WatchApplication.getInstance().getFileLink(Watch.getAvatar());
            }
            Log.d(TAG, ", zhmch, initData: avatarLink = " + avatarLink);
        }
    }

    /**
     * Builds both a local cached path and a remote link from the avatar key. Both are null when
     * the watch has no avatar, so the view falls back to the contact_detail_icon placeholder.
     */
    private void setUserAvatarSend(Context context, UrlImageView avatarView, long WatchId) {
        Watch Watch = WatchDao.getWatchByWatchId(WatchId);
        String avatar = Watch.getAvatar();
        String filePath = TextUtils.isEmpty(avatar) ? null : WatchApplication.getInstance().getHeadIconFilePath(avatar);
        String fileUrl = !TextUtils.isEmpty(avatar) ? WatchApplication.getInstance().getFileLink(avatar) : null;
        avatarView.init(true, TAG);
        avatarView.setImageUrl(fileUrl, filePath, R.drawable.contact_detail_icon, R.drawable.contact_detail_icon, 1);
    }

    /**
     * Tasks submitted here run one at a time, in submission order, off the main thread.
     */
    public void runOnQueue(Runnable runnable) {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.submit(runnable);
    }

    interface ImageDownLoadCallBack {
        void onDownLoadSuccess(File file);

        void onDownLoadFailed();
    }

    /**
     * Downloads one image through Glide on the caller's thread and reports exactly one outcome. An
     * exception or a null file leads to onDownLoadFailed in the finally block. A file leads to
     * onDownLoadSuccess after the block.
     */
    class DownLoadImageService implements Runnable {
        private ImageDownLoadCallBack callBack;
        private Context context;
        private String url;

        public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
            this.url = url;
            this.callBack = callBack;
            this.context = context;
        }

        @Override
        public void run() {
            boolean success = false;
            File file = null;
            try {
                // get() blocks until the download ends, which is why this runs through runOnQueue
                // rather than on the UI thread.
                file = Glide.with(context).load(url)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                if (file != null) {
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!success) {
                    callBack.onDownLoadFailed();
                }
            }
            if (success) {
                callBack.onDownLoadSuccess(file);
            }
        }
    }

    /**
     * Queues a download whose callbacks only log the result.
     */
    private void onDownLoad(String url) {
        runOnQueue(new DownLoadImageService(VComVideoCallActivity.this, url, new ImageDownLoadCallBack() {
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
        VComManager.getInstance().setCallBack(mCallBack);
        rl_switchs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "");
                bringMidleRefuseToFront();
            }
        });
        // setOnClickListener makes a view clickable, so clickability is switched off afterwards.
        // answer turns it back on for rl_switchs.
        rl_switchs.setClickable(false);

        ll_nativ_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, ", zhmch, ll_nativ_view, onClick");
                bringMidleRefuseToFront();
            }
        });
        ll_nativ_view.setClickable(false);
        ll_remote_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, ", zhmch, ll_remote_view, onClick");
                bringMidleRefuseToFront();
            }
        });
        ll_remote_view.setClickable(false);
    }

    /**
     * Toggles the middle hang-up button and its label. bringToFront keeps them above the video
     * surfaces when they are shown.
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

    void closeCountdown() {
        Log.d(TAG, "");
        goToHomeActivity();
    }

    /**
     * Opens HomeActivity after hiding the video, but does not finish this activity.
     */
    void goToHomeActivity() {
        Log.d(TAG, "");

        closeVideo();
        synchronized (this) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("deviceInfo", false);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onEvent(JCEvent event) {
        Log.d(TAG, "");
    }

    /**
     * The double-tap handlers call this with 1 (local view tapped) or 2 (remote view tapped). If
     * either view is hidden, both are restored and the method returns early. Otherwise, 1 hides
     * the remote view and centers the local one, and 2 hides the local view. For example, tapping
     * the local view twice first centers it alone, then shows the remote view again and reapplies
     * mLocalInitLayoutParams.
     */
    private void swtichVideoShowMode(int switchVideoType) {
        if (ll_nativ_view.getVisibility() != View.VISIBLE || ll_remote_view.getVisibility() != View.VISIBLE) {
            if (ll_nativ_view.getVisibility() == View.VISIBLE) {
                ll_remote_view.setVisibility(View.VISIBLE);
                ll_nativ_view.setLayoutParams(mLocalInitLayoutParams);
            } else if (!isMonitor) {
                // In monitor mode the local view stays hidden, so only the one-direction flag is
                // reset.
                ll_nativ_view.setVisibility(View.VISIBLE);
            }
            mInOneDirectVideo = false;
            return;
        } else if (switchVideoType == 1) {
            ll_remote_view.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ll_nativ_view.setLayoutParams(lp);
            mInOneDirectVideo = true;
        } else if (switchVideoType == 2) {
            ll_nativ_view.setVisibility(View.GONE);
            mInOneDirectVideo = true;
        }
        // The touch handlers are reinstalled after each switch, but not after the restore branch,
        // which returns first.
        setRemoteVideoViewTouchHandler();
        setLocalVideoViewTouchEventHandler();
    }

    private void setLocalVideoViewTouchEventHandler() {
        if (ll_nativ_view == null) {
            return;
        }
        ll_nativ_view.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                Log.d(TAG, ", zhmchDDDDD, ll_nativ_view, setOnTouchListener, onDoubleClick, will swtichVideoShowMode(1)");
                swtichVideoShowMode(1);
            }
        }));
    }

    private void setRemoteVideoViewTouchHandler() {
        if (ll_remote_view == null) {
            return;
        }
        ll_remote_view.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                Log.d(TAG, ", zhmchDDDDD, mRemoteCanvas, setOnTouchListener, onDoubleClick, will swtichVideoShowMode(2)");
                swtichVideoShowMode(2);
            }
        }));
    }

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

        // Pulses video_head from scale 1 to 1.5 and back over 2000 ms, repeating forever. hangUpUi
        // and onDestroy cancel it.
        mAnimatorSetsuofang = new AnimatorSet();
        ObjectAnimator scaleXO = ObjectAnimator.ofFloat(video_head, "scaleX", 1, 1.5f, 1);
        ObjectAnimator scaleYO = ObjectAnimator.ofFloat(video_head, "scaleY", 1, 1.5f, 1);
        scaleXO.setRepeatCount(ValueAnimator.INFINITE);
        scaleYO.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorSetsuofang.setDuration(2000);
        mAnimatorSetsuofang.play(scaleXO).with(scaleYO);
        mAnimatorSetsuofang.start();
        setRemoteVideoViewTouchHandler();

        // Captured before any switch changes the params, so that restoring returns to the layout's
        // original placement.
        mLocalInitLayoutParams = (RelativeLayout.LayoutParams) ll_nativ_view.getLayoutParams();
        mRemoteInitLayoutParams = (RelativeLayout.LayoutParams) ll_remote_view.getLayoutParams();
        if (isMonitor) {
            ll_nativ_view.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the waiting sound once and joins the conference whose id VComManager holds. Clearing
     * mNeedCountDownQuit means later hang-ups skip the server reject, and hangUpUi takes its
     * in-call branch.
     */
    public void answer(View view) {
        Log.d(TAG, "zhmchDDDDD, answer, will: call.answer");
        Log.d(TAG, ", zhmchDDDDD, answer, will: MusicUtils.getInstance().stop");

        if (mNeedStopMusic) {
            MusicUtils.getInstance().stop();
            mNeedStopMusic = false;
        }

        VComMediaSDK sdk = VComManager.getSdkUnit();
        sdk.VCOM_JoinConference(VComManager.getInstance().mConferenceId, "","");
        mNeedCountDownQuit = false;
        updateTVNameShow(View.INVISIBLE);
        updateBtnShow(View.INVISIBLE);

        btn_refuse_m.setVisibility(View.INVISIBLE);
        tv_refuse_m.setVisibility(View.INVISIBLE);
        // Only after answering does tapping rl_switchs toggle the middle hang-up button.
        rl_switchs.setClickable(true);
        ll_nativ_view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "");

        // Restores the speakerphone state saved in initData.
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(mSpeakerphoneOn);
        }
        mInOneDirectVideo = false;

        Log.d(TAG, "");
        closeVideo();
        if (mAnimatorSetsuofang != null) {
            mAnimatorSetsuofang.cancel();
            mAnimatorSetsuofang = null;
        }
        // Stops the self-reposting prompt runnables, which would otherwise keep firing every
        // second after destruction.
        handler.removeCallbacksAndMessages(null);
        VComManager.getInstance().removeCallBack();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every stop leaves the conference and clears mIsNativeSend, so onStart must bind the renders
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "");
        WatchApplication.isReadyExitVideoCallUi = false;
        mReadyCountDownExit = false;

        Log.d(TAG, "");
        closeVideo();
        WatchApplication.isReadyExitVideoCallUi = false;

        VComManager.getInstance().mIsNativeSend = false;
        VComManager.getSdkUnit().VCOM_LeaveConference();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("CallVideoViewActivity ", "");

        if (mWakeLockAcquire) {
            wakeLock.release();
            mWakeLockAcquire = false;
        }
    }

    /**
     * Marks the hang-up as local before hangUpUi, so the prompt reflects it. A reject is posted to
     * the server only while the call is unanswered.
     */
    public void refuse(View view) {
        Log.d(TAG, "");
        mIsLocalHangUp = true;

        Log.d(TAG, "");
        hangUpUi();

        if (mNeedCountDownQuit) {
            Log.d(TAG, ", zhmchYYYYY, refuse, will: postRejectCall");
            postRejectCall();
        }
    }

    /**
     * Sends an asynchronous reject for mWatchId using the stored user token. Both success and
     * failure only log.
     */
    private void postRejectCall() {
        Log.d(TAG, "");
        String userToken = SharedPreferenceUtil.getUserToken(VComVideoCallActivity.this);
        ProcessorHelper.createWebHookService().rejectCall(userToken, mWatchId, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse voidResponse, Response response) {
                Log.d(TAG, ", zhmchYYYYY, postRejectCall, service.rejectCall, success");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, ", zhmchYYYYY, postRejectCall, service.rejectCall, failure");
                RetrofitError.Kind kind = error.getKind();
            }
        });
    }

    /**
     * Finishes this screen and opens HomeActivity without device info. The stop is skipped if
     * music was already stopped.
     */
    public void exit() {
        Log.d(TAG, ", zhmchDDDDD, exit, will: MusicUtils.getInstance().stop");

        if (mNeedStopMusic) {
            MusicUtils.getInstance().stop();
            mNeedStopMusic = false;
        }
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("deviceInfo", false);
        startActivity(intent);
    }

    /**
     * Hides both video views and stops the waiting sound the first time it is reached. It locks on
     * the activity.
     */
    public synchronized void closeVideo() {
        Log.d(TAG, "");

        ll_nativ_view.setVisibility(View.GONE);
        ll_remote_view.setVisibility(View.GONE);

        Log.d(TAG, ", zhmchDDDDD, closeVideo, will: MusicUtils.getInstance().stop");
        if (mNeedStopMusic) {
            MusicUtils.getInstance().stop();
            mNeedStopMusic = false;
        }
    }

    /**
     * Shows or hides both name labels with the given visibility, and always hides every waiting
     * label.
     */
    public void updateTVNameShow(int i) {
        tv_call_out_name.setVisibility(i);
        tv_call_out_waiting.setVisibility(View.INVISIBLE);
        tv_call_in_name.setVisibility(i);
        tv_call_in_waiting.setVisibility(View.INVISIBLE);
        tv_call_in_waiting_anim.setVisibility(View.INVISIBLE);
    }

    public void updateBtnShow(int i) {
        btn_answer.setVisibility(i);
        tv_answer.setVisibility(i);
        btn_refuse.setVisibility(i);
        tv_refuse.setVisibility(i);
    }

    /**
     * Guarded by the static flag, so only the first of refuse, countdown or another trigger runs
     * it until onCreate or onStart clears it. It picks a toast text in this order: countdown exit,
     * then an unanswered call split by local hang-up and call direction, then an answered call,
     * where it also swaps the video for the head image.
     */
    private void hangUpUi() {
        Log.d(TAG, "");

        if (WatchApplication.isReadyExitVideoCallUi) {
            return;
        }
        WatchApplication.isReadyExitVideoCallUi = true;

        Log.d(TAG, "");
        closeVideo();

        if (mAnimatorSetsuofang != null) {
            mAnimatorSetsuofang.cancel();
            mAnimatorSetsuofang = null;
        }

        if (mReadyCountDownExit) {
            hangUpPrompt("");
        } else if (mNeedCountDownQuit) {
            if (mIsLocalHangUp) {
                if (VComManager.getInstance().mIsNativeSend) {
                    hangUpPrompt("您已取消了视频邀请!");
                } else {
                    hangUpPrompt("您已拒绝了对方的视频通话邀请");
                }
            } else if (VComManager.getInstance().mIsNativeSend) {
                hangUpPrompt("对方拒绝了您的视频请求!");
            } else {
                hangUpPrompt("");
            }
        } else {
            ll_nativ_view.setVisibility(View.GONE);
            ll_remote_view.setVisibility(View.GONE);
            video_head.bringToFront();
            video_head.setVisibility(View.VISIBLE);

            if (mIsLocalHangUp) {
                hangUpPrompt("");
            } else {
                hangUpPrompt("");
            }
        }
        mHandler.removeMessages(EXIT_DELAY);
        // Drops every pending mHandler message, including any countdown, before scheduling the
        // single exit 2000 ms later.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(EXIT_DELAY, 2000);
    }

    private void hangUpPrompt(String str) {
        Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);

        // Centers the toast, then shifts it 400 px down from the center.
        toast.setGravity(Gravity.CENTER, 0, 400);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        Log.i("VComVideoCallActivity", "onBackPressed");
        long t = System.currentTimeMillis();
        // The first press, or any press more than 2000 ms after the last, only shows a hint. For
        // example, presses at 10000 ms and 11500 ms differ by 1500 ms, so the second one exits.
        if (t - time > 2000) {
            time = t;
            ToastUtil.show(getString(R.string.press_again));
        } else {
            ToastUtil.cancle();
            super.onBackPressed();
        }
    }
}
