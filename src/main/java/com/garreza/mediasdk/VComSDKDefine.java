/*
 * Holds only named constants for the media SDK: parameter-type keys, the option values those keys
 * accept, control codes for the engines, and event codes. Related values sit together in blocks,
 * and several keys, such as renderer mode, routing mode or protocol, have their choices in a later
 * block. The same numbers recur across blocks, so a bare value means something only together with
 * the set it belongs to. Every field is a static final primitive or string with a constant
 * initializer, so Java copies the value into each class that uses it, and changing a value means
 * recompiling those classes.
 */
package com.garreza.mediasdk;

/**
 * SDK常规定义.
 */
public class VComSDKDefine {
    
    /**
     * SDK参数设置项类型.
     */
	public static final int VCOM_SDK_PARAM_TYPE_CLIPMODE = 1;
	/**
	 * Parameter keys run without a gap from 1, the clip-mode key just above, through 41, and no
	 * two keys may share a number, since they could not then be told apart.
	 */
	public static final int VCOM_SDK_PARAM_TYPE_WRITELOG = 2;
	public static final int VCOM_SDK_PARAM_TYPE_VIDEOCODEC = 3;
	public static final int VCOM_SDK_PARAM_TYPE_AUDIOCODEC = 4;
	public static final int VCOM_SDK_PARAM_TYPE_LOCALSCENE = 5;
	public static final int VCOM_SDK_PARAM_TYPE_MEDIARESSAVEPATH = 6;
	public static final int VCOM_SDK_PARAM_TYPE_GUID = 7;
	public static final int VCOM_SDK_PARAM_TYPE_FILEBASE64 = 8;
	public static final int VCOM_SDK_PARAM_TYPE_COMMMODE = 9;
	public static final int VCOM_SDK_PARAM_TYPE_SCREENCAPTURE = 10;
	public static final int VCOM_SDK_PARAM_TYPE_MEDIAOBJECT = 11;
	public static final int VCOM_SDK_PARAM_TYPE_AIABILITYFACTORY = 12;
	public static final int VCOM_SDK_PARAM_TYPE_WIN32DRAWDRIVETYPE = 13;
	public static final int VCOM_SDK_PARAM_TYPE_ROTATIONMODE = 14;
	public static final int VCOM_SDK_PARAM_TYPE_OPENOVERLAYTEXT = 15;
	public static final int VCOM_SDK_PARAM_TYPE_CLOSEOVERLAYTEXT = 16;
	public static final int VCOM_SDK_PARAM_TYPE_OPENIMAGEMASKING = 17;
	public static final int VCOM_SDK_PARAM_TYPE_CLOSEIMAGEMASKING = 18;
	public static final int VCOM_SDK_PARAM_TYPE_CAMERAAUTOFOCUS = 19;
	public static final int VCOM_SDK_PARAM_TYPE_CAMERAMUNUALFOCUS = 20;
	public static final int VCOM_SDK_PARAM_TYPE_HTTPSERVER = 21;
	public static final int VCOM_SDK_PARAM_TYPE_HTTPPREFIX = 22;
	public static final int VCOM_SDK_PARAM_TYPE_REMOVEFILE = 23;
	public static final int VCOM_SDK_PARAM_TYPE_PLAYOUTDRIVER = 24;			///< PlayOutDriver 线程类型
	public static final int VCOM_SDK_PARAM_TYPE_WIN32UITHREAD = 25;
	public static final int VCOM_SDK_PARAM_TYPE_AUTODNSRESOLVE = 26;		///< Windows平台是否使用系统自带的域名解析
    public static final int VCOM_SDK_PARAM_TYPE_DISABLEDFULLSCREEN = 27;	///< Windows平台能力，用于屏蔽直播观看时全屏按钮。（注意：该项只能在初始化时利用paramInitSDK参数进行配置。）
																						///< 1 禁止，0 容许（默认）。
    public static final int VCOM_SDK_PARAM_TYPE_FACEBEAUTY = 28;           // 美白整形参数设置
    public static final int VCOM_SDK_PARAM_TYPE_VIRTUALHUMAN = 29;          // 虚拟人设置
    public static final int VCOM_SDK_PARAM_TYPE_BACKVIDEOPIXFMT = 30;              // 后台视频数据格式回调 0: RGBA [默认值]  1: I420
    public static final int VCOM_SDK_PARAM_TYPE_CORRECTEDROTATION = 31;           // iOS平台采集视频方向问题（orientation值修正）。
                                                                                        // 0：不修正（默认，SDK使用原有计算方式）； 1：修正orientation值（建议使用,如果同事使用Lite/MiniMeet需要保证两者参数一致，否则会出现视频方向不一致的现象）
    public static final int VCOM_SDK_PARAM_TYPE_RENDERERMODE = 32;                 /// 指定WIN32本地视频图像输出质量  1：vCom引擎提供效果（默认）  2：系统提取效果
    public static final int VCOM_SDK_PARAM_TYPE_ACEROUTINGMODE = 33;      ///< 音频路由模式
    public static final int VCOM_SDK_PARAM_TYPE_MINIFACTORY = 34;              ///< IVComMiniMeetFactory Handle项
    public static final int VCOM_SDK_PARAM_TYPE_GBKSTRING = 35;             ///< GBK编码转换标记  0： 使用内部转换逻辑（默认） 1： 统一使用GBK编码传递参数
    public static final int VCOM_SDK_PARAM_TYPE_WPFPLATFORM = 36;				///< 旧版本WPF平台
    public static final int VCOM_SDK_PARAM_TYPE_DEVICETYPE = 37;             ///< 设备运行的系统平台类型
    public static final int VCOM_SDK_PARAM_TYPE_SDKPROTOCOL = 38;              ///< SDK向服务器发送请求(登陆请求/申请坐席请求等)时通讯编解码协议
    public static final int VCOM_SDK_PARAM_TYPE_AUDIOSOURCE = 39;                      ///< 音频收集
    public static final int VCOM_SDK_PARAM_TYPE_AUTHTOKEN = 40;                           ///< Token信息
    /**
     * Last of the consecutive keys; the call-service keys below jump to 80, so no key here uses 42
     * to 79.
     */
    public static final int VCOM_SDK_PARAM_TYPE_SDKVERSION = 41;
    
    //通话服务部分
    public static final int VCOM_SDK_PARAM_TYPE_WATCH_CALLDIRE = 80;
    public static final int VCOM_SDK_PARAM_TYPE_WATCH_CALLANSWER = 81;
    
	/**
	 * 视频裁切类型.
	 */
	public static final int VCOM_CLIP_MODE_MAXIMUMAREA = 0;
	/**
	 * Clip modes are numbered from 0, so 0 is a real mode, maximum area, and not a marker for
	 * unset; the run continues to 3 under a slightly different prefix.
	 */
	public static final int VCOM_CLIP_MODE_SHRINK = 1;
	public static final int VCOM_CLIP_MODE_STRETCH = 2;
	public static final int VCOM_VIDEOCLIP_MODE_OVERLAY = 3;

	/**
	 * 视频编码格式.
	 */
	public static final int VCOM_VIDEOCODEC_H264 = 1; ///< H264.
    /**
     * Codec values 1 to 6 form one contiguous run, while the two H264 variants below use 20 and
     * 21, so a range check of 1 to 6 would reject them.
     */
    public static final int VCOM_VIDEOCODEC_H265 = 2; ///< H265
    public static final int VCOM_VIDEOCODEC_VP8 = 3; ///< VP8.
    public static final int VCOM_VIDEOCODEC_VP9 = 4; ///< VP9.
    public static final int VCOM_VIDEOCODEC_H263 = 5; ///< H263.
    public static final int VCOM_VIDEOCODEC_MJPEG = 6; ///< MJPEG
    public static final int VCOM_VIDEOCODEC_LITE_H264 = 20; ///<LITE H264.
    public static final int VCOM_VIDEOCODEC_EXT_H264 = 21; ///<EXT H264.
    
    /**
     * 音频编码格式.
     */
    public static final int VCOM_AUDIOCODEC_OPUS = 1;
    /**
     * Audio codec values run 1 to 7 and share nothing with the video codec numbers above, even
     * though both start at 1.
     */
    public static final int VCOM_AUDIOCODEC_PCMU = 2;
    public static final int VCOM_AUDIOCODEC_PCMA = 3;
    public static final int VCOM_AUDIOCODEC_G722 = 4;
    public static final int VCOM_AUDIOCODEC_ISAC = 5;
    public static final int VCOM_AUDIOCODEC_ILBC = 6;
    public static final int VCOM_AUDIOCODEC_AAC = 7;    ///< only for windows
    
    /**
     * 音频文件格式.
     */
    public static final int VCOM_AUDIOFORMAT_PCM = 1;
    /**
     * File formats also start at 1, so a 1 here means PCM and not Opus; keep this set apart from
     * the codec numbers.
     */
    public static final int VCOM_AUDIOFORMAT_WAV = 2;
    public static final int VCOM_AUDIOFORMAT_MP3 = 3;
    
    /************************⬇⬇⬇⬇⬇⬇⬇⬇直播部分⬇⬇⬇⬇⬇⬇⬇⬇***************************/

    /**
     * 通讯模式.
     */
    public static final int VCOM_COMMUNICATION_MODE_RTMP = 1;
    /**
     * Only two communication modes exist, 1 and 2; 0 is not a mode in this set.
     */
    public static final int VCOM_COMMUNICATION_MODE_COMPONENT = 2;
    
    /**
     * 推流分辨率类型设置,各分辨率档位的默认码率.
     */
    public static final int VCOM_DEFAULT_FIRST_SCOPE_BITRATE = 120;
    /**
     * Six default bitrates climb from 120 to 2000, one per tier; the first five pair by name with
     * the five width bounds below, and the last, named OTHERS, has no width partner.
     */
    public static final int VCOM_DEFAULT_SECOND_SCOPE_BITRATE = 200;
    public static final int VCOM_DEFAULT_THIRD_SCOPE_BITRATE = 300;
    public static final int VCOM_DEFAULT_FOURTH_SCOPE_BITRATE = 600;
    public static final int VCOM_DEFAULT_FIFTH_SCOPE_BITRATE = 1000;
    public static final int VCOM_DEFAULT_OTHERS_SCOPE_BITRATE = 2000;
    
    /**
     * 推流分辨率类型设置,分辨率具体宽.
     */
    public static final int VCOM_VIDEO_WIDTH_FIRST_SCOPE_SECTION = 200;
    /**
     * Width bounds rise 200, 300, 600, 1000, 2000 and repeat five of the bitrate numbers above,
     * yet a width of 300 and a bitrate of 300 are different quantities that merely share a value.
     */
    public static final int VCOM_VIDEO_WIDTH_SECOND_SCOPE_SECTION = 300;
    public static final int VCOM_VIDEO_WIDTH_THIRD_SCOPE_SECTION = 600;
    public static final int VCOM_VIDEO_WIDTH_FOURTH_SCOPE_SECTION = 1000;
    public static final int VCOM_VIDEO_WIDTH_FIFTH_SCOPE_SECTION = 2000;
    
    /**
     * 视频录制模式.
     */
    public static final String VCOM_RECORDMODE_FOUR1 = "four-1";
    /**
     * Record modes are strings rather than ints, so matching depends on the exact text, for
     * example four-1 or two-2, including case and hyphen.
     */
    public static final String VCOM_RECORDMODE_THREE_1 = "three-1";
    public static final String VCOM_RECORD_MODE_TWO_1 = "two-1";
    public static final String VCOM_RECORD_MODE_TWO_2 = "two-2";
    public static final String VCOM_RECORD_MODE_ONE = "one";
    
    /************************⬆⬆⬆⬆⬆⬆直播部分⬆⬆⬆⬆⬆⬆⬆***************************/
     
    /**
 	 * 视频旋转角度.
 	 */
    public static final int VCOM_VIDEO_ROTATION_0 = 0;
    /**
     * Each rotation value equals its angle in degrees, 0 to 270 in steps of 90, so a sum of two
     * rotations stays in the set only after reducing modulo 360: 180 + 180 = 360 becomes 0.
     */
    public static final int VCOM_VIDEO_ROTATION_90 = 90;
    public static final int VCOM_VIDEO_ROTATION_180 = 180;
    public static final int VCOM_VIDEO_ROTATION_270 = 270;
    
    /**
     * 设置引擎图像输出.
     */
    public static final int VCOM_RENDERER_MODE_CUSTOM = 1;
    /**
     * Values 1 and 2 match the two choices described at the renderer-mode key, 32, where 1 is
     * noted as the default.
     */
    public static final int VCOM_RENDERER_MODE_SYSTEM = 2;
	
	/**
	 * 本地视频源.
	 */
	public static final int VCOM_VIDEO_SOURCE_FLASG_CAMERA = 0;
	/**
	 * Camera and screen take 0 and 1, while external inputs start at 10, so the sources do not
	 * form one contiguous range.
	 */
	public static final int VCOM_VIDEO_SOURCE_FLASG_SCREEN = 1;
	public static final int VCOM_VIDEO_SOURCE_FLASG_EXTERNAL_YUV = 10;
	public static final int VCOM_VIDEO_SOURCE_FLAGS_EXTERNAL_H264 = 11;	
	
	/**
	 * 音频路由模式.
	 */
	public static final int VCOM_ACEROUTINGMODE_SYSTEMDEFAULT = 0;
	/**
	 * Routing modes 0 to 5 line up with the routing-mode key, 33; 0 keeps the system default, and
	 * the remaining five are marked for mobile devices.
	 */
	public static final int VCOM_ACEROUTINGMODE_QUIETEARPIECEORHEADSET = 1;		///< Quiet earpiece or headset.(移动设备有效)
	public static final int VCOM_ACEROUTINGMODE_EARPIECE = 2;					///< 听筒.(移动设备有效）
	public static final int VCOM_ACEROUTINGMODE_LOUDEARPIECE = 3;				///< Loud earpiece(移动设备有效）
	public static final int VCOM_ACEROUTINGMODE_SPEAKERPHONE = 4;				///< Normal speaker（移动设备有效）外放
	public static final int VCOM_ACEROUTINGMODE_LOUDSPEAKERPHONE = 5;			///< Used for piezo alerts(移动设备有效)
	
	/**
	 * 音频源.
	 */
	public static final int VCOM_AUDIOSOURCE_MIC = 1; //<< Microphone.(移动设备有效)
	/**
	 * Audio sources are 1 and 2 only; 0 has no entry in this set.
	 */
	public static final int VCOM_AUDIOSOURCE_COMMUNICATION = 2; //<< Communication.(移动设备有效)
	
    /**
      * Lite 流媒体类型.
      */
    public static final int VCOM_STREAMMEDIATYPE_VIDEO = 1;
    public static final int VCOM_STREAMMEDIATYPE_AUDIO = 2;
    
	/**
	 * 日志级别.
	 */
	public static final int VCOM_LOG_VERBOSE = 1;
	/**
	 * Levels double at each step, 1, 2, 4, 8, and the error level, written as 8 + 8, comes to 16,
	 * so all five are distinct powers of two with one bit each.
	 */
	public static final int VCOM_LOG_DEBUG = 2;
	public static final int VCOM_LOG_INFO = 4;
	public static final int VCOM_LOG_WARN = 8;
	public static final int VCOM_LOG_ERROR = (8 + 8);
	
	/**
	 * SDK版本号.
	 */
	public static final int VCOM_SDKVERSION_STANDARD = 1;
	/**
	 * Two SDK editions, standard 1 and lite 2; many blocks below carry the Lite label.
	 */
	public static final int VCOM_SDKVERSION_LITE = 2;
	
	/**
	 * Lite 多媒体资源控制码.
	 */
	public static final int VCOM_MEDIARESOURCE_CONTROL_DOWNLOAD = 1;
	/**
	 * Resource control codes 1 to 4; the query action 3 here is separate from the query types 1 to
	 * 3 in the resource-engine block further down.
	 */
	public static final int VCOM_MEDIARESOURCE_CONTROL_UPLOAD = 2;
	public static final int VCOM_MEDIARESOURCE_CONTROL_QUERY = 3;
	public static final int VCOM_MEDIARESOURCE_CONTROL_CANCEL = 4;
	
	/**
	 * Lite 视频呼叫控制码.
	 */
	public static final int VCOM_VIDEOCALL_INVITE = 1; // 呼叫
	/**
	 * Call control codes run 1 to 5, and each acknowledgement event in the video-call engine block
	 * is 1000 plus the code, for example accept 3 is acknowledged as 1003.
	 */
	public static final int VCOM_VIDEOCALL_CANCEL = 2; // 取消
	public static final int VCOM_VIDEOCALL_ACCEPT = 3; // 接听
	public static final int VCOM_VIDEOCALL_REJECT = 4; // 拒绝
	public static final int VCOM_VIDEOCALL_BYE = 5; // 挂断
	
	/**
	 * Lite 图片类型.
	 */
	public static final int VCOM_IMAGETYPE_BASE64 = 1;
	/**
	 * Image types say how picture data is carried: inline base64 text 1, a URL 2, or a stream 3.
	 */
	public static final int VCOM_IMAGETYPE_URL = 2;
	public static final int VCOM_IMAGETYPE_STREAM = 3;
	
	/**
	 * 人脸图片类型.
	 */
	public static final int VCOM_FACETYPE_LIVE = 1;
	public static final int VCOM_FACETYPE_IDCARD = 2;
	public static final int VCOM_FACETYPE_WATERMARK = 3;
	public static final int VCOM_FACETYPE_CERT = 4;
	public static final int VCOM_FACETYPE_INFRARED = 5;
	
	/**
	 * Lite HTTP请求方式.
	 */
	public static final int VCOM_SDKCOMMON_TYPE_ENCRYPT = 1;	///< 加密请求（默认）
	/**
	 * Request kinds run 1 to 5, and kind 5 shares both its number and its name with the
	 * online-user-list event 5 below, which reports the status of these requests.
	 */
	public static final int VCOM_SDKCOMMON_TYPE_DECRYPT = 2;	///< 非加密请求
	public static final int VCOM_SDKCOMMON_TYPE_HTTPURL = 3;	///< Demo自定义请求（只支持get请求，ONLY: GET）
	public static final int VCOM_SDKCOMMON_TYPE_MINIMEDIACOM = 4;	///< MiniMeet Server自定义请求
    public static final int VCOM_SDKCOMMON_TYPE_ONLINEUSERLIST = 5; ///< 查询在线池坐席列表（IOS平台）
	
	/**
	  * Lite 视频像素格式.
	  */
	public static final int VCOM_VIDEO_FMT_UNKNOWN = 0;
	/**
	 * Pixel formats run 0 to 14 with 0 meaning unknown, so a zero format stands for no known
	 * layout rather than a real one.
	 */
	public static final int VCOM_VIDEO_FMT_I420 = 1;
	public static final int VCOM_VIDEO_FMT_YV12 = 2;
	public static final int VCOM_VIDEO_FMT_YUV2 = 3;
	public static final int VCOM_VIDEO_FMT_UYVY = 4;
	public static final int VCOM_VIDEO_FMT_IYUV = 5;
	public static final int VCOM_VIDEO_FMT_ARGB = 6;
	public static final int VCOM_VIDEO_FMT_RGB24 = 7;
	public static final int VCOM_VIDEO_FMT_RGB565 = 8;
	public static final int VCOM_VIDEO_FMT_ARGB4444 = 9;
	public static final int VCOM_VIDEO_FMT_ARGB1555 = 10;
	public static final int VCOM_VIDEO_FMT_MJPEG = 11;
	public static final int VCOM_VIDEO_FMT_NV12 = 12;
	public static final int VCOM_VIDEO_FMT_NV21 = 13;
	public static final int VCOM_VIDEO_FMT_RGRA = 14;
	
	/**
	 * SDK Event Type.
	 */
	///< VComSDKMediaEngine
	public static final int VCOM_COMMON_EVENT_MEDIAOBJECT = 1; 						///< 多媒体引擎服务事件，参考VComBusinessDefine.mediaobject_event
	/**
	 * Engine event types run 1 to 7 with no gaps, a separate set from the queue events declared
	 * next.
	 */
	public static final int VCOM_COMMON_EVENT_FIRSTMEDIAFRAME = 2;					///< 首帧事件
	public static final int VCOM_COMMON_EVENT_MINIMEDIACOMLOG = 3;					///< MiniMeet视频会议在线日志
	public static final int VCOM_COMMON_EVENT_MINIMEDIACOM_CONNECT = 4;				///< MiniMeet连接done或down符状态
	public static final int VCOM_COMMON_EVENT_ONLINEUSERLIST = 5;					///< sdkcommon_http请求返回状态
	public static final int VCOM_COMMON_EVENT_MEDIANETWORKSTATE = 6;				///< 音视频网络质量事件，事件参数参考VCOM_NETWORK_STATUS_XXX字段
	public static final int VCOM_COMMON_EVENT_OPENMEDIASTREAMSTATE = 7;				///< 媒体开启状态(1: 成功; 0: 失败)
	
	///< VComSDKQueueEngine
	public static final int VCOM_QUEUEEVENT_CALLING = 305;				///< VCOM_QUEUEEVENT_XXX
	/**
	 * Queue events 300 to 305 are declared out of numeric order, and each of these numbers is also
	 * a queue control code below; for example, 305 is both the calling event and the start-video
	 * control, so the set must be known from context.
	 */
	public static final int VCOM_QUEUEEVENT_RINGING = 304;
	public static final int VCOM_QUEUEEVENT_HANGUPVIDEO = 303;
	public static final int VCOM_QUEUEEVENT_STARTVIDEO = 302;
	public static final int VCOM_QUEUEEVENT_AGENTSERVICE = 300;
	public static final int VCOM_QUEUEEVENT_AGENTSTATUS = 301;
	
	public static final int VCOM_QUEUECTRL_ENTERQUEUE = 100;			///< VCOM_QUEUECTRL_XXX 参考接口注释
	/**
	 * Control codes group by hundreds: the 100s enter and leave the queue, the 200s query it, and
	 * the 300s change agent state or handle video; they are declared out of order, so check for
	 * clashes by value, not by position.
	 */
	public static final int VCOM_QUEUECTRL_LEAVEQUEUE = 101;
	public static final int VCOM_QUEUECTRL_QUERYQUEUEINFO = 200;
	public static final int VCOM_QUEUECTRL_QUREYQUEUELENGTH = 201;
	public static final int VCOM_QUEUECTRL_CHECKIN = 300;
	public static final int VCOM_QUEUECTRL_CHECKOUT = 301;
	public static final int VCOM_QUEUECTRL_READYSERVICE = 302;
	public static final int VCOM_QUEUECTRL_BUSYSERVICE = 303;
	public static final int VCOM_QUEUECTRL_STARTVIDEO = 305;
	public static final int VCOM_QUEUECTRL_HANGUPVIDEO = 306;
	public static final int VCOM_QUEUECTRL_QUEUEAGENTCOUNT = 321;
	public static final int VCOM_QUEUECTRL_SKILLAGENTCOUNT = 320;
	public static final int VCOM_QUEUECTRL_FORWARDINGAGENT = 310;
	public static final int VCOM_QUEUECTRL_PAUSESERVICE = 304;
	
	/**
	 * Results for codes 100 to 201 reuse the control code itself (enter 100 gives result 100),
	 * while agent-state results add 1000 (check-in 300 gives 1300, forwarding 310 gives 1310);
	 * start-video 305 and hang-up 306 have no 1000-offset result here.
	 */
	public static final int VCOM_QUEUEEVENT_ENTERRESULT = 100;			///< VCOM_QUEUEEVENT_XXX 参考接口注释
	public static final int VCOM_QUEUEEVENT_LEAVERESULT = 101;
	public static final int VCOM_QUEUEEVENT_QUERYQUEUEINFO = 200;
	public static final int VCOM_QUEUEEVENT_QUREYQUEUELENGTH = 201;
	public static final int VCOM_QUEUEEVENT_QUEUESTATUS = 202;
	public static final int VCOM_QUEUEEVENT_CHECKIN = 1300;  ///<触屏签到结果
	public static final int VCOM_QUEUEEVENT_CHECKOUT = 1301;  ///<触屏签退结果
	public static final int VCOM_QUEUEEVENT_READYSERVICE = 1302;   ///<置闲结果  1:成功，0:失败
	public static final int VCOM_QUEUEEVENT_BUSYSERVICE = 1303;  ///<取消置闲结果 1:成功，0:失败
	public static final int VCOM_QUEUEEVENT_PAUSESERVICE = 1304;  ///<小休结果 1:成功，0:失败
	public static final int VCOM_QUEUEEVENT_QUEUEAGENTCOUNT = 1321;  ///<所在队列坐席状态
	public static final int VCOM_QUEUEEVENT_SKILLAGENTCOUNT = 1320;  ///<关注技能坐席状态
	public static final int VCOM_QUEUEEVENT_FORWARDINGAGENT = 1310;  ///<转接坐席通知 该通知由服务器触发
	
	
	///< VComSDKVideoEngine
	public static final int VCOM_DEVICETYPE_CELLPHONE = 1;
	/**
	 * Device type values 1 to 3, paired by name with the device-type key, 37.
	 */
	public static final int VCOM_DEVICETYPE_WATCH =  2;
	public static final int VCOM_DEVICETYPE_TVSETTOPBOX =  3;
	
	///< VComSDKVideoCallEngine
	public static final int VCOM_VIDEOCALLEVENT_RINGING = 101;
	/**
	 * Call progress events 101 to 105 run from ringing to end of video and are a separate set from
	 * the 1001 to 1005 acknowledgements that answer each control code.
	 */
	public static final int VCOM_VIDEOCALLEVENT_BYCANCEL = 102;
	public static final int VCOM_VIDEOCALLEVENT_BYREJECT = 103;
	public static final int VCOM_VIDEOCALLEVENT_VIDEOING = 104;
	public static final int VCOM_VIDEOCALLEVENT_VIDEOEND = 105;
	
	public static final int VCOM_VIDEOCALLEVENT_ACK_INVITE = 1001;
	public static final int VCOM_VIDEOCALLEVENT_ACK_CANCEL = 1002;
	public static final int VCOM_VIDEOCALLEVENT_ACK_ACCEPT = 1003;
	public static final int VCOM_VIDEOCALLEVENT_ACK_REJECT = 1004;
	public static final int VCOM_VIDEOCALLEVENT_ACK_BYE = 1005;
	
	///< VComSDKFileSendEngine
	public static final int VCOM_SENDFILE_CTRLCODE_PAUSE = 1;
	/**
	 * File-send control codes do not line up with the result codes below: pause is 1 here but 3
	 * there, and resume is 3 here but 4 there, so a control code cannot be reused as a result
	 * code.
	 */
	public static final int VCOM_SENDFILE_CTRLCODE_STOP = 2;
	public static final int VCOM_SENDFILE_CTRLCODE_RESUME = 3;
	public static final int VCOM_SENDFILE_CTRLCODE_SPEED = 4;			///< 当前无效,目前不足以支持此功能
	
	public static final int VCOM_SENDFILE_CODE_START = 1;
	public static final int VCOM_SENDFILE_CODE_STOP = 2;
	public static final int VCOM_SENDFILE_CODE_PAUSE = 3;
	public static final int VCOM_SENDFILE_CODE_RESUME = 4;
	public static final int VCOM_SENDFILE_CODE_SPEED = 5;
	
	/**
	 * Progress reports use 10, apart from the state results 1 to 5, so a progress update and a
	 * state change can be told apart by value.
	 */
	public static final int VCOM_SENDFILE_CODE_PROGRESS = 10;
	
	///< VComSDKMediaSource   MediaSource
	public static final int VCOM_MEDIASOURCE_CTRLCODE_OPEN = 1;
	public static final int VCOM_MEDIASOURCE_CTRLCODE_PAUSE = 2;
	public static final int VCOM_MEDIASOURCE_CTRLCODE_STOP = 3;
	public static final int VCOM_MEDIASOURCE_CTRLCODE_SEEK = 4;
	
	/**
	 * Start and finish events use 4 and 5, and 4 is also the seek control above, so an event value
	 * and a control value cannot be compared directly.
	 */
	public static final int VCOM_MEDIASOURCE_EVETYPE_START = 4;
	public static final int VCOM_MEDIASOURCE_EVETYPE_FINISH = 5;
	
	///< VComSDKMediaResourceEngine
	public static final int VCOM_MEDIARESOURCE_TYPE_UNKNOW = 0;				///< VCOM_MEDIARESOURCE_TYPE_XXX
	/**
	 * Resource types start at 0 for unknown, and the type, status and query-type sets in this
	 * engine each restart their numbering, so 1 means PPT, prepare or status depending on the set.
	 */
	public static final int VCOM_MEDIARESOURCE_TYPE_PPT = 1;
	public static final int VCOM_MEDIARESOURCE_TYPE_VIDEO = 2;
	public static final int VCOM_MEDIARESOURCE_TYPE_AUDIO = 3;
	public static final int VCOM_MEDIARESOURCE_TYPE_IMAGE = 4;
	public static final int VCOM_MEDIARESOURCE_TYPE_COMPRESSED = 5;
	public static final int VCOM_MEDIARESOURCE_TYPE_COMMONFILE = 6;
	
	public static final int VCOM_MEDIARESOURCE_STATUS_UNKNOW = 0;			///< VCOM_MEDIARESOURCE_STATUS_XXX
	public static final int VCOM_MEDIARESOURCE_STATUS_PREPARE = 1;
	public static final int VCOM_MEDIARESOURCE_STATUS_TRANSMITTING = 2;
	public static final int VCOM_MEDIARESOURCE_STATUS_TRANSFAIL = 3;
	public static final int VCOM_MEDIARESOURCE_STATUS_PAUSE = 4;
	public static final int VCOM_MEDIARESOURCE_STATUS_CANCEL = 5;
	public static final int VCOM_MEDIARESOURCE_STATUS_COMPLETE = 6;
	public static final int VCOM_MEDIARESOURCE_STATUS_STOP = 7;
	
	public static final int VCOM_MEDIARESOURCE_QUERYTYPE_STATUS = 1;	///< VCOM_MEDIARESOURCE_QUERYTYPE_XXX
	public static final int VCOM_MEDIARESOURCE_QUERYTYPE_PROGRESS = 2;
	public static final int VCOM_MEDIARESOURCE_QUERYTYPE_CONFIGINFO = 3;
	
	///< VComSDKConferenceEngine
	public static final int VCOM_CONFERENCE_ACTIONCODE_JOIN = 1;
	public static final int VCOM_CONFERENCE_ACTIONCODE_EXIT = 2;
	
	///< MiniMeet
	public static final int VCOM_MEDIAINFO_PLAYTIME = 2;
	public static final int VCOM_MEDIAINFO_DURATION = 5;
	
	///< MediaFile
	public static final int VCOM_MEDIAFILE_STATUS_NOTLOADED = 0;	///< VCOM_MEDIAFILE_STATUS_XXX
	/**
	 * Media file status starts at 0 for not loaded, so a zero status means no file is loaded.
	 */
	public static final int VCOM_MEDIAFILE_STATUS_LOADED = 1; 
	public static final int VCOM_MEDIAFILE_STATUS_PLAYING = 2;
	public static final int VCOM_MEDIAFILE_STATUS_PAUSED = 3;
	public static final int VCOM_MEDIAFILE_STATUS_STOPPED = 4;
	
	/**
	 * Event numbers and the command numbers below agree for load 1 and play 2 but then diverge:
	 * pause is event 3 but command 4, and stop is event 4 but command 5.
	 */
	public static final int VCOM_MEDIAFILE_EVENT_LOAD = 1;			///< VCOM_MEDIAFILE_EVENT_XXX
	public static final int VCOM_MEDIAFILE_EVENT_PLAY = 2;
	public static final int VCOM_MEDIAFILE_EVENT_PAUSE = 3;
	public static final int VCOM_MEDIAFILE_EVENT_STOP = 4;
	
	public static final int VCOM_MEDIAFILE_CMD_LOAD = 1;			///< VCOM_MEDIAFILE_CMD_XXX
	/**
	 * Commands 6 to 9 unload the file or read information rather than change playback, and they
	 * have no matching event.
	 */
	public static final int VCOM_MEDIAFILE_CMD_PLAY = 2;
	public static final int VCOM_MEDIAFILE_CMD_JUMP = 3;
	public static final int VCOM_MEDIAFILE_CMD_PAUSE = 4;
	public static final int VCOM_MEDIAFILE_CMD_STOP = 5;
	public static final int VCOM_MEDIAFILE_CMD_UNLOAD = 6;
	public static final int VCOM_MEDIAFILE_CMD_GETMEDIAINFO = 7;
	public static final int VCOM_MEDIAFILE_CMD_GETSTATUS = 8;
	public static final int VCOM_MEDIAFILE_CMD_GETCURRENTPTS = 9;
	
	///< VCom Security
	public static final int VCOM_SDK_PROTOCOL_TCPUDP = 0;
	/**
	 * Protocol values 0 to 3 line up with the protocol key, 38; 0 is a real choice, TCP with UDP,
	 * and not an unset marker.
	 */
	public static final int VCOM_SDK_PROTOCOL_TCP = 1;
	public static final int VCOM_SDK_PROTOCOL_HTTP = 2;
	public static final int VCOM_SDK_PROTOCOL_HTTPS = 3;
	
	///< Health 
	public static final int VCOM_NETWORK_STATUS_GREAT = 1;
	public static final int VCOM_NETWORK_STATUS_NORMAL = 2;
	public static final int VCOM_NETWORK_STATUS_BAD = 3;
	public static final int VCOM_NETWORK_STATUS_POOR = 4;
	
	///< VCom Health 
	public static final int VCOM_NETWORK_TYPE_UNKNOW = 0;
	/**
	 * Network type numbers do not follow generation order (4G is 2, 5G is 3, 2G is 4, 3G is 5), so
	 * comparing the numbers does not rank the networks.
	 */
	public static final int VCOM_NETWORK_TYPE_WIFI = 1;
	public static final int VCOM_NETWORK_TYPE_4G = 2;
	public static final int VCOM_NETWORK_TYPE_5G = 3;
	public static final int VCOM_NETWORK_TYPE_2G = 4;
	public static final int VCOM_NETWORK_TYPE_3G = 5;
	
	///< VComSDKMedia  IVcomAgentService 服务类型
	public static final int VCOM_AGENT_SERVICE_STATUS_INIT = 0;
	/**
	 * Agent service states run 0 to 7 with no gaps, starting from init at 0.
	 */
	public static final int VCOM_AGENT_SERVICE_STATUS_PREPARE = 1;
	public static final int VCOM_AGENT_SERVICE_STATUS_IDLE = 2;
	public static final int VCOM_AGENT_SERVICE_STATUS_VIDEO = 3;
	public static final int VCOM_AGENT_SERVICE_STATUS_PAUSE = 4;
	public static final int VCOM_AGENT_SERVICE_STATUS_STOP = 5;
	public static final int VCOM_AGENT_SERVICE_STATUS_FILE = 6;
	public static final int VCOM_AGENT_SERVICE_STATUS_CALLING = 7;
	
	
	
    /**
     * 0x00010000 is 65536, above every ability number defined below, the largest being 34, and
     * above every provider number, the largest being 1000.
     */
    public static final int VCOM_AIABILITY_MAXVALUE = 0x00010000;
    
    /* Vcom sdk内置提供的能力类型 */
    public static final int VCOM_AIABILITY_TTS = 1;                         ///< TTS语音合成
    /**
     * Ability numbers group by tens: 1 for speech synthesis, the 10s for speech recognition, the
     * 20s for OCR and the 30s for face work; the OCR entries are declared after the face ones, so
     * read the values, not the order.
     */
    public static final int VCOM_AIABILITY_ASR_AWORD = 10;                  ///< ASR唤醒
    public static final int VCOM_AIABILITY_ASR_FILE = 11;                   ///< ASR文件识别
    public static final int VCOM_AIABILITY_ASR_STREAM = 12;                 ///< ASR流识别
    public static final int VCOM_AIABILITY_ASR_LIVE = 13;                   ///< ASR语音识别
    public static final int VCOM_AIABILITY_AFR_DETECT = 30;                 ///< 人脸检测
    public static final int VCOM_AIABILITY_AFR_COMPARE = 31;                ///< 人脸比对
    public static final int VCOM_AIABILITY_AFR_COMPARE_STREAM = 32;         ///< 流图二次比对
    public static final int VCOM_AIABILITY_AFR_LIVE = 33;                   ///< 活体检测
    public static final int VCOM_AIABILITY_AFR_DETECT_STREAM = 34;          ///< 活体二次校验
    public static final int VCOM_AIABILITY_OCR_IDCARD = 20;                 ///< OCR识别身份证
    public static final int VCOM_AIABILITY_OCR_BANKCARD = 21;               ///< OCR识别银行卡
    
    /**
     * Ability events are 1 while processing is still under way and 2 once a result is ready.
     */
    public static final int VCOM_AIABILITY_EVENT_PROCESSING = 1;            ///< 正在处理中
    public static final int VCOM_AIABILITY_EVENT_RESULT = 2;                ///< 处理结果
    
    /**
     * Provider codes 1 to 4 run in sequence, and the built-in provider jumps to 1000, so this set
     * assigns no value from 5 to 999.
     */
    public static final int VCOM_AIABILITY_COMPANY_BAIDU = 1;               ///< 百度
    public static final int VCOM_AIABILITY_COMPANY_ALIYUN = 2;              ///< 阿里云
    public static final int VCOM_AIABILITY_COMPANY_PACHIRA = 3;             ///< 帕奇拉  拆分 0x 30->序号 01 ->公司
    public static final int VCOM_AIABILITY_COMPANY_HUNDSUN = 4;             ///< 恒生
    public static final int VCOM_AIABILITY_COMPANY_GARREZA = 1000;        ///< SDK内置能力对象 拆分 32->序号 1000 ->公司   
    
}
