/*
 * Keeps one process-wide link to the media SDK. Class loading builds the SDK object and then the
 * single manager, whose constructor initializes the SDK, registers itself as the event receiver
 * and logs in. A successful login stores the returned self id and joins a conference named by the
 * shared static id. Conference results and member changes are then relayed to at most one
 * registered CallBack. Other SDK events are logged, shown as toasts or ignored, and the static SDK
 * object and id fields are shared by every caller.
 */
package com.dorrinex.android.kidswatch.ui.control;

import android.content.Context;
import android.util.Log;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.utils.SpUtil;
import com.dorrinex.android.kidswatch.utils.StringUtil;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.garreza.mediasdk.VComMediaSDK;
import com.garreza.mediasdk.VComSDKEvent;

public class VComManager implements com.garreza.mediasdk.VComSDKEvent {

    /**
     * Must stay declared before INSTANCE, because static fields initialize in text order and the
     * constructor run for INSTANCE uses sdkUnit, which would still be null if the two lines
     * swapped.
     */
    private static VComMediaSDK sdkUnit = new VComMediaSDK();
    /**
     * Created eagerly at class load, so the SDK login starts the first time any static member of
     * this class is touched, not only when getInstance is called.
     */
    private static VComManager INSTANCE = new VComManager();
    private boolean isLogin = false;
    public static String mUser = "";

    public static String mUserSelfId = "";
    /**
     * Fixed once per process as the millisecond clock in decimal text, so a clock reading of 1234
     * gives the conference id "1234"; the join in OnLoginSystem uses it.
     */
    public static String mConferenceId = System.currentTimeMillis() + "";

    private Context mContext;


    public static boolean mIsNativeSend = false;

    public static VComManager getInstance() {
        return INSTANCE;
    }

    public static com.garreza.mediasdk.VComMediaSDK getSdkUnit() {
        return sdkUnit;
    }


    public VComManager() {
        sdkUnit.VCOM_Initialize(0, "", WatchApplication.getAppContext());
        // Registered before the login call so the SDK has a receiver for the login result that
        // arrives in OnLoginSystem.
        sdkUnit.SetSDKEvent(this);
        sdkUnit.VCOM_SetUserConfig("lpUserName", "lpUserCode", "", "", "");
        sdkUnit.VCOM_Login("203.0.113.10:8030", 0, "");
    }

    public void OnLoginSystem(String code, int iErrorCode, int iReconnectInterval) {
        // Only error code 0 counts as success; any other code leaves isLogin and mUserSelfId
        // untouched and joins nothing.
        if (iErrorCode == 0) {
            isLogin = true;
            // The code returned for this login becomes this client's own id.
            mUserSelfId = code;
            // 登录成功，加入通话
            sdkUnit.VCOM_JoinConference(mConferenceId, "", "");
        }
    }

    public void OnDisconnect(int iErrorCode) {
        Log.d("VComManager", "OnDisconnect--iErrorCode:" + iErrorCode);
        ToastUtil.show("网络异常 通话结束");


    }

    public void OnServerKickout(int iErrorCode) {
        Log.d("VComManager", "OnDisconnect--iErrorCode:" + iErrorCode);
        ToastUtil.show("账号在异地登录");
    }

    public void OnConferenceResult(int iResult, String lpCreater, int iErrorCode) {

        // Events are dropped when no CallBack is registered, for example after removeCallBack;
        // nothing queues them for a later listener.
        if (mCallBack != null) {
            mCallBack.OnConferenceResult(iResult, lpCreater, iErrorCode);
        }

    }

    public void OnConferenceUser(String userCode, int iStatus, final String lpCMUUserCode) {

        if (mCallBack != null) {
            mCallBack.OnConferenceUser(userCode, iStatus, lpCMUUserCode);
        }

    }

    public void OnRecordResult(final String lpUserCode, int iRecordId, int iErrorCode, final String lpFileName, int iFileLength, int iDuration, final String lpMD5, final String lpBusinessParam) {


        Log.i("VComManager", "OnRecordResult--iRecordId:" + iRecordId + "--iErrorCode:" + iErrorCode + "--lpFileName" + lpFileName);
        Log.i("VComManager", "OnRecordResult--iFileLength:" + iFileLength + "--iDuration:" + iDuration + "--lpMD5" + lpMD5 + "--lpBusinessParam" + lpBusinessParam);
    }


    public void OnSnapShotResult(final String lpUserCode, int iChannelIndex, int iErrorCode, final String lpFileName, final String lpBusinessParam, final String lpExtParam) {
        Log.i("VComManager", "OnSnapShotResult--lpUserCode:" + lpUserCode + "--iChannelIndex:" + iChannelIndex + "--iErrorCode" + iErrorCode + "--lpBusinessParam" + lpBusinessParam + "--lpExtParam" + lpExtParam);
    }

    public void OnReceiveMessage(String lpCreater, int iMsgType, String lpMessage) {
        Log.e("VComManager", "OnReceiveMessage--lpUserCode:" + lpCreater + "--iMsgType:" + iMsgType + "--lpMessage" + lpMessage);

    }

    public void OnSendMessage(int iMsgType, int iSendId) {
    }

    public void OnVideoCallEvent(int iEvent, int iUserId, String lpCaller) {

    }

    public void OnQueueEvent(int iEventType, int iUserId, String lpQueueData) {


    }

    public void OnMediaFileControlEvent(int iEventType, int iResourceId, int iErrorCode, String lpFileName) {
    }

    public void OnMediaResourceResult(String lpUserCode, int iResourceId, int iErrorCode, String lpBusinessParam, String lpFileName, String lpExtParam) {

    }

    public void OnAIAbilityEvent(int iErrorCode, int iChannelIndex, String lpResult) {

    }

    public void OnSDKCommEvent(int iType, int iErrorCode, int iParam, String lpData) {
    }



    public void OnNetworkReportsEvent(String lpUserCode, int iNetworkStatus, int iIntervalms, int iLoss, int iDelay, int reserve0, String reserve1) {
        Log.e("VComManager", "OnNetworkReportsEvent--lpUserCode:" + lpUserCode + "--iNetworkStatus:" + iNetworkStatus);

        // Statuses 3 and 4 trigger the poor-connection toast; any other status is only logged.
        if (iNetworkStatus == 3 || iNetworkStatus == 4) {
            ToastUtil.show("当前通话连接质量不佳");
        }

    }

    public void OnSendFileStatus(int iFileId, int iConferControl, int iFileSize, String lpFileName, int iIsSendOrReceive, int iProgress, String lpBusinessParam) {
    }

    /**
     * 开启登录SDK
     *
     */
    private void startLoginSDK() {
        String appid = SpUtil.getInstance().getKeyString("appid");
        String server_addr = SpUtil.getInstance().getKeyString("server_addr");
        String server_port = SpUtil.getInstance().getKeyString("server_port");

        // Each setting falls back to its string resource when it is stored as empty text; equals
        // is called on the stored value, so getKeyString must return non-null text.
        if (appid.equals("")) {
            appid = WatchApplication.getAppContext().getString(R.string.default_appid);
        }

        if (server_addr.equals("")) {
            server_addr = WatchApplication.getAppContext().getString(R.string.default_server_addr);
        }

        if (server_port.equals("")) {
            server_port = WatchApplication.getAppContext().getString(R.string.default_server_port);
        }


        // 设置用户信息
        getSdkUnit().VCOM_SetUserConfig(mUser, mUser, "", "", "");
        // 登陆SDK
        int iRet = getSdkUnit().VCOM_Login(server_addr + ":" + server_port, 0, "");
        // Login goes to addr + ":" + port, so "host" and "9000" become "host:9000". A nonzero
        // return is shown to the user with the code appended to the failure text, while zero shows
        // nothing here.
        if (iRet != 0) {
            ToastUtil.show(WatchApplication.getAppContext().getString(R.string.login_fail) + iRet);
        }
        Log.i("VComManager", ", zhmchKKKKK, startLoginSDK, loginResult" + iRet);

    }


    /**
     * Single listener slot: setCallBack replaces any earlier listener and removeCallBack clears
     * it, so only the latest one receives conference events.
     */
    private CallBack mCallBack;

    public void setCallBack(CallBack mCallBack) {
        Log.d("VComManager", "zhmch, setCallBack");
        this.mCallBack = mCallBack;
    }

    public void removeCallBack() {
        Log.d("VComManager", "zhmch, removeCallBack");
        this.mCallBack = null;
    }

    /**
     * Receives the two conference events this manager forwards, with the SDK's arguments passed
     * through unchanged.
     */
    public interface CallBack {

        /**
         * 会议结果
         */
        public void OnConferenceResult(int iResult, String lpCreater, int iErrorCode);
        /**
         * 成员列表
         */
        public void OnConferenceUser(String userCode, int iStatus, String lpCMUUserCode);
    }


    /**
     * 总调用
     *
     * @param context
     */
    public void initialize(Context context) {
        Log.d("VComManager", "zhmch, initialize");
        // Only stores the context; the SDK was already initialized and logged in by the
        // constructor.
        mContext = context;
    }



    /**
     *  在网络可用前，预登录
     */
    public void loginAgainBeforeConnect(Context context) {

        // The uid is turned into text by appending "" before hashing. The login below goes to the
        // same fixed server string as the constructor, not to the address startLoginSDK reads from
        // settings.
        StringUtil.stringToMD5(SharedPreferenceUtil.getUid(context) + "");

        // 预登录
        getSdkUnit().VCOM_Login("203.0.113.10:8030", 0, "");

    }

}
