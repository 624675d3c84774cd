/*
 * A process-wide facade whose methods almost all fetch the VComMediaProxy singleton and forward to
 * it, usually after turning null String arguments into empty strings. Real logic appears in only a
 * few places. Login optionally applies the audio mode, registers one broadcast receiver and logs
 * device and network details. Logout and leave reset the proxy session. The render and view-holder
 * methods keep mediaProxy.renderType consistent: it is 1 once a glRendererHelper view is created
 * and 2 once rendererHelper binds a holder, and after that the other kind is refused. Screen
 * capture settings fill zero arguments from screenHelper defaults.
 */
package com.garreza.mediasdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class VComMediaSDK
{
    /**
     * Lazily built single instance. The object carries no state of its own, because every method
     * reads or writes the proxy singleton instead.
     */
    private static com.garreza.mediasdk.VComMediaSDK mVcomMediaSDK = null;

    /**
     * Synchronized so two threads calling for the first time cannot each create an instance; later
     * calls return the stored one.
     */
    public static synchronized com.garreza.mediasdk.VComMediaSDK GetInstance(){
        if (mVcomMediaSDK == null){
            mVcomMediaSDK = new com.garreza.mediasdk.VComMediaSDK();
        }
        return mVcomMediaSDK;
    }

    /**
     *  @brief SDK事件通知（推荐使用）(注册后需要取消注册RemoveSDKEvent);
     *   @param  sdkEvent: SDK事件的回调
     *   @return 无。
     */
    public void SetSDKEvent(com.garreza.mediasdk.VComSDKEvent sdkEvent){
        // SetSDKEvent and VCOM_SetSDKEvent have identical bodies, so either name registers the
        // listener with the proxy. Each registration is undone by either remove method.
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        mediaProxy.addEventListener(sdkEvent);
    }
    /**
     * @brief SDK事件通知(注册后需要取消注册VCOM_RemoveSDKEvent);
     *
     *  @param  sdkEvent: SDK事件的回调
     *
     *  @return 无。
     */
    public void VCOM_SetSDKEvent(com.garreza.mediasdk.VComSDKEvent sdkEvent){
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        mediaProxy.addEventListener(sdkEvent);
    }

    /**
     * @brief 移除SDK事件通知（推荐使用）。
     *
     *  @param  sdkEvent: SDK事件的回调
     *
     *  @return 无。
     */
    public void RemoveSDKEvent(com.garreza.mediasdk.VComSDKEvent sdkEvent){
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Mirrors the registration: the same listener object must be passed so the proxy can
        // remove it.
        mediaProxy.removeEventListener(sdkEvent);
    }
    /**
     * @brief 移除SDK事件通知。
     *
     *  @param  sdkEvent: SDK事件的回调
     *
     *  @return 无。
     */
    public void VCOM_RemoveSDKEvent(com.garreza.mediasdk.VComSDKEvent sdkEvent){

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        mediaProxy.removeEventListener(sdkEvent);
    }

    /**
     * @brief 设置SDK的日志级别。
     *
     *  @param  logLevel:输出的日志级别
     *  @param  flag:预留参数
     *
     *  @return 错误码。
     */
    public int VCOM_SetLogLevel(int logLevel, int flag){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Both arguments pass through unchanged, and the proxy's code is returned as is.
        ret = mediaProxy.SetLogLevel(logLevel, flag);
        return ret;
    }

    /**
     * @brief 设置SDK的日志配置。
     *
     *  @param  config:日志配置
     *
     *  @return 错误码。
     */
    public int VCOM_SetLogConfig(String config){
        int ret = 0;
        // A null config is replaced by an empty string so the proxy always receives a non-null
        // String. Most wrappers below follow this same rule for their String arguments.
        if (config == null){
            config = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        ret = mediaProxy.SetLogConfig(config);
        return ret;
    }

    /**
     * @brief 初始化SDK。
     *
     *  @param  flag:预留参数为0即可
     *  @param  context:将应用的Application设置进来即可，注意不能为空
     *
     *  @return 错误码。
     */
    public int VCOM_Initialize(int flag, String configFile, Context context){

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Unlike most wrappers, configFile and context are forwarded without null replacement.
        // VCOM_Login's device setup only runs when mediaProxy.context is non-null.
        return mediaProxy.initialize(flag,configFile,context);
    }

    /**
     * @brief 用户登录VC Server。
     *
     * 	@param userCode  用户代码，标识用户的唯一码;
     * 	@param loginType 登录类型
     * 	@param loginKey  用户登录凭证key
     *
     *  @return   0表示成功,非0表示失败。
     *
     */
    public int VCOM_Login(String userCode, int loginType, String loginKey){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // The audio, broadcast and logging steps run only when the proxy holds a context. Without
        // one, Login still forwards the credentials.
        if (mediaProxy.context != null) {
            if (mediaProxy.audioHelper != null) {
                // Re-applies the playMode that VCOM_SetPlayoutDevice stores, so an output choice
                // made earlier takes effect at login.
                mediaProxy.audioHelper.applyAudioMode();
            }
            // 注册耳机插拔、配置变化及蓝牙耳机连接状态的广播
            com.garreza.mediasdk.BroadcastHelper broadCastHelper = com.garreza.mediasdk.BroadcastHelper.getInstance();
            // The receiver field is checked first, so the receiver is created and registered on
            // the first login with a context only. Later logins skip registration instead of
            // adding it again for the same actions.
            if (broadCastHelper.receiver == null) {
                broadCastHelper.receiver = broadCastHelper.new EventReceiver();
                if (broadCastHelper.receiver == null) {
                    com.garreza.mediasdk.Logger.error("VComBroadCastHelper", "new WiredHeadsetReceiver fail!");
                }
                // One receiver object is registered three times, once per action, each with its
                // own single-action IntentFilter.
                broadCastHelper.registerReceiver(broadCastHelper.receiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
                broadCastHelper.registerReceiver(broadCastHelper.receiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
                broadCastHelper.registerReceiver(broadCastHelper.receiver, new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
            }
            // 输出系统、设备和网络信息
            String systemVersion = com.garreza.mediasdk.Logger.getSystemVersion();
            String language = com.garreza.mediasdk.Logger.getLanguage();
            com.garreza.mediasdk.Logger.info("VComMediaProxy", "SystemVersion:" + systemVersion + ", SDK_API:" + com.garreza.mediasdk.Logger.getSdkApi() + ", CPU_ABI:" + com.garreza.mediasdk.Logger.getCpuAbi() + ", Language:" + language);
            String deviceModel = com.garreza.mediasdk.Logger.getDeviceModel();
            String deviceBrand = com.garreza.mediasdk.Logger.getDeviceBrand();
            boolean isPad = com.garreza.mediasdk.Logger.isPad(mediaProxy.context);
            String deviceName = com.garreza.mediasdk.Logger.getDeviceName();
            com.garreza.mediasdk.Logger.info("VComMediaProxy", "DeviceModel:" + deviceModel + ", DeviceBrand:" + deviceBrand + ", DeviceName:" + deviceName + ", DeviceType:" + (isPad ? "Pad" : "CellPhone"));
            String networkType = com.garreza.mediasdk.Logger.getNetworkType(mediaProxy.context);
            // String.valueOf turns a null networkType into the text "null" instead of throwing.
            String networkInfo = "NetworkType:".concat(String.valueOf(networkType));
            if (networkType != "WIFI") {
                String simOperatorName = com.garreza.mediasdk.Logger.getSimOperatorName(mediaProxy.context);
                String countryIso = com.garreza.mediasdk.Logger.getSimCountryIso(mediaProxy.context);
                String networkOperator = com.garreza.mediasdk.Logger.getNetworkOperator(mediaProxy.context);
                // Replaces the shorter line with the network generation and SIM and operator
                // details, so only one network line is logged.
                networkInfo = "NetworkType:" + com.garreza.mediasdk.Logger.getNetworkGeneration(mediaProxy.context) + " " + networkType + ", SimOperatorName:" + simOperatorName + ", CountryIso:" + countryIso + ", NetworkOperator:" + networkOperator;
            }
            com.garreza.mediasdk.Logger.info("VComMediaProxy", networkInfo);
        }
        // Null credentials are replaced only after the device setup above, so proxy.Login never
        // receives a null userCode or loginKey.
        if (userCode == null){
            userCode = "";
        }
        if (loginKey == null){
            loginKey = "";
        }
        ret = mediaProxy.Login(userCode, loginType,loginKey);
        return ret;
    }

    /**
     * @brief 用户退出VC Server。
     *  @param  无。
     *  @return 错误码。
     */
    public int VCOM_Logout(){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // The session is reset before leaving, and leaving comes before logging out. conferenceId
        // is cleared after the leave so a repeated Logout does not try to leave again. The field
        // must be non-null here because isEmpty is called on it.
        mediaProxy.resetSession();
        if (!mediaProxy.conferenceId.isEmpty())
        {
            mediaProxy.LeaveConference();
            mediaProxy.conferenceId = "";
        }
        ret = mediaProxy.Logout();
        return ret;
    }

    /**
     * @brief 媒体文件控制。
     *
     *  @param  commandType:命令类型
     *  @param  index:索引
     *  @param  param:参数
     *
     *  @return 结果字符串。
     */
    public String VCOM_MediaFileControl(int commandType, int index, String param){
        String retStr = "";
        if (param == null){
            param = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // commandType and index pass through unchanged, and the proxy's result string is returned
        // directly.
        retStr = mediaProxy.MediaFileControl(commandType, index, param);
        return retStr;
    }

    /**
     * @brief 预加载资源通知VC Server。
     *
     *  @param  userCode:用户Code;
     *  @param  resourceType:资源类型;
     *  @param  filePath:文件路径（支持path和uri）;
     *  @param  FileName:文件名称;
     *  @param  channelId:通道ID;
     *  @param  param:预留参数。
     *
     *  @return:错误码。
     */
    public int VCOM_MediaResourceLoad(String userCode, int  resourceType, String filePath, String FileName, int  channelId, String param){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        if (userCode  == null){
            userCode = "";
        }

        if (filePath  == null){
            filePath = "";
        }

        if (FileName  == null){
            FileName = "";
        }

        if (param  == null){
            param = "";
        }

        // All four String arguments are normalized to non-null; resourceType and channelId pass
        // through untouched.
        ret = mediaProxy.MediaResourceLoad(userCode, resourceType, filePath, FileName, channelId,param);
        return ret;
    }

    /**
     * @brief 从VC Server上卸载预加载资源。
     *
     *  @param  userCode:用户Code;
     *  @param  filePath:文件路径（支持path和uri）。
     *
     *  @return 错误码。
     */
    public int VCOM_MediaResourceUnload(String userCode, String filePath){

        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        if (userCode  == null){
            userCode = "";
        }

        if (filePath  == null){
            filePath = "";
        }

        // Both identifying strings are normalized, so unloading with null behaves exactly like
        // unloading with empty strings.
        ret = mediaProxy.MediaResourceUnload(userCode, filePath);
        return ret;
    }

    /**
     * @brief 获取预加载资源信息。
     *
     *  @param  userCode:用户Code;
     *  @param  resourceType:资源类型;
     *  @param  index:资源索引，获取对应类型的index预加载资源
     *  @param  param:预留参数。
     *
     *  @return 资源code。
     */
    public String VCOM_MediaResourceControl(String userCode, int resourceType, int index, String param){

        String resourceCode = "";
        if (userCode  == null){
            userCode = "";
        }

        if (param  == null){
            param = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // userCode and param are normalized; resourceType and index are forwarded as given.
        resourceCode =  mediaProxy.MediaResourceControl(userCode, resourceType, index, param);

        return resourceCode;
    }

    /**
     * @brief 加入多媒体会议。
     *
     *  @param  conferenceId 会议ID;
     *  @param  userCode     用户Code;
     *  @param  userPassword 用户密码。
     *
     *  @return 错误码。
     */
    public int VCOM_JoinConference(String conferenceId, String userCode, String userPassword){

        int ret = 0;
        if (conferenceId  == null){
            conferenceId = "";
        }

        if (userCode  == null){
            userCode = "";
        }

        if (userPassword  == null){
            userPassword = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // This wrapper does not store conferenceId in the proxy itself; VCOM_Logout later reads
        // mediaProxy.conferenceId to decide whether to leave.
        ret = mediaProxy.JoinConference(conferenceId, userCode, userPassword);

        return ret;
    }

    /**
     * @brief 获取参加当前会议的用户信息列表。
     *
     *  @param  conferenceId:会议ID
     *
     *  @return 错误码。
     */
    public int VCOM_GetConferenceUsers(String conferenceId){
        int ret = 0;
        if (conferenceId  == null){
            conferenceId = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // The result is the proxy's return code.
        ret = mediaProxy.GetConferenceUsers(conferenceId);

        return ret;
    }

    /**
     * @brief 离开会议。
     *
     *  @param  无。
     *
     *  @return 错误码。
     */
    public int VCOM_LeaveConference(){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Unlike VCOM_Logout, this resets the session and calls LeaveConference unconditionally.
        // It also leaves mediaProxy.conferenceId untouched.
        mediaProxy.resetSession();
        ret = mediaProxy.LeaveConference();

        return ret;
    }

    /**
     * @brief 向指定的用户发送文本消息。
     *
     *  @param  receiver:接收者
     *  @param  chanIndex:通道id索引
     *  @param  sendMessage:发送文本消息
     *
     *  @return 错误码。
     */
    public int VCOM_SendMessage(String receiver, int chanIndex,String sendMessage){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        if (receiver  == null){
            receiver = "";
        }

        if (sendMessage  == null){
            sendMessage = "";
        }

        // receiver and sendMessage are normalized; chanIndex is forwarded unchanged.
        ret = mediaProxy.SendMessage(receiver, chanIndex, sendMessage);
        return ret;
    }

    /**
     * @brief 向指定会议内用户群发消息。
     *
     *  @param  conferenceId:接收消息的会议ID
     *  @param  chanIndex:通道号
     *  @param  message:消息内容
     *
     *  @return 返回消息ID。
     */
    public int VCOM_SendMessageByConf(String conferenceId, int chanIndex, String message){

        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        if (conferenceId  == null){
            conferenceId = "";
        }

        if (message  == null){
            message = "";
        }
        // The proxy's return value is passed straight back to the caller.
        ret = mediaProxy.SendMessageByConf(conferenceId, chanIndex, message);
        return ret;
    }

    /**
     * @brief 获取SDK的版本信息。
     *
     *  @param  无。
     *
     *  @return 返回SDK的版本。
     */
    public String VCOM_GetSDKVersion(){

        String version = "";

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        version =  mediaProxy.GetSDKVersion();
        return version;
    }

    /**
     * @brief 释放SDK。
     *  @param 无。
     *  @return 错误码。
     */
    public int VCOM_Release(){

        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Delegates the whole shutdown to the proxy's release and returns its code.
        ret = mediaProxy.release();
        return ret;
    }

    /**
     * @brief 设置SDK支持的参数属性。
     *
     *  @param  cmd:SDK支持的参数属性
     *  @param  param:配置参数
     *
     *  @return 返回错误码。
     */
    public int VCOM_SetSDKParamInt(int cmd, int param){
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Goes through the proxy's setParamInt. The render methods below instead call the
        // separately named SetSDKParamInt with 1004.
        int ret = mediaProxy.setParamInt(cmd, param);
        return ret;
    }

    /**
     * @brief 设置SDK支持的参数属性。
     *
     *  @param  cmd:SDK支持的参数属性
     *  @param  param:配置参数字符串
     *
     *  @return 返回错误码。
     */
    public int VCOM_SetSDKParamString(int cmd, String param){
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // param is forwarded without null replacement, so a null reaches the proxy as is.
        int ret = mediaProxy.setParamString(cmd,param);
        return ret;
    }

    /**
     * @brief 获取SDK支持的参数属性。
     *
     *  @return 返回具体的参数设置。
     */
    public int VCOM_GetSDKParamInt(int cmd){
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // The one-argument overload passes an empty string as the extra parameter, so it behaves
        // like the two-argument form called with "".
        int ret = mediaProxy.GetSDKParamInt(cmd,"");
        return ret;
    }

    /**
     * @brief 获取SDK支持的参数属性。
     *
     *  @return 返回具体的参数设置。
     */
    public int VCOM_GetSDKParamInt(int cmd, String param){
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // param is forwarded without null replacement.
        int ret = mediaProxy.GetSDKParamInt(cmd,param);
        return ret;
    }

    /**
     * @brief 获取SDK参数信息。
     *
     *  @param  cmd:SDK支持的参数属性
     *
     *  @return 返回具体的参数信息。
     */
    public String VCOM_GetSDKParamString(int cmd){
        String retStr = "";
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Same as the two-argument form with an empty parameter string.
        retStr =  mediaProxy.GetSDKParamString(cmd,"");
        return retStr;
    }

    /**
     * @brief 获取SDK参数信息。
     *
     *  @param  cmd:SDK支持的参数属性
     *  @param  param: 调用参数。
     *
     *  @return 返回具体的参数信息。
     */
    public String VCOM_GetSDKParamString(int cmd, String param){
        String retStr = "";
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        retStr =  mediaProxy.GetSDKParamString(cmd,param);
        return retStr;
    }

    /**
     * @brief 获取采集摄像头的总数量。
     *  @return: 摄像头的个数。
     */
    public int VCOM_GetCameraDeviceCount(){

        int deviceCount = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Returns 0 when the proxy has no videoHelper, so a 0 result can mean either no cameras or
        // no capture helper.
        if (mediaProxy.videoHelper != null) {
            deviceCount = mediaProxy.videoHelper.getDeviceCount();
        }
        return deviceCount;
    }

    /**
     * @brief 多摄像头时 获取各个摄像头的名称。
     *
     *  @param  deviceIndex:摄像头的索引
     *  @return 摄像头的索引对应的名称。
     */
    public String VCOM_GetCameraDeviceName(int deviceIndex){

        String cameraName = "";

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();

        // Both a missing helper and a null name from the helper end as an empty string, so callers
        // never receive null.
        if (mediaProxy.videoHelper != null) {
            cameraName = mediaProxy.videoHelper.getDeviceName(deviceIndex);
        }

        if (cameraName == null) {
            cameraName = "";
        }

        return cameraName;
    }

    /**
     * @brief 设置采集摄像头。
     *
     *  @param  cameraId: 摄像头索引
     *  @param  resetDefault: 预留参数
     *
     *  @return 错误码。
     */
    public int VCOM_SetCaptureDevice(int cameraId, int resetDefault){


        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Both arguments are forwarded unchanged, and the proxy's code is returned.
        return mediaProxy.selectCaptureDevice(cameraId, resetDefault);
    }

    /**
     * @brief 获取摄像头采集的预览数据。
     *
     *   @param  userCode: 当前的user code
     *   @param  cameradeviceid: 摄像头的索引
     *   @param  parent:存放父view
     *   @param  context:设置的依托界面
     *
     *   @return: 返回可使用的surfaceview view
     */
    public SurfaceView VCOM_MediaVideoRender(String userCode, int cameradeviceid, ViewGroup parent, final Context context){

        SurfaceView retSurView = null;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();

        // A null or empty userCode falls back to the proxy's current user, so the view is created
        // for the local user.
        if (null == userCode) {
            userCode = mediaProxy.userCode;
        }

        if (userCode.isEmpty()) {
            userCode = mediaProxy.userCode;
        }
        // The camera id is recorded before the renderer check, so even a refused call changes
        // mediaProxy.cameraId, which VCOM_SetLocalVideoRender compares against.
        mediaProxy.cameraId = cameradeviceid;

        // Refuses with null only when rendererHelper bindings already fixed renderType at 2; types
        // 0 and 1 continue.
        if (mediaProxy.renderType != 0 && 2 == mediaProxy.renderType) {
            com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetMediaVideoRender: There are mediastreams use different renderer, please choose the same renderer! user:" + userCode + ", channelindex:" + cameradeviceid);
            return null;
        }

        retSurView = mediaProxy.glRendererHelper.createRenderView(userCode, cameradeviceid, parent, context);

        // renderType is set only when a view was actually created, so a failed creation leaves the
        // renderer state as it was.
        if (retSurView != null) {
            mediaProxy.renderType = 1;
            //设置渲染模式为OpenGL渲染模式
            mediaProxy.SetSDKParamInt(1004, 1);
        }
        return retSurView;
    }

    /**
     * @brief 获取麦克风的数量。
     *
     */
    public int VCOM_GetMicrophoneDeviceCount(){
        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // The device count comes from the proxy.
        ret = mediaProxy.GetMicrophoneDeviceCount();
        return ret;
    }

    /**
     * @brief 获取麦克风组件名称。
     *
     *  @param  index:麦克风索引
     *
     *  @return 返回具体组件名称。
     */
    public String VCOM_GetMicrophoneDeviceName(int index){

        String DeviceName = "";

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Returns whatever the proxy gives, with no null replacement.
        DeviceName = mediaProxy.GetMicrophoneDeviceName(index);
        return DeviceName;
    }


    /**
     * @brief 设置扬声器播放设备。
     *
     * 	@param playoutDeviceNo 设置扬声器播放设备ID。
     *  @return 0
     */
    public int VCOM_SetPlayoutDevice(int playoutDeviceNo){

        int retVal = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // The mode is stored and applied immediately only when an audio helper exists. Otherwise
        // nothing is stored, yet 0 is still returned. The mode stored here is applied again at the
        // next VCOM_Login.
        if (mediaProxy.audioHelper != null){
            com.garreza.mediasdk.AudioHelper audioHelper = mediaProxy.audioHelper;
            audioHelper.playMode = playoutDeviceNo;
            audioHelper.applyAudioMode();

            com.garreza.mediasdk.Logger.info("VComAudioHelper", "SelectPlayer: PlayoutDevice:" + String.valueOf(playoutDeviceNo));
        }

        return retVal;
    }

    /**
     * @brief 开始本地录像。
     *
     *  @param  loginType:用户类型
     *
     *  @return 错误码。
     */
    public int VCOM_StartRecord(int loginType){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // loginType is forwarded unchanged to start recording.
        ret = mediaProxy.StartRecord(loginType);
        return ret;
    }

    /**
     * @brief 停止本地录像。
     *
     *  @param  loginType:用户类型
     *
     *  @return 错误码。
     */
    public int VCOM_StopRecord(int loginType){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // loginType is forwarded unchanged to stop recording.
        ret = mediaProxy.StopRecord(loginType);
        return ret;
    }

    /**
     * @brief 打开远端用户的流数据（关闭流数据VCOM_CloseRemoteMediaStream()）。
     *
     *  @param  userCode:用户设置的ID
     *  @param  mediaType:标记媒体类型
     *  @param  width:视频的宽度
     *  @param  height:视频的高度
     *  @param  param:参数
     *  @return 错误码。
     */
    public int VCOM_GetRemoteMediaStream(String userCode, int mediaType, int width, int height, String param){
        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // userCode and param are forwarded without null replacement, unlike most wrappers.
        ret = mediaProxy.openRemoteStream(userCode, mediaType, width, height, param);
        return ret;
    }

    /**
     * @brief 关闭远端用户的流数据（通过VCOM_GetRemoteMediaStream()打开的流进行关闭）。
     *
     *  @param  userCode:用户设置的ID
     *  @param  mediaType:标记媒体类型
     *  @param param:参数
     *
     *  @return 错误码。
     */
    public int VCOM_CloseRemoteMediaStream(String userCode, int mediaType, String param){
        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Arguments are not normalized, so null values reach closeRemoteStream directly.
        ret = mediaProxy.closeRemoteStream(userCode, mediaType, param);
        return ret;
    }

    /**
     * @brief 打开本地的流数据（通过VCOM_CloseLocalMediaStream()关闭流数据）。
     *
     *  @param  mediaType:标记媒体类型
     *  @param width:视频的宽度
     *  @param height:视频的高度
     *  @param param:参数
     *
     *  @return 错误码。
     */
    public int VCOM_OpenLocalMediaStream(int mediaType, int width, int height, String param){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // param is not normalized before reaching openLocalStream.
        ret = mediaProxy.openLocalStream(mediaType, width, height, param);
        return ret;
    }

    /**
     * @brief 关闭本地的流数据（通过VCOM_OpenLocalMediaStream()打开的流进行关闭）。
     *
     *  @param  mediaType:标记媒体类型
     *  @param  param:参数
     *
     *  @return 错误码。
     */
    public int VCOM_CloseLocalMediaStream(int mediaType, String param){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // param is not normalized before reaching closeLocalStream.
        ret = mediaProxy.closeLocalStream(mediaType, param);

        return ret;
    }

    /**
     *
     * @brief 视频采集摄像头方向调整。
     *
     *  @return 错误码。
     */
    public int VCOM_SetCameraDisplayOrientation()
    {
        // Forwards to the proxy's startVideo and returns its code.
        return com.garreza.mediasdk.VComMediaProxy.getInstance().startVideo();
    }
    /**
     *
     * @brief 视频采集摄像头原始方向调整。
     *
     *  @return 错误码。
     */
    public int VCOM_SetCameraDisplayOriOrientation()
    {
        // Forwards to the proxy's stopVideo and returns its code.
        return com.garreza.mediasdk.VComMediaProxy.getInstance().stopVideo();
    }

    /**
     * @brief 设置设置显示图像。
     *
     *   @param  userId:用户ID
     *   @param  cameraId:摄像头ID
     *   @param  secView:SurfaceView视频窗口界面
     *   @return 错误码
     */
    public int VCOM_SetViewHolder(String userId, int cameraId, SurfaceHolder secView){
        int ret = 0;
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Null is first made empty, and empty then becomes the proxy's user, so both null and
        // empty mean the local user.
        if (null == userId) {
            userId = "";
        }

        if (userId.isEmpty()) {
            userId = mediaProxy.userCode;
        }

        // With renderMode 2, the local user's holder goes straight to videoHelper with no renderer
        // bookkeeping, and ret stays 0. Other users go through rendererHelper. In any other mode,
        // every user, including the local one, goes through rendererHelper.
        if (mediaProxy.renderMode == 2){

            if (mediaProxy.userCode.equals(userId)) {

                if (mediaProxy.videoHelper != null) {

                    mediaProxy.videoHelper.bindSurfaceHolder(secView);
                }
            } else {
                // A different renderer is already in use
                if (mediaProxy.renderType != 0 && 1 == mediaProxy.renderType) {
                    com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetViewHolder: There are mediastreams use different renderer, please choose the same renderer! user:" + userId + ", channelindex:" + cameraId + ", ret:105");
                    return 105;
                }

                // Only a zero result records renderType 2, which later makes the GL view methods
                // refuse. A nonzero code is returned unchanged and leaves the state alone.
                ret = mediaProxy.rendererHelper.bindRenderer(secView, userId, cameraId);
                if (ret == 0) {
                    mediaProxy.renderType = 2;
                    //设置渲染模式为SW
                    mediaProxy.SetSDKParamInt(1004, 8);
                }
            }
        } else {
            // Same refusal as above: a holder cannot be bound once the GL renderer type is
            // established.
            if (mediaProxy.renderType != 0 && 1 == mediaProxy.renderType) {
                com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetViewHolder: There are mediastreams use different renderer, please choose the same renderer! user:" + userId + ", channelindex:" + cameraId + ", ret:105");
                return 105;
            }
            ret = mediaProxy.rendererHelper.bindRenderer(secView, userId, cameraId);
            if (ret == 0) {
                mediaProxy.renderType = 2;
                //设置渲染模式为SW
                mediaProxy.SetSDKParamInt(1004, 8);

                // For the local user's own stream, cut-scale zoom is turned off on the renderer
                // just bound. If findRenderer returns null, this step is skipped silently.
                if (userId.equals(mediaProxy.userCode)) {
                    com.garreza.mediasdk.RendererHelper.VideoRenderer renderer = mediaProxy.rendererHelper.findRenderer(userId, cameraId);
                    if (renderer != null) {
                        renderer.setZoomEnabled(false);

                        com.garreza.mediasdk.Logger.info("VComRendererHelper", "EnableCutScaleMode: enable:false");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * @brief 设置本地显示图像。
     *   @param  userId:当前用户ID
     *   @param  cameraId:摄像头ID
     *   @param  parent:存放父view
     *   @param  context:设置的依托界面
     *
     *   @return 返回可使用的surfaceview view
     */
    public SurfaceView VCOM_SetLocalVideoRender(String userId, int cameraId, ViewGroup parent, Context context){

        SurfaceView retSurView = null;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Null or empty userId falls back to the proxy's current user, so this method always
        // targets some user code.
        if (null == userId) {
            userId = mediaProxy.userCode;
        }

        if (userId.isEmpty()) {
            userId = mediaProxy.userCode;
        }
        // In renderMode 2 with both helpers present, a cameraId that matches neither the screen
        // channel nor the recorded camera gets a plain SurfaceView bound to videoHelper. Any other
        // cameraId falls through to a GL view. Example: screen channel 1 and recorded camera 0
        // give cameraId 2 a plain view and cameraId 0 a GL view.
        if (mediaProxy.renderMode == 2) {
            if (mediaProxy.videoHelper != null && mediaProxy.screenHelper != null) {
                if (((mediaProxy.screenHelper.channelIndex != cameraId)) && (mediaProxy.cameraId != cameraId)) {
                    // The channel is set and the old preview unbound before the parameters are
                    // validated, so an invalid call below still changes videoHelper's state.
                    mediaProxy.videoHelper.setChannel(userId, cameraId);
                    com.garreza.mediasdk.VideoCaptureHelper videoHelper = mediaProxy.videoHelper;
                    videoHelper.unbindVideoRenderer();
                    // 绑定摄像头预览的SurfaceView
                    if (parent != null && !userId.isEmpty() && cameraId >= 0) {
                        // videoHelper is added as the holder's callback so it is told when the
                        // preview surface is created or destroyed. LayoutParams(-1, -1) is
                        // MATCH_PARENT in both directions. This path does not change renderType.
                        SurfaceView surfaceView = new SurfaceView(context);
                        surfaceView.getHolder().addCallback(videoHelper);
                        videoHelper.surfaceView = surfaceView;
                        parent.addView(videoHelper.surfaceView, new ViewGroup.LayoutParams(-1, -1));
                        videoHelper.viewContainer = parent;
                        com.garreza.mediasdk.Logger.info("VComVideoHelper", "BindVideoRenderer: usercode:" + videoHelper.userCode + ", channelIndex:" + videoHelper.channelIndex);
                        retSurView = videoHelper.surfaceView;
                    } else {
                        com.garreza.mediasdk.Logger.info("VComVideoHelper", "BindVideoRenderer: Params is invalid! usercode:" + userId + ", channelindex:" + cameraId + ", ret:105");
                    }

                } else {
                    // The GL view is allowed when renderType is 0 or 1 and refused, returning
                    // null, when it is 2.
                    if (mediaProxy.renderType == 0 || 2 != mediaProxy.renderType) {
                        retSurView = mediaProxy.glRendererHelper.createRenderView(userId, cameraId, parent, context);
                        if (retSurView != null) {
                                mediaProxy.renderType = 1;
                                //设置渲染模式为OpenGL渲染模式
                                mediaProxy.SetSDKParamInt(1004, 1);
                        }
                    } else {
                        com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetLocalVideoRender: There are mediastreams use different renderer, please choose the same renderer! user:" + userId + ", channelindex:" + cameraId);
                    }
                }
            } else {
                // Without a videoHelper or screenHelper, renderMode 2 takes the same GL path as
                // the branch above.
                if (mediaProxy.renderType == 0 || 2 != mediaProxy.renderType) {
                    retSurView = mediaProxy.glRendererHelper.createRenderView(userId, cameraId, parent, context);
                    if (retSurView != null) {
                        mediaProxy.renderType = 1;
                        //设置渲染模式为OpenGL渲染模式
                        mediaProxy.SetSDKParamInt(1004, 1);

                    }
                } else {
                    com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetLocalVideoRender: There are mediastreams use different renderer, please choose the same renderer! user:" + userId + ", channelindex:" + cameraId);
                }
            }
        } else {
            // Outside renderMode 2, every local render goes through glRendererHelper under the
            // same renderer rule.
            if (mediaProxy.renderType == 0 || 2 != mediaProxy.renderType) {
                retSurView = mediaProxy.glRendererHelper.createRenderView(userId, cameraId, parent, context);
                if (retSurView != null) {
                    mediaProxy.renderType = 1;
                    //设置渲染模式为OpenGL渲染模式
                    mediaProxy.SetSDKParamInt(1004, 1);
                }
                // configureLocalRenderer runs even when createRenderView returned null, but only
                // when the GL renderer was permitted.
                mediaProxy.glRendererHelper.configureLocalRenderer(userId, cameraId);
            } else {
                com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetLocalVideoRender: There are mediastreams use different renderer, please choose the same renderer! user:" + userId + ", channelindex:" + cameraId);
            }
        }
        return retSurView;
    }
    /**
     * @brief 设置显示远端图像。
     *   @param  userId:当前用户ID
     *   @param  cameraId:摄像头ID
     *   @param  parent:存放父view
     *   @param  context:设置的依托界面
     *
     *   @return 返回可使用的surfaceview view
     */
    public SurfaceView VCOM_SetRemoteVideoRender(String userId, int cameraId, ViewGroup parent, final Context context){

        SurfaceView surView = null;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Unlike the local variants, an empty or null userId is not replaced by the local user; it
        // is rejected with a null result.
        if (userId == null) {
            userId = "";
        }

        if (userId.isEmpty()) {
            com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetRemoteVideoRender: usercode is invalid.");
            return surView;
        } else {
            // Follows the same one-renderer rule: a GL view is created only while renderType is 0
            // or 1.
            if (mediaProxy.renderType == 0 || 2 != mediaProxy.renderType) {
                surView = mediaProxy.glRendererHelper.createRenderView(userId, cameraId, parent, context);
                if (surView != null) {
                    mediaProxy.renderType = 1;
                    //设置渲染模式为OpenGL渲染模式
                    mediaProxy.SetSDKParamInt(1004, 1);
                }
            } else {
                com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetRemoteVideoRender: There are mediastreams use different renderer, please choose the same renderer! user:" + userId + ", channelindex:" + cameraId);
            }
        }
        return surView;
    }

    /**
     * @brief 交换两路视频的渲染。
     *
     *   @param  firstUserCode:第一个用户Code
     *   @param  firstChannelIndex:第一个通道索引
     *   @param  secondUserCode:第二个用户Code
     *   @param  secondChannelIndex:第二个通道索引
     *
     *   @return 错误码。
     */
    public int VCOM_SwapRender(String firstUserCode, int firstChannelIndex, String secondUserCode, int secondChannelIndex){
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // A null or empty user code on either side returns 105 before anything is logged or looked
        // up.
        if (firstUserCode == null || firstUserCode.isEmpty() || secondUserCode == null || secondUserCode.isEmpty()) {
            return 105;
        }
        com.garreza.mediasdk.Logger.info("VComMediaProxy", "call SwapRender: firtUsercode:" + firstUserCode + ", firstChannelIndex:" + firstChannelIndex + ", secondUserCode:" + secondUserCode + ", secondChannelIndex:" + secondChannelIndex);
        // Type 1 delegates to the GL helper, and type 2 swaps the two renderers' bindings in
        // place. With type 0, nothing has been bound, so 0 is returned without doing anything.
        if (1 == mediaProxy.renderType) {
            return mediaProxy.glRendererHelper.swapRenderer(firstUserCode, firstChannelIndex, secondUserCode, secondChannelIndex);
        }
        if (2 == mediaProxy.renderType) {
            com.garreza.mediasdk.RendererHelper rendererHelper = mediaProxy.rendererHelper;
            com.garreza.mediasdk.RendererHelper.VideoRenderer firstRenderer = rendererHelper.findRenderer(firstUserCode, firstChannelIndex);
            if (firstRenderer == null) {
                com.garreza.mediasdk.Logger.error("VComRendererHelper", "SwapRenderer fail because can not find renderer. UserCode:" + firstUserCode + ", ChannelIndex:" + firstChannelIndex);
                // A missing first renderer returns 127 before the second is even looked up, and
                // neither renderer is changed.
                return 127;
            }
            com.garreza.mediasdk.RendererHelper.VideoRenderer secondRenderer = rendererHelper.findRenderer(secondUserCode, secondChannelIndex);
            if (secondRenderer == null) {
                com.garreza.mediasdk.Logger.error("VComRendererHelper", "SwapRenderer fail because can not find renderer. UserCode:" + secondUserCode + ", ChannelIndex:" + secondChannelIndex);
                return 127;
            }
            // 交换两个渲染器绑定的用户、通道和缩放设置
            boolean firstZoomEnabled = firstRenderer.zoomEnabled;
            boolean secondZoomEnabled = secondRenderer.zoomEnabled;
            firstRenderer.userCode = secondUserCode;
            firstRenderer.channelIndex = secondChannelIndex;
            firstRenderer.setZoomEnabled(secondZoomEnabled);
            firstRenderer.setZoom(rendererHelper.scale);
            secondRenderer.userCode = firstUserCode;
            secondRenderer.channelIndex = firstChannelIndex;
            secondRenderer.setZoomEnabled(firstZoomEnabled);
            secondRenderer.setZoom(rendererHelper.scale);
            return 0;
        }
        return 0;
    }

    /**
     * @brief 关闭/开启视频帧上的日期/时间水印。
     *   @param  index:参数类型
     *   @param  enable:水印是否开启，0：关闭 ，非0开启
     *   @return 错误码。
     */
    public int VCOM_ShowVideoTimestamp(int index, int enable){

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        int ret = 0;

        // index and enable are forwarded unchanged.
        ret = mediaProxy.ShowVideoTimestamp(index, enable);
        return ret;
    }

    /**
     * @brief 设置录像的参数。
     *
     *   @param  clientCode:当前用户ID
     *   @param  param:录像参数
     *   @return 0 成功 非0 错误码
     */
    public int VCOM_SetRecordConfig(String clientCode, String param){
        int ret = 0;

        if (clientCode == null) {
            clientCode = "";
        }

        if (param == null) {
            param = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Both strings are normalized before forwarding.
        ret = mediaProxy.SetRecordConfig(clientCode, param);

        return ret;
    }

    /**
     * @brief 设置录像文件生成的根路径。
     *  @param  path:路径
     *
     *  @return 错误码。
     */
    public int VCOM_SetRecordPath(String path)
    {
        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();

        if (path == null) {
            path = "";
        }

        // A null path reaches the proxy as an empty string.
        ret = mediaProxy.SetRecordPath(path);

        return ret;
    }

    /**
     * @brief 截屏当前渲染的图片。
     *   @param  clientCode: 当前用户Code
     *   @param  chanIndex: 通道值
     *   @param  filePath: 文件存储路径
     *   @param  fileName: 文件名称
     *   @param  flag: 其它参数
     *
     *   @return 错误码。
     */
    public int VCOM_Snapshot(String clientCode, int chanIndex, boolean renderType, String filePath, String fileName, String flag){
        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();

        if (clientCode  == null) {
            clientCode = "";
        }

        if (filePath  == null) {
            filePath = "";
        }

        if (fileName  == null) {
            fileName = "";
        }

        if (flag  == null) {
            flag = "";
        }
        // The boolean renderType is forwarded as given and is separate from mediaProxy.renderType.
        // All four strings are normalized first.
        ret = mediaProxy.Snapshot(clientCode, chanIndex, renderType, filePath, fileName, flag);

        return ret;
    }

    /**
     * @brief 重新设置摄像头的分辨率。
     *   @param  chanIndex:通道索引
     *   @param  videowidth:视频的宽度
     *   @param  videoheight:视频的高度
     *   @param  frameRate:帧率
     *   @param  maxBitRate:最大码率
     *   @param  flag: 其它参数预留，填0。
     *     @return 错误码。
     */
    public int VCOM_SetVideoParamConfigure(int chanIndex, int videowidth, int videoheight, int frameRate, int maxBitRate, int flag){
        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Goes through the proxy's setVideoParam, whereas the screen variant below calls
        // SetVideoParamConfigure with a flags argument.
        ret = mediaProxy.setVideoParam(chanIndex, videowidth, videoheight, frameRate, maxBitRate);
        return ret;
    }

    /**
     * @brief 获取摄像头的视频参数。
     *   @param  chanIndex:通道索引
     *   @return 视频参数信息。
     */
    public String VCOM_GetVideoParamConfigure(int chanIndex){

        String retParam = "";

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // chanIndex selects which capture's settings the proxy describes.
        retParam = mediaProxy.GetVideoParamConfigure(chanIndex);

        return retParam;
    }

    /**
     * @brief 获取屏幕采集的视频参数。
     *
     *   @return 视频参数信息。
     */
    public String VCOM_GetScreenParamConfigure(int chanIndex){
        String retParam = "";

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();

        // Calls the same proxy method as VCOM_GetVideoParamConfigure; only the chanIndex passed in
        // distinguishes a screen channel.
        retParam = mediaProxy.GetVideoParamConfigure(chanIndex);

        return retParam;
    }

    /**
     * @brief 设置屏幕采集的视频参数，为0的参数使用屏幕采集的默认值，帧率最大为20。
     *
     *   @param  chanIndex:通道索引值
     *   @param  videowidth:视频的宽度
     *   @param  videoheight:视频的高度
     *   @param  framerate:帧率
     *   @param  maxBitRate:最大码率
     *   @param  intent: 屏幕采集授权返回的Intent
     *
     *   @return 错误码。
     */
    public int VCOM_SetScreenParamConfigure(int chanIndex, int videowidth, int videoheight, int framerate, int maxBitRate, Intent intent){

        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // The raw request is logged before any defaults are filled in, so this line and the later
        // one together show what was replaced.
        com.garreza.mediasdk.Logger.info("VComMediaProxy", "Client SetScreenParamConfigure: channelIndex:" + chanIndex +
                                                               ", width:" + videowidth +
                                                               ", height:" + videoheight +
                                                               ", fps:" + framerate +
                                                               ", bitrate:" + maxBitRate) ;

        // Returns 106 and changes nothing when there is no screen helper or no capture permission
        // Intent.
        if (mediaProxy.screenHelper == null || intent == null) {
            return 106;
        }

        // The binding and the Intent are stored before the defaults are resolved, so they remain
        // even if the final SetVideoParamConfigure fails.
        mediaProxy.screenHelper.bindUser(mediaProxy.userCode, chanIndex);
        mediaProxy.screenHelper.intent = intent;
        int projectionflags = 0;
        projectionflags = mediaProxy.screenHelper.flags;
        // Zero means use the screenHelper default, and only a framerate above 20 is clamped.
        // Negative values pass through, as does a default framerate. Example: (0, 720, 30, 0)
        // becomes captureWidth, 720, 20 and bitrateKbps.
        if (maxBitRate == 0) {
            maxBitRate = mediaProxy.screenHelper.bitrateKbps;
        }

        if (videowidth == 0) {
            videowidth = mediaProxy.screenHelper.captureWidth;
        }

        if (videoheight == 0) {
            videoheight = mediaProxy.screenHelper.captureHeight;
        }

        if (framerate == 0) {
            framerate = mediaProxy.screenHelper.frameRate;
        } else if (framerate > 20) {
            framerate = 20;
        }

        com.garreza.mediasdk.Logger.info("VComMediaProxy", "CaptureScreen SetVideoParamConfigure(screen): channelIndex:" + chanIndex +
                                                                                ", width:" + videowidth +
                                                                                ", height:" + videoheight +
                                                                                ", fps:" + framerate +
                                                                                ", bitrate:" + maxBitRate +
                                                                                ", flags:" + projectionflags) ;

        // screenHelper.flags, read above, goes out as the final argument alongside the resolved
        // values.
        ret = mediaProxy.SetVideoParamConfigure(chanIndex, videowidth, videoheight, framerate, maxBitRate, projectionflags);
        return ret;
    }

    /**
     * @brief 设置外部视频数据的格式。
     *
     *  @param  clientCode: 当前用户ID
     *
     *  @return 错误码。
     */
    public int VCOM_SetExternalVideoFormat(String clientCode, int mediaType, int chanIndex, int hasVideo, int videoType, int height, String scode){

        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Every argument is forwarded as given, including a null clientCode or scode.
        ret = mediaProxy.setExternalVideoFormat(clientCode, mediaType, chanIndex, hasVideo, videoType, height, scode);

        return ret;
    }

    /**
     * @brief 通用接口。
     *
     *  @param  cmd: 命令
     *  @param  param: 参数
     *
     *  @return 结果字符串。
     */
    public String VCOM_SDKCommon(int cmd, String param){

        String retStr = "";

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // param is not normalized, so null reaches SDKCommon directly.
        retStr = mediaProxy.SDKCommon(cmd, param);

        return retStr;
    }

    /**
     * @brief 设置外部音频数据的格式。
     *
     *  @param  userid: 当前用户ID
     *
     *  @return 错误码。
     */
    public int VCOM_SetExternalAudioFormat(String userid, int mediaType, int chanIndex, int ScapleRate, int height, int width, String format){

        int ret = 0;

        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // All arguments are forwarded unchanged, with no null replacement.
        ret = mediaProxy.setExternalAudioFormat(userid, mediaType, chanIndex, ScapleRate, height, width, format);

        return ret;
    }

    /**
     * @brief 设置视频最大裁剪比例，OpenGL渲染模式下不支持。
     *
     *  @param  cutScale: 裁剪比例
     *
     *  @return 错误码。
     */
    public int VCOM_SetVideoMaxCutScale(float cutScale)
    {
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Returns 102 without a rendererHelper. Returns 105 once the GL renderer type is
        // established. Otherwise it only stores the scale, which VCOM_SwapRender later applies
        // through setZoom.
        if (mediaProxy.rendererHelper == null) {
            return 102;
        }
        if (mediaProxy.renderType == 1) {
            com.garreza.mediasdk.Logger.error("VComMediaProxy", "VPSetVideoMaxCutScale: Current renderer do not support function! ret:105");
            return 105;
        }
        mediaProxy.rendererHelper.scale = cutScale;
        return 0;
    }

    /**
     * @brief 查看发送文件的详情。
     *
     *  @return 发送文件的详情。
     */
    public String VCOM_GetSendFileDetails(int clientid, int mediaType){
        String retStr = "";
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Both ints are forwarded, and the proxy's string is returned as is.
        retStr = mediaProxy.GetSendFileDetails(clientid, mediaType);
        return retStr;
    }

    /**
     * @brief AI能力控制。
     *
     *  @return 结果字符串。
     */
    public String VCOM_AIAbilityControl(int commandIndex, String parameters){
        String retStr = "";
        if (parameters == null) {
            parameters = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // parameters is normalized, and commandIndex passes through.
        retStr = mediaProxy.AIAbilityControl(commandIndex, parameters);
        return retStr;
    }

    /**
     * @brief 发送文件之前，可以设置发送文件的参数等。
     *
     *  @return 错误码。
     */
    public int VCOM_SetSendFileConfig(String sender, String receiver, String filleName)
    {
        int ret = 0;

        if (sender == null) {
            sender = "";
        }

        if (receiver == null) {
            receiver = "";
        }

        if (filleName == null) {
            filleName = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // All three names are normalized to non-null before forwarding.
        ret = mediaProxy.SetSendFileConfig(sender, receiver, filleName);

        return ret;
    }

    /**
     * @brief 发送文件控制。
     *
     *  @return 错误码。
     */
    public int VCOM_SendFileControl(int commandType, int fileId, int flag, String param)
    {
        int ret = 0;

        if (param == null) {
            param = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // Only param is normalized; the ints pass through.
        ret = mediaProxy.SendFileControl(commandType, fileId, flag, param);

        return ret;
    }

    /**
     * @brief 设置用户配置。
     *
     *  @return 错误码。
     */
    public int VCOM_SetUserConfig(String userCode, String param1, String param2, String param3, String param4)
    {
        int ret = 0;

        if (userCode == null) {
            userCode = "";
        }

        if (param1 == null) {
            param1 = "";
        }

        if (param2 == null) {
            param2 = "";
        }

        if (param3 == null) {
            param3 = "";
        }

        if (param4 == null) {
            param4 = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // All five strings are normalized, so the proxy never sees null.
        ret = mediaProxy.SetUserConfig(userCode, param1, param2, param3, param4);

        return ret;
    }

    /**
     * @brief 视频通话控制。
     *
     *  @param  commandType: 命令类型
     *  @param  paramList: 参数列表
     *
     *  @return 结果字符串。
     */
    public String VCOM_VideoCallControl(int commandType, String paramList)
    {
        String retStr = "";
        if (paramList == null) {
            paramList = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // paramList is normalized before forwarding.
        retStr = mediaProxy.VideoCallControl(commandType, paramList);
        return retStr;
    }

    /**
     * @brief 队列控制。
     *
     *  @param  commandType: 命令类型
     *  @param  parambody: 参数
     *
     *  @return 结果字符串。
     */
    public String VCOM_QueueControl(int commandType, String parambody){
        String retStr = "";
        if (parambody == null) {
            parambody = "";
        }
        com.garreza.mediasdk.VComMediaProxy mediaProxy = com.garreza.mediasdk.VComMediaProxy.getInstance();
        // parambody is normalized, and the proxy's string is returned.
        retStr = mediaProxy.QueueControl(commandType, parambody);
        return retStr;
    }
}
