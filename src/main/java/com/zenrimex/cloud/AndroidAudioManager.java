/*
 * Manages the call audio route on Android by choosing among earpiece (receiver), speakerphone,
 * wired headset and Bluetooth headsets, and reports each route change through ICallback. start()
 * sets the audio mode, asks for the Bluetooth headset profile proxy, registers the wired-headset
 * plug receiver and picks a default route; stop() undoes these and schedules a switch back to the
 * receiver after 5 s. Connected Bluetooth headsets are kept in parallel address/name lists, plus a
 * device list, all filled by broadcasts, the profile callback and a 5 s poll. mAudioType holds the
 * current route, and setAudio tears down the old route before setting up the new one. Bluetooth
 * audio runs over SCO: link() starts a CountDownTimer whose ticks call startSco() until the
 * headset reports audio connected or the timer runs out.
 */
package com.zenrimex.cloud;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
class AndroidAudioManager {
    private final static String TAG = AndroidAudioManager.class.getSimpleName();

    /**
     * 蓝牙耳机名称
     */
    private List<String> mBluetoothNameList = new ArrayList<>();
    /**
     * 蓝牙耳机地址
     */
    private List<String> mBluetoothAddressList = new ArrayList<>();

    private Context mContext;
    private AudioManager mAudioManager;

    /**
     * Profile proxy saved in onServiceConnected; null before that and after
     * unregisterBluetoothHeadset. startSco() does nothing while it is null, and the polling
     * runnable stops rescheduling itself.
     */
    private BluetoothHeadset mBluetoothHeadset = null;
    /**
     * The headset picked by link() as the SCO target; it is set before SCO is actually up and
     * cleared only by unlink().
     */
    private BluetoothDevice mConnectedHeadset = null;

    /**
     * Rebuilt on every start() in startBluetoothHeadset; each tick calls startSco().
     */
    private CountDownTimer mCountDown;
    /**
     * Set only by the audio-state broadcast (true after STATE_AUDIO_CONNECTED), and reset when
     * that receiver is unregistered.
     */
    private boolean mIsOnHeadsetSco;
    /**
     * 是否正在倒计时，准备连接SCO
     */
    private boolean mIsCountDownOn;
    /**
     * 所有已连接的蓝牙耳机
     */
    private List<BluetoothDevice> mBluetoothDevices = new ArrayList<>();
    /**
     * Created in the constructor, so it posts to that thread's Looper; it runs the Bluetooth poll
     * and the delayed speaker-off task.
     */
    private Handler mHandler;
    private ICallback mCallback;
    /**
     * Keeps start() and stop() from running twice in a row; setAudio only logs an error when this
     * is false and still switches.
     */
    private boolean mIsStart = false;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Mode that guaranteeCommunicationMode enforces; it is replaced by the argument of each
     * start().
     */
    private int mAndroidAudioMode = AudioManager.MODE_IN_COMMUNICATION;

    /**
     * 是否有耳麦插入
     */
    private boolean isHeadsetPlugin;
    /**
     * 当前音频类型
     */
    private int mAudioType;
    /**
     * A new instance is made on every start(); onServiceConnected compares itself to this field by
     * identity to close proxies that arrive for an older listener.
     */
    private BluetoothProfile.ServiceListener mHeadsetProfileListener;
    /**
     * Non-null exactly while the plug receiver is registered.
     */
    private BroadcastReceiver mHeadSetPluginReceiver;
    private BroadcastReceiver mHeadsetBroadcastReceiver = null;

    /**
     * Backup poll beside the connection broadcasts: the first run comes 3 s after
     * enableBluetoothCheck(true), then every 5 s while the proxy exists.
     */
    private Runnable mCheckBluetoothRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothHeadset != null) {
                JCLog.info(TAG, "mCheckBluetoothRunnable");

                for (BluetoothDevice device : mBluetoothHeadset.getConnectedDevices()) {
                    // The contains check keeps a headset already added by the broadcast or by
                    // onServiceConnected from being announced twice.
                    if (!mBluetoothDevices.contains(device)) {
                        mBluetoothDevices.add(device);
                        onHeadsetConnected(device.getAddress(), device.getName());
                    }
                }
                mHandler.postDelayed(mCheckBluetoothRunnable, 5000);
            }
        }
    };

    AndroidAudioManager(Context context, ICallback callback) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mHandler = new Handler();
        mCallback = callback;
    }

    boolean start(boolean speakerOn, int androidAudioMode) {
        if (!mIsStart) {
            JCLog.info(TAG, "start");
            mIsStart = true;

            mAndroidAudioMode = androidAudioMode;
            // getProfileProxy answers asynchronously, so connected headsets are only added once
            // onServiceConnected fires, and the Bluetooth lists may still be empty here.
            startBluetoothHeadset();
            startHeadsetPluginReceiver();
            // Cancels a receiver switch still pending from an earlier stop(), so a quick
            // stop/start is not rerouted to the earpiece 5 s later.
            stopSpeakerOffTaskIfNeed();

            guaranteeCommunicationMode();
            // Assigned directly rather than through setAudio, so nothing is torn down; passing
            // true lets a speakerphone that is already on stay the route.
            mAudioType = getDefaultAudio(true);
            mAudioManager.setMicrophoneMute(false);
            // 如果默认为听筒且打开免提模式，则把免提开启
            if (!speakerOn || mAudioType == AudioInfo.AUDIO_BLUETOOTH || mAudioType == AudioInfo.AUDIO_HEADSET) {
                // Example: speakerOn true and default BLUETOOTH reports 3 here, so Bluetooth wins
                // over the request. With speakerOn true and default RECEIVER, the else branch runs
                // setAudio(SPEAKER), which makes the callback itself.
                mCallback.onAudioRouteChange(mAudioType);
            } else {
                setAudio(AudioInfo.AUDIO_SPEAKER);
            }
        }
        return true;
    }

    boolean stop() {
        if (mIsStart) {
            JCLog.info(TAG, "stop");
            mIsStart = false;

            // Posted before teardown; the route goes back to the receiver 5 s later unless start()
            // runs first and cancels it.
            startSpeakerOffTask();
            releaseTalkingMode();
            // Runs onHeadsetDisconnected for each tracked device, which can reroute through
            // setAudio before the proxy is closed.
            stopBluetoothHeadset();
            stopHeadsetPluginReceiver();

            // Clears any address/name entries left after the headset teardown, so the next start()
            // begins with no Bluetooth route.
            mBluetoothAddressList.clear();
            mBluetoothNameList.clear();
        }
        return true;
    }

    /**
     * Turning speaker off acts only when the speaker is the current route. getDefaultAudio(false)
     * skips the speaker option, so the fallback is BLUETOOTH, HEADSET or RECEIVER; e.g. with no
     * headset connected and a wired headset plugged in, HEADSET is chosen.
     */
    void setSpeakerphoneOn(boolean on) {
        if (on) {
            setAudio(AudioInfo.AUDIO_SPEAKER);
        } else if (mAudioType == AudioInfo.AUDIO_SPEAKER) {
            int type = getDefaultAudio(false);
            // get(0) is reached only for BLUETOOTH, which getDefaultAudio returns only when the
            // list is non-empty; the earliest-connected headset still listed is used.
            String deviceAddress = type == AudioInfo.AUDIO_BLUETOOTH ? mBluetoothAddressList.get(0) : null;
            String deviceName = type == AudioInfo.AUDIO_BLUETOOTH ? mBluetoothNameList.get(0) : null;
            setAudio(type, deviceAddress, deviceName);
        }
    }

    /**
     * Any exception from AudioManager is logged and reported as speaker off.
     */
    boolean isSpeakerphoneOn() {
        boolean speakerOn = false;
        try {
            speakerOn = mAudioManager.isSpeakerphoneOn();
        } catch (Exception e) {
            JCLog.info(TAG, "isSpeakerphoneOn fail, " + e.getMessage());
        }
        return speakerOn;
    }

    boolean isHeadsetPlugin() {
        return isHeadsetPlugin;
    }

    boolean isReceiverOn() {
        return mAudioType == AudioInfo.AUDIO_RECEIVER;
    }

    int getAudioType() {
        return mAudioType;
    }

    /**
     * Takes the first name in the list and does not read mConnectedHeadset; null unless the route
     * is Bluetooth and a headset is listed.
     */
    String getAudioDeviceName() {
        String audioDeviceName = null;
        if ((mAudioType == AudioInfo.AUDIO_BLUETOOTH) && !mBluetoothNameList.isEmpty()) {
            audioDeviceName = mBluetoothNameList.get(0);
        }
        return audioDeviceName;
    }

    /**
     * 获取当前所有可用的音频通路：免提，有线耳机（未插入时为听筒），以及所有已连接的蓝牙耳机。
     */
    List<AudioInfo> getOptionalAudioTypes() {
        // Order is speaker, then wired headset or earpiece, then one entry per headset; e.g. two
        // headsets and no wired plug give four entries. The constructor takes the name before the
        // address.
        List<AudioInfo> optionalAudios = new ArrayList<>();
        optionalAudios.add(new AudioInfo(AudioInfo.AUDIO_SPEAKER, null, null));
        if (isHeadsetPlugin()) {
            optionalAudios.add(new AudioInfo(AudioInfo.AUDIO_HEADSET, null, null));
        } else {
            optionalAudios.add(new AudioInfo(AudioInfo.AUDIO_RECEIVER, null, null));
        }
        // 已连接的蓝牙耳机
        if (bluetoothDeviceAvailable()) {
            // Relies on both lists sharing indices, which onHeadsetConnected and
            // onHeadsetDisconnected keep by adding and removing in pairs.
            for (int i = 0; i< mBluetoothAddressList.size(); i++) {
                optionalAudios.add(new AudioInfo(AudioInfo.AUDIO_BLUETOOTH, mBluetoothNameList.get(i), mBluetoothAddressList.get(i)));
            }
        }
        return optionalAudios;
    }

    /**
     * 判断对应音频通路是否可用。
     */
    boolean isAudioTypeAvailable(int audioType, String audioAddress) {
        // Receiver counts as available even while a wired headset is plugged in; a Bluetooth
        // address must be non-empty and match a listed address exactly.
        switch (audioType) {
            case AudioInfo.AUDIO_RECEIVER: // 听筒
            case AudioInfo.AUDIO_SPEAKER: // 免提
                return true;
            case AudioInfo.AUDIO_BLUETOOTH: // 蓝牙耳机
                if (!TextUtils.isEmpty(audioAddress)) {
                    for (String address: mBluetoothAddressList) {
                        if (TextUtils.equals(audioAddress, address)) {
                            return true;
                        }
                    }
                }
                return false;
            case AudioInfo.AUDIO_HEADSET: // 耳机
                return isHeadsetPlugin();
        }
        // Any unknown type is reported as unavailable.
        return false;
    }

    /**
     * Re-applies the mode, takes audio focus and starts SCO again if the route is Bluetooth but
     * SCO is not yet connected.
     */
    public void guaranteeTalkingMode() {
        guaranteeCommunicationMode();
        requestAudioFocus();
        startScoIfNeed();
    }

    private void startScoIfNeed() {
        if (mAudioType == AudioInfo.AUDIO_BLUETOOTH && bluetoothDeviceAvailable() && !isOnHeadsetSco()) {
            // Prefers the current SCO target and falls back to the first listed headset.
            String address = getCurrentDeviceAddress();
            if (TextUtils.isEmpty(address)) {
                address = mBluetoothAddressList.get(0);
            }
            // unlink() clears the target and cancels any countdown; without it link() would return
            // early for the same address and no new SCO attempt would start.
            unlink();
            link(address);
        }
    }

    private void releaseTalkingMode() {
        guaranteeNormalMode();
        abandonAudioFocus();
    }

    /**
     * Failures from getMode/setMode are swallowed without logging.
     */
    public void guaranteeCommunicationMode() {
        try {
            if (mAndroidAudioMode != mAudioManager.getMode()) {
                mAudioManager.setMode(mAndroidAudioMode);
            }
        } catch (Exception ignored) {
            
        }
    }

    void guaranteeNormalMode() {
        try {
            int mode = mAudioManager.getMode();
            if (mode != AudioManager.MODE_NORMAL) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            JCLog.info(TAG, ", " + e.getMessage());
        }
    }

    private void requestAudioFocus() {
        // Focus is requested on the voice-call stream with AUDIOFOCUS_GAIN; the listener
        // re-applies the mode whenever focus comes back.
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    private void startHeadsetPluginReceiver() {
        // The initial plug state is read only while no receiver is registered, so a second call
        // does nothing.
        if (mHeadSetPluginReceiver == null) {
            // 查询是否已经插有耳机
            isHeadsetPlugin = mAudioManager.isWiredHeadsetOn();

            // 辨别之前默认的音频输出通道，如果使用有线耳机，则切换到有线耳机输出。蓝牙耳机连接时会通过广播方式切回默认的通路
            if (isHeadsetPlugin && getDefaultAudio(true) != AudioInfo.AUDIO_BLUETOOTH) {
                // Bluetooth keeps priority over a wired headset here, matching getDefaultAudio.
                setAudio(AudioInfo.AUDIO_HEADSET);
            }

            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            mHeadSetPluginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing "state" extra reads as 0, which counts as unplugged.
                    int state = intent.getIntExtra("state", 0);
                    headsetPluginChanged(state == 1);
                }
            };
            // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the last plug
            // state at once; headsetPluginChanged ignores it when it matches the value just read.
            mContext.registerReceiver(mHeadSetPluginReceiver, filter);
        }
    }

    private void stopHeadsetPluginReceiver() {
        if (mHeadSetPluginReceiver != null) {
            mContext.unregisterReceiver(mHeadSetPluginReceiver);
            mHeadSetPluginReceiver = null;

            // Reset so that isHeadsetPlugin() and getDefaultAudio no longer report a wired headset
            // after stop().
            isHeadsetPlugin = false;
        }
    }

    /**
     * Unplugging while another route is active only updates the flag and leaves the route
     * unchanged.
     */
    private void headsetPluginChanged(boolean plugin) {
        JCLog.info(TAG, "headsetPluginChanged, isHeadsetPlugin = " + isHeadsetPlugin + ", plugin = " + plugin);

        // 出现重复回调先忽略
        if (isHeadsetPlugin == plugin) {
            return;
        }

        isHeadsetPlugin = plugin;
        // Plugging in forces the wired headset even over a Bluetooth route.
        if (plugin) {
            // 插入耳机，强制切到有线耳机
            setAudio(AudioInfo.AUDIO_HEADSET);
        } else if (mAudioType == AudioInfo.AUDIO_HEADSET) {
            // 拔出耳机，需要恢复到默认通道
            int type = getDefaultAudio(true);
            String deviceAddress = type == AudioInfo.AUDIO_BLUETOOTH ? mBluetoothAddressList.get(0) : null;
            String deviceName = type == AudioInfo.AUDIO_BLUETOOTH ? mBluetoothNameList.get(0) : null;
            setAudio(type, deviceAddress, deviceName);
        }
    }

    /**
     * The one place that changes the route: it decides whether a switch is needed, undoes the old
     * route, sets up the new one and notifies the callback. With Bluetooth, the address picks
     * which headset to link.
     */
    public void setAudio(int audioType, String deviceAddress, String deviceName) {
        if (!mIsStart) {
            JCLog.error(TAG, "audio not start");
        }

        JCLog.info(TAG, "old audio: " + mAudioType + ", new audio: " + audioType
                + ", name: " + deviceName + ", new address: " + deviceAddress
                + ", old address: " + getCurrentDeviceAddress());

        // 判断是否真的需要切换
        boolean needSwitch = mAudioType != audioType
                ? (audioType != AudioInfo.AUDIO_BLUETOOTH || !TextUtils.isEmpty(deviceAddress))
                : (audioType == AudioInfo.AUDIO_BLUETOOTH && !TextUtils.isEmpty(deviceAddress) && !TextUtils.equals(deviceAddress, getCurrentDeviceAddress()));
        // Examples: on SPEAKER, a request for BLUETOOTH with a null address is dropped. On
        // BLUETOOTH with headset A linked, a request for B switches. A repeat request for the same
        // non-Bluetooth type is dropped.
        if (!needSwitch) {
            return;
        }

        // 设置初始audioType
        int oldAudioType = mAudioType;
        // The old value is kept in oldAudioType so the teardown below acts on the route being
        // left.
        mAudioType = audioType;
        switch (oldAudioType) {
            case AudioInfo.AUDIO_SPEAKER:
                onSetSpeaker(false);
                break;
            case AudioInfo.AUDIO_RECEIVER:
                break;
            case AudioInfo.AUDIO_HEADSET:
                break;
            case AudioInfo.AUDIO_BLUETOOTH:
                // Skipped when no headset is listed; the disconnect paths have already called
                // unlink() for the removed device.
                if (bluetoothDeviceAvailable()) {
                    unlink();
                }
                break;
            default:
                JCLog.info(TAG, "setAudio, unknown audio type, oldType = " + oldAudioType);
                break;
        }

        switch (mAudioType) {
            case AudioInfo.AUDIO_SPEAKER:
                onSetSpeaker(true);
                break;
            case AudioInfo.AUDIO_RECEIVER:
                break;
            case AudioInfo.AUDIO_HEADSET:
                break;
            // For a Bluetooth-to-Bluetooth switch, the teardown above has already unlinked the old
            // headset, so link() starts a fresh countdown for the new address.
            case AudioInfo.AUDIO_BLUETOOTH:
                // mAudioType stays BLUETOOTH even when no headset is listed or link() fails.
                if (bluetoothDeviceAvailable()) {
                    onSetSpeaker(false);
                    link(deviceAddress);
                }
                break;
            default:
                JCLog.info(TAG, "setAudio, unknown audio type, audioType = " + mAudioType);
        }

        // Called for every request that passes the needSwitch check, whether or not the Bluetooth
        // link succeeded.
        mCallback.onAudioRouteChange(mAudioType);
    }

    /**
     * With AUDIO_BLUETOOTH this passes a null address, so it never switches to Bluetooth from
     * another type.
     */
    void setAudio(int audioType) {
        setAudio(audioType, null, null);
    }

    private void onSetSpeaker(boolean speakerOn) {
        JCLog.info(TAG, "onSetSpeaker: " + speakerOn);
        // Skips the setter when the speakerphone state already matches.
        if (mAudioManager.isSpeakerphoneOn() != speakerOn) {
            mAudioManager.setSpeakerphoneOn(speakerOn);
        }
    }

    /**
     * Priority is Bluetooth, then wired headset, then speaker (only when play is true and the
     * speaker is already on), then earpiece. Example: nothing connected with the speaker on gives
     * SPEAKER for play=true but RECEIVER for play=false.
     */
    private int getDefaultAudio(boolean play) {
        // 优先使用蓝牙设备
        if (bluetoothDeviceAvailable()) {
            return AudioInfo.AUDIO_BLUETOOTH;
        }

        // 其次使用有线耳机
        if (isHeadsetPlugin()) {
            return AudioInfo.AUDIO_HEADSET;
        }

        // 再次使用免提
        if (play && isSpeakerphoneOn()) {
            return AudioInfo.AUDIO_SPEAKER;
        }

        return AudioInfo.AUDIO_RECEIVER;
    }

    private boolean bluetoothDeviceAvailable() {
        // Based on the address list, not on mBluetoothDevices.
        return !mBluetoothAddressList.isEmpty();
    }

    /**
     * Non-null only while the delayed receiver switch is pending.
     */
    private Runnable mTurnOffSpeakerRunnable;

    private void startSpeakerOffTask() {
        // At most one switch is pending; a second stop() while it waits does not post another.
        if (mTurnOffSpeakerRunnable == null) {
            mTurnOffSpeakerRunnable = new Runnable() {
                @Override
                public void run() {
                    // 停止后5s切回听筒，关闭免提
                    setAudio(AudioInfo.AUDIO_RECEIVER);
                    // Cleared after running so a later stop() can schedule it again.
                    mTurnOffSpeakerRunnable = null;
                }
            };
            mHandler.postDelayed(mTurnOffSpeakerRunnable, 5 * 1000);
        }
    }

    private void stopSpeakerOffTaskIfNeed() {
        if (mTurnOffSpeakerRunnable != null) {
            mHandler.removeCallbacks(mTurnOffSpeakerRunnable);
            mTurnOffSpeakerRunnable = null;
        }
    }

    /**
     * Runs on every start(), building a new profile listener and countdown timer each time and
     * then asking for the proxy.
     */
    private void startBluetoothHeadset() {
        JCLog.info(TAG, "startBluetoothHeadset");

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mHeadsetProfileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                JCLog.info(TAG, "HeadsetProfileListener, onServiceDisconnected");

                // 移除所有设备
                removeAllHeadsets();

                // Stop receiving state changes
                unregisterHeadsetBroadcastReceiver();
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                JCLog.info(TAG, "HeadsetProfileListener, onServiceConnected");
                // A proxy that arrives after stop(), or for a listener replaced by a later
                // start(), is closed at once and not kept.
                if (!mIsStart || mHeadsetProfileListener != this) {
                    // 已停止或监听已被替换，关闭该代理
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                    return;
                }
                // Only logged; the new proxy replaces the old one below.
                if (mBluetoothHeadset != null && mBluetoothHeadset != proxy) {
                    JCLog.info(TAG, "BluetoothHeadset changed");
                }

                // 保存BluetoothHeadset代理
                mBluetoothHeadset = (BluetoothHeadset) proxy;

                // Get all connected headsets
                for (BluetoothDevice device : mBluetoothHeadset.getConnectedDevices()) {
                    // Adds only devices not already tracked, since the broadcast and the poll add
                    // to the same list.
                    if (!mBluetoothDevices.contains(device)) {
                        mBluetoothDevices.add(device);
                        onHeadsetConnected(device.getAddress(), device.getName());
                    }
                }

                // 开始监听蓝牙耳机的连接及音频状态变化
                registerHeadsetBroadcastReceiver();
            }
        };

        // 创建定时器，倒计时期间周期性尝试连接SCO，Android P 上间隔更长
        int duration = AndroidSdkUtils.hasP() ? 10000 : 4000;
        // Total time is ten periods with one tick per period: hasP() picks 10000 ms (100 s total),
        // otherwise 4000 ms (40 s). CountDownTimer delivers its first tick right after start(), so
        // startSco runs at once.
        mCountDown = new CountDownTimer((long) duration*10, (long) duration) {
            @Override
            public void onTick(long millisUntilFinished) {
                startSco();
            }

            @Override
            public void onFinish() {
                JCLog.info(TAG, "onFinish fail to start sco");
                // Clears the flag so a later link() can start a new countdown; mConnectedHeadset
                // stays set.
                mIsCountDownOn = false;
            }
        };

        // If the adapter is missing, off-call SCO is unavailable or the request fails, no
        // Bluetooth headset is ever tracked.
        registerBluetoothHeadset();
    }

    private void stopBluetoothHeadset() {
        JCLog.info(TAG, "stopBluetoothHeadset");

        // Runs first because unlink() and stopSco() use the proxy, which
        // unregisterBluetoothHeadset closes and nulls.
        removeAllHeadsets();
        unregisterHeadsetBroadcastReceiver();
        unregisterBluetoothHeadset();
    }

    /**
     * Returns true at once when the target already has this address, even if its countdown has
     * ended. It refuses while a countdown runs, and the address must belong to a device in
     * mBluetoothDevices.
     */
    private boolean link(String deviceAddress) {
        if (mConnectedHeadset != null) {
            if (mConnectedHeadset.getAddress().equals(deviceAddress)) {
                JCLog.info(TAG, "link(" + deviceAddress + ") succeed, same with the current connected headset.");
                return true;
            }

            // 断开当前连接的设备
            unlink();
        }

        // A countdown already in progress blocks a new link; the caller gets false and
        // mConnectedHeadset stays null.
        if (!mIsCountDownOn) {
            BluetoothDevice targetDevice = null;
            // Looks the address up in mBluetoothDevices, which is filled together with the address
            // list on every connect path.
            for (BluetoothDevice device : mBluetoothDevices) {
                if (TextUtils.equals(device.getAddress(), deviceAddress)) {
                    targetDevice = device;
                    break;
                }
            }
            if (targetDevice != null) {
                // Becomes the target before SCO is connected; startSco reads it on each tick.
                mConnectedHeadset = targetDevice;

                // 开始倒计时，周期性尝试连接SCO
                mIsCountDownOn = true;
                mCountDown.start();

                JCLog.info(TAG, "Link(" + deviceAddress + ") ok, start to count down.");
                return true;
            }
        }

        JCLog.info(TAG, "Link(" + deviceAddress + ") failed, mIsCountDownOn is " + mIsCountDownOn);
        return false;
    }

    /**
     * Cancels any countdown, stops SCO only if the headset has reported audio connected, and
     * clears the target; returns whether there was one.
     */
    private boolean unlink() {
        if (mConnectedHeadset != null) {
            stopConnectToSco();

            if (mIsOnHeadsetSco) {
                stopSco();
            }

            mConnectedHeadset = null;

            return true;
        }
        return false;
    }

    private String getCurrentDeviceAddress() {
        return mConnectedHeadset != null ? mConnectedHeadset.getAddress() : null;
    }

    /**
     * Uses the device list rather than the address list; both gain and lose entries together.
     */
    boolean isHeadsetConnected() {
        return !mBluetoothDevices.isEmpty();
    }

    private boolean isOnHeadsetSco() {
        return mIsOnHeadsetSco;
    }

    /**
     * getProfileProxy only accepts the request, and the proxy arrives later in onServiceConnected;
     * a SecurityException counts as failure.
     */
    private boolean registerBluetoothHeadset() {
        JCLog.info(TAG, "registerBluetoothHeadset");

        boolean ret = false;
        if (mBluetoothAdapter != null) {
            if (mAudioManager.isBluetoothScoAvailableOffCall()) {
                try {
                    // 申请监听BluetoothHeadset的实例
                    ret = mBluetoothAdapter.getProfileProxy(mContext, mHeadsetProfileListener, BluetoothProfile.HEADSET);
                } catch (SecurityException e) {
                    ret = false;
                }
            } else {
                JCLog.info(TAG, "bluetooth SCO cannot be used for audio when not in call");
            }
        } else {
            JCLog.info(TAG, "BluetoothAdapter is null");
        }
        return ret;
    }

    private void unregisterBluetoothHeadset() {
        if (mBluetoothHeadset != null) {
            // 断开和蓝牙耳机的SCO连接
            stopSco();
            // 关闭BluetoothHeadset的实例
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
    }

    /**
     * Each onHeadsetDisconnected call can reroute; after the last address is gone getDefaultAudio
     * leaves Bluetooth, and unlink() then drops any remaining SCO target.
     */
    private void removeAllHeadsets() {
        for (BluetoothDevice device : mBluetoothDevices) {
            onHeadsetDisconnected(device.getAddress());
        }
        mBluetoothDevices.clear();

        unlink();
    }

    private void stopConnectToSco() {
        // The flag is cleared before cancel(), so link() can start a new countdown right away.
        if (mIsCountDownOn) {
            mIsCountDownOn = false;
            mCountDown.cancel();
        }
    }

    /**
     * Called on each countdown tick; it needs both the proxy and a target, otherwise it only logs.
     */
    private void startSco() {
        // 尝试去连接SCO
        if (mBluetoothHeadset == null || mConnectedHeadset == null) {
            JCLog.info(TAG, "startSco fail, profile valid:" + (mBluetoothHeadset != null)
                    + ", device valid:" + (mConnectedHeadset != null));
            return;
        }

        // If SCO is already on, it is stopped first so the start below begins a new connection.
        if (mAudioManager.isBluetoothScoOn()) {
            JCLog.info(TAG, "startSco, SCO is on");
            stopSco();
        }

        mAudioManager.setBluetoothScoOn(true);
        
        // On the releases where hasLollipop() is true and hasLollipopMr1() is false, a
        // NullPointerException from startBluetoothSco is caught and logged.
        if (AndroidSdkUtils.hasLollipop() && !AndroidSdkUtils.hasLollipopMr1()) {
            try {
                mAudioManager.startBluetoothSco();
            } catch (NullPointerException e) {
                JCLog.info(TAG, "throw NPE on Lollipop when startBluetoothSco");
            }
        } else {
            mAudioManager.startBluetoothSco();
        }

        if (AndroidSdkUtils.hasJellyBeanMr2()) {
            // 通过反射调用虚拟语音通话建立SCO
            Method method = null;
            try {
                // The method is looked up by name on the proxy's class; any failure, including a
                // missing method, is only logged.
                method = mBluetoothHeadset.getClass().getDeclaredMethod("startScoUsingVirtualVoiceCall", new Class[]{BluetoothDevice.class});
                method.invoke(mBluetoothHeadset, mConnectedHeadset);
            } catch (Exception e) {
                JCLog.info(TAG, "startScoUsingVirtualVoiceCall failed, " + e.getMessage());
            }
        }
    }

    private void stopSco() {
        // When SCO is off the method returns here, so the virtual call is not ended either.
        if (!mAudioManager.isBluetoothScoOn()) {
            JCLog.info(TAG, "stopSco failed, SCO is off");
            return;
        }

        // 尝试去断开SCO连接
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);

        if (AndroidSdkUtils.hasJellyBeanMr2() && mBluetoothHeadset != null && mConnectedHeadset != null) {
            // 通过反射结束虚拟语音通话
            Method method;
            try {
                method = mBluetoothHeadset.getClass().getDeclaredMethod("stopScoUsingVirtualVoiceCall", new Class[]{BluetoothDevice.class});
                method.invoke(mBluetoothHeadset, mConnectedHeadset);
            } catch (Exception e) {
                JCLog.info(TAG, "stopScoUsingVirtualVoiceCall failed, " + e.getMessage());

                // Tried only when the reflective stop throws; its result is just logged.
                if (!mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset)) {
                    JCLog.info(TAG, "stopVoiceRecognition failed");
                }
            }
            // Returns early so the diagnostic log below only appears when the proxy or target is
            // missing.
            return;
        }
        JCLog.info(TAG, "stopSco, profile valid:" + (mBluetoothHeadset != null)
                + ", device valid:" + (mConnectedHeadset != null));
    }

    private void registerHeadsetBroadcastReceiver() {
        // Registers at most once; a non-null field means the receiver is active.
        if (mHeadsetBroadcastReceiver != null) {
            return;
        }

        mHeadsetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    // A missing state extra counts as disconnected.
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        JCLog.info(TAG, "BluetoothHeadset.STATE_CONNECTED");

                        if (!mBluetoothDevices.contains(device)) {
                            mBluetoothDevices.add(device);
                            onHeadsetConnected(device.getAddress(), device.getName());
                        }
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        JCLog.info(TAG, "BluetoothHeadset.STATE_DISCONNECTED");

                        // The SCO target is dropped before the device leaves the lists, so the
                        // reroute in onHeadsetDisconnected does not keep the old target.
                        if (device.equals(mConnectedHeadset)) {
                            unlink();
                        }

                        if (mBluetoothDevices.contains(device)) {
                            mBluetoothDevices.remove(device);
                            onHeadsetDisconnected(device.getAddress());
                        }
                    }
                } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);

                    if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        JCLog.info(TAG, "BluetoothHeadset.STATE_AUDIO_CONNECTED");

                        // SCO is up, so the countdown's retries are cancelled; the flag and hook
                        // fire only on the first such event.
                        stopConnectToSco();

                        if (!mIsOnHeadsetSco) {
                            mIsOnHeadsetSco = true;
                            onScoAudioConnected();
                        }
                    } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        JCLog.info(TAG, "BluetoothHeadset.STATE_AUDIO_DISCONNECTED");

                        if (mIsOnHeadsetSco) {
                            mIsOnHeadsetSco = false;
                            onScoAudioDisconnected();
                        }
                    }
                }
            }
        };

        // 注册广播
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        headsetFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        mContext.registerReceiver(mHeadsetBroadcastReceiver, headsetFilter);

        // 同时采用轮询的方式检测已连接的蓝牙耳机
        enableBluetoothCheck(true);
    }

    private void unregisterHeadsetBroadcastReceiver() {
        if (mHeadsetBroadcastReceiver != null) {
            mContext.unregisterReceiver(mHeadsetBroadcastReceiver);
            mHeadsetBroadcastReceiver = null;
            // SCO state is no longer tracked once the broadcasts stop, so it is reset to off.
            mIsOnHeadsetSco = false;

            enableBluetoothCheck(false);
        }
    }

    private void enableBluetoothCheck(boolean enabled) {
        // Removing first keeps repeated enables from scheduling the poll twice.
        mHandler.removeCallbacks(mCheckBluetoothRunnable);
        if (enabled) {
            mHandler.postDelayed(mCheckBluetoothRunnable, 3000);
        }
    }

    private void onScoAudioDisconnected() {
        JCLog.info(TAG, "onScoAudioDisconnected");
    }

    private void onScoAudioConnected() {
        JCLog.info(TAG, "onScoAudioConnected");
    }

    /**
     * Removes the first matching entry from both lists at one index. Example: lists [A, B], route
     * Bluetooth, A disconnects; the lists become [B], the default is BLUETOOTH and
     * setAudio(BLUETOOTH, B) runs; B differs from the now-null current address, so it unlinks and
     * links B.
     */
    private void onHeadsetDisconnected(String address) {
        JCLog.info(TAG, "onHeadsetDisconnected:" + address);
        int index = mBluetoothAddressList.indexOf(address);
        if (index == -1) {
            return;
        }
        // 非连接状态
        mBluetoothAddressList.remove(index);
        mBluetoothNameList.remove(index);
        // 如果在蓝牙上，是需要切换成听筒或者扬声器
        if (mAudioType == AudioInfo.AUDIO_BLUETOOTH) {
            int type = getDefaultAudio(true);
            String deviceAddress = type == AudioInfo.AUDIO_BLUETOOTH ? mBluetoothAddressList.get(0) : null;
            String deviceName = type == AudioInfo.AUDIO_BLUETOOTH ? mBluetoothNameList.get(0) : null;
            setAudio(type, deviceAddress, deviceName);
        }
    }

    /**
     * Always requests that headset, so a new connection takes the route from the speaker, earpiece
     * or wired headset, and from another Bluetooth headset because its address differs; callers
     * check mBluetoothDevices first so an address is not appended twice.
     */
    private void onHeadsetConnected(String address, String name) {
        mBluetoothAddressList.add(address);
        mBluetoothNameList.add(name);
        // 如果不在蓝牙上，默认使用蓝牙
        JCLog.info(TAG, "onHeadsetConnected:" + name + ", " + address);
        setAudio(AudioInfo.AUDIO_BLUETOOTH, address, name);
    }

    /**
     * Describes one selectable route; the constants 0 to 3 are the values used for mAudioType and
     * passed to ICallback.
     */
    static class AudioInfo {
        //听筒
        public final static int AUDIO_RECEIVER = 0;
        //扬声器
        public final static int AUDIO_SPEAKER = 1;
        //有线耳机
        public final static int AUDIO_HEADSET = 2;
        //蓝牙耳机
        public final static int AUDIO_BLUETOOTH = 3;

        private int audioType;
        private String audioName;
        private String audioAddress;

        public AudioInfo(int audioType, String audioName, String audioAddress) {
            this.audioType = audioType;
            this.audioName = audioName;
            this.audioAddress = audioAddress;
        }

        public int getAudioType() {
            return audioType;
        }

        public String getAudioName() {
            return audioName;
        }

        public String getAudioAddress() {
            return audioAddress;
        }

        @Override
        public String toString() {
            return "AudioInfo{" +
                    "audioType=" + audioType +
                    ", audioName='" + audioName + '\'' +
                    ", audioAddress='" + audioAddress + '\'' +
                    '}';
        }
    }

    interface ICallback {
        /**
         * Called from setAudio after each switch and from start() when the default route is kept.
         */
        void onAudioRouteChange(int audioType);
    }

    /**
     * 音频焦点变化监听，重新获得焦点时恢复通话模式
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every kind of focus gain re-applies the communication mode; focus losses are
            // ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                    || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
                    ) {
                guaranteeCommunicationMode();
            }
        }
    };

}
