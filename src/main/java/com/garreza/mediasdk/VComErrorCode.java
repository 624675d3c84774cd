/*
 * Defines the integer result codes for the media SDK as public static final int constants, with no
 * methods or state. Zero marks success and every other code is positive, grouped into numeric
 * blocks: 100 to 145 internal, 200 to 207 queue, 240 to 253 AI, 400 to 427 network and login, 500
 * to 506 conference, 530 to 532 and 640 to 647 media, 600 to 611 file transfer, 700 to 719
 * recording, 750 to 763 certificate and 800 to 806 download. No two constants share a value, so a
 * caller can map any code back to exactly one constant by equality or a switch.
 */
package com.garreza.mediasdk;

/**
 * 错误码定义
 *
 */
public class VComErrorCode {
    // === sdk内部错误 ===
    /**
     * 操作成功
     */
    final static public int VCOM_ERROR_SUCCESS = 0;
    /**
     * sdk没有初始化
     */
    final static public int VCOM_ERROR_NOTINIT = 100;
    /**
     * 未知错误
     */
    final static public int VCOM_ERROR_UNKNOWED = 101;
    /**
     * 内存操作错误
     */
    final static public int VCOM_ERROR_MEMORYFAIL = 102;
    /**
     * 会话无效
     */
    final static public int VCOM_ERROR_SESSIONINVALID = 103;

    /**
     * 底层sdk out of buffers
     */
    final static public int VCOM_ERROR_BUFFERSMALL = 104;
    /**
     * 参数错误
     */
    final static public int VCOM_ERROR_INVALIDPARAM = 105;
    /**
     * 系统错误
     */
    final static public int VCOM_ERROR_SYSTEMERR = 106;
    /**
     * 无数据
     */
    final static public int VCOM_ERROR_NOTDATA = 107;
    /**
     * 模块不存在
     */
    final static public int VCOM_ERROR_MODULENOTEXIST = 108;
    /**
     * 设备操作失败
     */
    final static public int VCOM_ERROR_DEVICEOPERFAIL = 109;
    /**
     * 设备已打开
     */
    final static public int VCOM_ERROR_DEVICEISOPENED = 110;
    /**
     * 打包失败
     */
    final static public int VCOM_ERROR_PACKAGE_FAIL = 111;
    /**
     * 投递句柄失败
     */
    final static public int VCOM_ERROR_DELIVERHANDER = 112;
    /**
     * 任务已经存在
     */
    final static public int VCOM_ERROR_TASKALREADYEXIST = 113;
    /**
     * 任务不存在
     */
    final static public int VCOM_ERROR_TASKNONENTITY = 114;

    /**
     * 没有实体路径
     */
    final static public int VCOM_ERROR_PATHNONENTITY = 115;
    /**
     * 不允许重复绑定
     */
    final static public int VCOM_ERROR_NOTALLOWREBINDING = 116;
    /**
     * 不允许打开多个
     */
    final static public int VCOM_ERROR_NOTALLOWOPENMULTIPLE = 117;
    /**
     * 无法打开媒体文件
     */
    final static public int VCOM_ERROR_CANNOTOPENMEDIA = 118;
    /**
     * 不支持的音频参数
     */
    final static public int VCOM_ERROR_NOTSUPPORTEDAUDIOPAR = 119;
    /**
     * 不支持的视频参数
     */
    final static public int VCOM_ERROR_NOTSUPPORTEDVIDEOPAR = 120;
    /**
     * 视频编码器为打开
     */
    final static public int VCOM_ERROR_NOTOPENVIDEOENCODER = 121;

    // 100-199为sdk内部错误
    /**
     * 视频解码器未打开
     */
    final static public int VCOM_ERROR_NOTOPENVIDEODECODER = 122;
    /**
     * 音频编码器为打开
     */
    final static public int VCOM_ERROR_NOTOPENAUDIOENCODER = 123;
    /**
     * 音频解码器未打开
     */
    final static public int VCOM_ERROR_NOTOPENAUDIODECODER = 124;
    /**
     * 媒体操作相关
     */
    final static public int VCOM_ERROR_MEDIAPROCESS = 129;

    /**
     * 通道不存在
     */
    final static public int VCOM_ERROR_CHANNEL_NOTEXIST = 130;
    /**
     * 用户编号不存在
     */
    final static public int VCOM_ERROR_USERCODE_NOTEXIST = 131;

    /**
     * 无效的数据包
     */
    final static public int VCOM_ERROR_INVALID_PACKETNO = 132;
    /**
     * 上一个任务还没结束
     */
    final static public int VCOM_ERROR_TASKUNFINISHED = 133;

    /**
     * 释放操作失败
     */
    final static public int VCOM_ERROR_RELEASE = 134;
    /**
     * 数据库操作失败
     */
    final static public int VCOM_ERROR_DBFAIL = 135;
    /**
     * 功能操作太频繁、数据还没准备好直接返回
     */
    final static public int VCOM_ERROR_DATAPREPARE = 136;
    /**
     * 数据已经存在
     */
    final static public int VCOM_ERROR_DATAEXIST = 137;
    /**
     * 数据编码失败
     */
    final static public int VCOM_ERROR_ENCODEFAIL = 138;
    /**
     * 数据解码失败
     */
    final static public int VCOM_ERROR_DECODEFAIL = 139;
    /**
     * 视频链繁忙
     */
    final static public int VCOM_ERROR_VIDEOBUSY = 140;
    /**
     * 重复呼叫
     */
    final static public int VCOM_ERROR_REPEATCALL = 141;
    /**
     * 视频呼叫状态错误
     */
    final static public int VCOM_ERROR_VIDEOCALLSTATUS = 142;

    /**
     * 文件路径不能写入
     */
    final static public int VCOM_ERROR_NOTWRITEPATH = 126;

    /**
     * 无效音频时间戳
     */
    final static public int VCOM_ERROR_INVALID_TIMESTAMP = 143;

    /**
     * 无效操作
     */
    final static public int VCOM_ERROR_INVALID_OPERATION = 144;

    /**
     * 设备权限被拒绝
     */
    final static public int VCOM_ERROR_DEVICEPERMISSIONDENIED = 145;

    /**
     * 设备未打开
     */
    final static public int VCOM_ERROR_DEVICEDIDNOTOPEN = 125;

    /**
     * 用户对象无效
     */
    final static public int VCOM_ERROR_USEROBJECT_INVALID = 127;

    // 底层库错误
    /**
     * 加载dll失败
     */
    final static public int VCOM_ERROR_LOADDLLFAIL = 128;

    // === sdk内部错误 ===

    // 服务器返回错误码: 200-399
    /**
     * 无效的队列
     */
    final static public int VCOM_ERROR_QUEUE_NOEXIST = 200;
    /**
     * 已注册过队列,在队列中
     */
    final static public int VCOM_ERROR_QUEUE_INQUEUEING = 201;
    /**
     * 未加入任何队列
     */
    final static public int VCOM_ERROR_QUEUE_NOTINQUEUE = 202;
    /**
     * 员工不是在线状态
     */
    final static public int VCOM_ERROR_QUEUE_AGENTSTATUS = 203;
    /**
     * 座席录音路由服务故障
     */
    final static public int VCOM_ERROR_QUEUE_ROUTESERVICE = 204;
    /**
     * 录音信息不正确
     */
    final static public int VCOM_ERROR_QUEUE_IDENTITY = 205;
    /**
     * 拒绝会话
     */
    final static public int VCOM_ERROR_QUEUE_REJECT = 206;
    /**
     * 员工离开队列
     */
    final static public int VCOM_ERROR_QUEUE_AGENTEXIT = 207;

    /**
     * 网络错误
     */
    final static public int VCOM_ERROR_SOCKETERROR = 401;
    /**
     * 功能权限限制
     */
    final static public int VCOM_ERROR_FUNCLIMITED = 400;
    /**
     * 域名解析失败
     */
    final static public int VCOM_ERROR_DNSRESOLUTION = 402;
    /**
     * 链接关闭
     */
    final static public int VCOM_ERROR_LINKCLOSE = 403;
    /**
     * sdk激活码无效
     */
    final static public int VCOM_ERROR_KICKOUT_LICENSE = 404;
    /**
     * 超过最大用户数
     */
    final static public int VCOM_ERROR_OVER_USERCOUNT = 405;
    /**
     * 重复登录
     */
    final static public int VCOM_ERROR_RELOGIN = 406;
    /**
     * 未登录
     */
    final static public int VCOM_ERROR_NOTLOGIN = 407;
    /**
     * 超时
     */
    final static public int VCOM_ERROR_TIMEOUT = 408;
    /**
     * 踢出
     */
    final static public int VCOM_ERROR_KICKOUT = 409;
    /**
     * 已经登录
     */
    final static public int VCOM_ERROR_HAD_LOGINED = 410;
    /**
     * 证书验证失败
     */
    final static public int VCOM_ERROR_CERTIFY_FAIL = 411;
    /**
     * 非法协议
     */
    final static public int VCOM_ERROR_PROTOCOL_INVILID = 412;
    /**
     * 登出
     */
    final static public int VCOM_ERROR_LOGOUT = 413;
    /**
     * 服务器踢出有同名用户
     */
    final static public int VCOM_ERROR_KICKOUT_USERCODE = 414;

    /**
     * session过期
     */
    final static public int VCOM_ERROR_SESSION_EXPIRED = 415;
    /**
     * 版本低
     */
    final static public int VCOM_ERROR_LOW_VERSION = 416;

    /**
     * 重连
     */
    final static public int VCOM_ERROR_RECONNECT_SESSION = 417;

    /**
     * 网络链接差
     */
    final static public int VCOM_ERROR_LOW_NETWORK = 418;
    /**
     * 网络未连接
     */
    final static public int VCOM_ERROR_NOT_CONNECTED = 419;
    /**
     * 手动断开连接
     */
    final static public int VCOM_ERROR_MANUALDISCONNECT = 420;

    /**
     * 证书过期
     */
    final static public int VCOM_ERROR_CERTIFY_EXPORED = 421;
    /**
     * 密码问题
     */
    final static public int VCOM_ERROR_PASSWORD = 422;

    /**
     * 服务器公钥错误
     */
    final static public int VCOM_ERROR_SERVERPUBKEY = 423;

    /**
     * 签名验证为空
     */
    final static public int VCOM_ERROR_SIGNATURE_EMPTY = 424;

    /**
     * 签名验证为非法
     */
    final static public int VCOM_ERROR_SIGNATURE_INVALID = 425;

    /**
     * 验签服务有问题
     */
    final static public int VCOM_ERROR_PUBKEY_VERIFY = 426;
    /**
     * 签名与用户无关（无权访问）
     */
    final static public int VCOM_ERROR_SIGNATURE_USERCODE = 427;

    // AI相关错误
    /**
     * 用户信息证件错误
     */
    final static public int VCOM_ERROR_AI_COMPANY = 240;
    /**
     * 请求失败
     */
    final static public int VCOM_ERROR_AI_REQUESTFAIL = 241;

    /**
     * 获取token失败
     */
    final static public int VCOM_ERROR_AI_FAILGETTOKEN = 244;

    /***
     * 不支持的AI功能
     */
    final static public int VCOM_ERROR_AI_NOTSUPPORT = 242;

    /**
     * 音频数据为静音
     */
    final static public int VCOM_ERROR_AI_MUTEAUDIODATA = 243;

    /**
     * Value 246 belongs to the AI block, whose declarations are out of numeric order (244, 242,
     * 243, 246, 247, 245, 251, 249, 250, 248, 252, 253). A new AI code must therefore be chosen by
     * scanning the whole block, not by adding one to the line above: here the line before holds
     * 243, and 244 is already used by a constant declared earlier.
     */
    final static public int VCOM_ERROR_AI_NOTEXISTSCOPE = 246;
    /***
     * key不存在
     */
    final static public int VCOM_ERROR_AI_NOTEXISTKEY = 247;

    /**
     * token无效,需重新绑定
     */
    final static public int VCOM_ERROR_AI_INVALIDTOKEN = 245;

    /***
     * AI处理失败
     */
    final static public int VCOM_ERROR_AI_AIDEALFAIL = 251;

    /**
     * 人脸遮挡
     */
    final static public int VCOM_ERROR_AI_FACECOVER = 249;

    /**
     * 人脸不清晰
     */
    final static public int VCOM_ERROR_AI_FACEFUZZY = 250;

    /**
     * 无人脸
     */
    final static public int VCOM_ERROR_AI_NOFACE = 248;

    /**
     * 非活体
     */
    final static public int VCOM_ERROR_AI_NOALIVE = 252;

    /**
     * 253 is the top of the AI block, and every value from 240 up to it is used exactly once, so
     * the block holds 14 codes with no gaps.
     */
    final static public int VCOM_ERROR_AI_INVALID_IMAGE = 253;

    // 证书验证错误
    final static public int VCOM_ERROR_CERT_INVALID = 750;
    /**
     * 找不到证书
     */
    final static public int VCOM_ERROR_CERT_FILENOTEXIST = 751;
    /**
     * The certificate block starts at 750 with the constant above and climbs by one per line
     * through 763. No constant in the class falls between 648 and 699 or between 720 and 749, so
     * these codes cannot collide with the media request, file or recording blocks.
     */
    final static public int VCOM_ERROR_CERT_READFILE_FAIL = 752;
    final static public int VCOM_ERROR_CERT_CONTENT_FAIL = 753;
    final static public int VCOM_ERROR_CERT_UKEY_NOTMATCH = 754;
    final static public int VCOM_ERROR_CERT_DOMAIN_NOTMATCH = 755;
    final static public int VCOM_ERROR_CERT_NOSUPPORTTYPE = 756;
    final static public int VCOM_ERROR_CERT_DEADLINE = 757;
    final static public int VCOM_ERROR_CERT_NOUPDATE = 758;
    /**
     * Each of these is a compile-time constant, so the compiler copies its value, here 759, into
     * the class files of any code that uses it. Changing a number therefore requires those callers
     * to be recompiled, or they keep comparing against the old value.
     */
    final static public int VCOM_ERROR_CERT_IP_NOTMAYCH = 759;
    /**
     * 证书域名解析失败
     */
    final static public int VCOM_ERROR_CERT_DOMAIN_RESOLU_FAIL = 760;
    final static public int VCOM_ERROR_CERT_PLATFORM_NOMATCH = 761;
    final static public int VCOM_ERROR_CERT_HD_NOMATCH = 762;
    /**
     * 763 is the highest certificate code; a new certificate constant would take 764, which no
     * other constant in the class uses.
     */
    final static public int VCOM_ERROR_CERT_HD_EMPTY = 763;

    // 会议错误---

    /**
     * 视频会议没有找到
     */
    final static public int VCOM_ERROR_CONF_NOTEXIST = 500;
    /**
     * 成员已经在会议中
     */
    final static public int VCOM_ERROR_CONF_HADIN = 501;
    /**
     * 成员不在会议中
     */
    final static public int VCOM_ERROR_CONF_NOTIN = 502;
    /**
     * 成员在别地方加入
     */
    final static public int VCOM_ERROR_CONF_HADINOTHER = 503;
    /**
     * 接口调用顺序错误
     */
    final static public int VCOM_ERROR_CONF_MODULTERR = 504;
    /**
     * 正在重新加入
     */
    final static public int VCOM_ERROR_CONF_REJOINCONF = 505;
    /**
     * 用户已经反应
     */
    final static public int VCOM_ERROR_CONF_REACTION = 506;

    // 会议错误---

    // 媒体错误----
    /**
     * 没找到媒体文件
     */
    final static public int VCOM_ERROR_MEDIA_EXIST = 530;
    /**
     * 无权访问媒体
     */
    final static public int VCOM_ERROR_MEDIA_NONAUTHORITY = 531;
    /**
     * 媒体源不存在
     */
    final static public int VCOM_ERROR_MEDIA_SOURCENOEXIST = 532;

    // 媒体错误----

    // 媒体请求----
    /**
     * 本地UDP包未到达
     */
    final static public int VCOM_ERROR_MEDIA_LOCAL_UDPARRIVE = 640;
    /**
     * 远端UDP包未到达
     */
    final static public int VCOM_ERROR_MEDIA_REMOTE_UDPARRIVE = 641;
    /**
     * 不能请求自己的媒体
     */
    final static public int VCOM_ERROR_MEDIA_REQUEST_MYSELF = 642;
    /**
     * 请求重复提交
     */
    final static public int VCOM_ERROR_MEDIA_REQUEST_AGAIN = 643;
    /**
     * 正在请求中
     */
    final static public int VCOM_ERROR_MEDIA_REQUEST_ING = 644;
    /**
     * 拉流失败
     */
    final static public int VCOM_ERROR_PULL_FAILED = 645;
    /**
     * 推流失败
     */
    final static public int VCOM_ERROR_PUSH_FAILED = 646;
    /**
     * 无效的URL地址
     */
    final static public int VCOM_ERROR_URL_INVALID = 647;
    // 媒体请求----

    /**
     * 下载失败
     */
    final static public int VCOM_ERROR_DOWNLOAD_FAILED = 800;

    /**
     * Only 800 in the download block carries a description. The values 801 through 806 follow it
     * one per line, so any result between 800 and 806 identifies exactly one download constant.
     */
    final static public int VCOM_ERROR_DOWNLOAD_INVALIAD_URL = 801;

    final static public int VCOM_ERROR_DOWNLOAD_RETURNED_ERROR = 802;

    final static public int VCOM_ERROR_DOWNLOAD_COULDNT_CONNECT = 803;

    /**
     * Being compile-time constants, these values are legal as switch case labels; for example,
     * case VCOM_ERROR_DOWNLOAD_TASK_CANCEL matches a result of 804.
     */
    final static public int VCOM_ERROR_DOWNLOAD_TASK_CANCEL = 804;

    final static public int VCOM_ERROR_DOWNLOAD_FILE_EXIST = 805;

    /**
     * 806 closes the download block and is the largest value declared in the class, so every code
     * here also fits in a short.
     */
    final static public int VCOM_ERROR_DOWNLOAD_MEDIATYPENOMATCH = 806;
    // 文件传输错误
    /**
     * 文件偏移量错误
     */
    final static public int VCOM_ERROR_FILE_OFFSET = 600;
    /**
     * The file-transfer block covers 600 to 611, one step per line in declaration order. A result
     * r is therefore a file-transfer code exactly when 600 <= r <= 611.
     */
    final static public int VCOM_ERROR_FILE_TASKIDINVALID = 601;
    /**
     * Codes are sequential numbers, not bit flags, so they cannot be combined and must be compared
     * whole. For example, 600 | 601 gives 601, which would lose the 600 entirely.
     */
    final static public int VCOM_ERROR_FILE_MD5INVALUD = 602;
    final static public int VCOM_ERROR_FILE_OPENFAIL = 603;
    final static public int VCOM_ERROR_FILE_WRITEFAIL = 604;
    /**
     * 正在传输该文件
     */
    final static public int VCOM_ERROR_FILE_TRANSINGSAME = 605;
    final static public int VCOM_ERROR_FILE_NOTEXIST = 606;
    final static public int VCOM_ERROR_FILE_EMPTY = 607;
    /**
     * 文件数据无效
     */
    final static public int VCOM_ERROR_FILE_DATAINVLID = 608;
    /**
     * 文件传输任务数已达上限
     */
    final static public int VCOM_ERROR_FILE_MAXTASK = 609;
    /**
     * 无效终止码
     */
    final static public int VCOM_ERROR_FILE_INVALIDCODE = 610;
    /**
     * 遍历查找文件错误
     */
    final static public int VCOM_ERROR_FILE_ENUM = 611;
    // 文件传输错误

    // 录制错误
    final static public int VCOM_ERROR_RECORD_VIDEONONENTITY = 700;
    /**
     * Recording codes fill 700 to 719 without gaps and in declaration order. For example, 705 is
     * the sixth constant of the block, counting 700 as the first.
     */
    final static public int VCOM_ERROR_RECORD_AUDIONONENTITY = 701;
    final static public int VCOM_ERROR_RECORD_ADDVIDEOFAIL = 702;
    final static public int VCOM_ERROR_RECORD_ADDAUDIOFAIL = 703;
    final static public int VCOM_ERROR_RECORD_CREATEFILEFAIL = 704;
    final static public int VCOM_ERROR_RECORD_CHANNELSERROR = 705;
    final static public int VCOM_ERROR_RECORD_PARAMS = 706;
    final static public int VCOM_ERROR_RECORD_CRATETASK = 707;
    final static public int VCOM_ERROR_RECORD_MERGE = 708;
    final static public int VCOM_ERROR_RECORD_NOTTASK = 709;
    final static public int VCOM_ERROR_RECORD_FILENOTEXIST = 710;
    /**
     * 已存在录制任务
     */
    final static public int VCOM_ERROR_RECORD_HADTASK = 711;
    final static public int VCOM_ERROR_RECORD_FILEEMPTY = 712;
    final static public int VCOM_ERROR_RECORD_VERFIYFAILED = 713;
    final static public int VCOM_ERROR_RECORD_NOEXIST = 714;
    final static public int VCOM_ERROR_RECORD_AUDIOPARAM = 715;
    final static public int VCOM_ERROR_RECORD_STOPABNORMAL = 716;
    final static public int VCOM_ERROR_RECORD_LONGTIME = 717;
    /**
     * 718 lies inside the recording range even though its name lacks the RECORD part, so a range
     * test such as 700 <= r <= 719 groups it with the recording codes.
     */
    final static public int VCOM_ERROR_STORAGEKIT_FAILED = 718;
    /**
     * 719 closes the recording block; the values from 720 up to 749 are unused, since the
     * certificate codes begin at 750.
     */
    final static public int VCOM_ERROR_RECORD_CANCEL = 719;

}
