/*
 * Defines the SDK event listener that VComMediaSDK's SetSDKEvent passes to the proxy's
 * addEventListener. It covers connection loss, kick-out, login, conference results and users,
 * messages, recording, snapshots, queues, network reports, video calls, media resources and files,
 * AI ability, common events and file sending.
 */
package com.garreza.mediasdk;

/**
 * Every parameter is positional and named only by its argN index. An implementation must provide
 * all of the callbacks, because the interface declares no default methods.
 */
public interface VComSDKEvent
{

	// 连接断开
	void OnDisconnect(final int arg0);

	// 被服务器踢出事件
	void OnServerKickout(final int arg0);

	// 登录SDK服务器结果
	void OnLoginSystem(final String arg0, final int arg1, final int arg2);

	// 会议结果
	void OnConferenceResult(final int arg0, final String arg1, final int arg2);

	// 会议中人员或者在线情况
	void OnConferenceUser(final String arg0, final int arg1, final String arg2);

	// SDK接收到文本消息事件
	void OnReceiveMessage(final String arg0, final int arg1, final String arg2);

	// VC SDK消息已发送事件
	void OnSendMessage(final int arg0, final int arg1);

	// VC SDK录像结果回调事件
	void OnRecordResult(final String arg0, final int arg1, final int arg2, final String arg3, final int arg4,
			final int arg5, final String arg6, final String arg7);

	// VC SDK截图结果回调事件
	void OnSnapShotResult(final String arg0, final int arg1, final int arg2, final String arg3, final String arg4,
			final String arg5);

	// VC SDK队列事件
	void OnQueueEvent(final int arg0, final int arg1, final String arg2);

	// VC SDK网络上报
	void OnNetworkReportsEvent(final String arg0, final int arg1, final int arg2, final int arg3, final int arg4, final int arg5,
			final String arg6);

	// VC SDK视频通话事件
	void OnVideoCallEvent(final int arg0, final int arg1, final String arg2);

	// VC SDK媒体资源文件事件
	void OnMediaResourceResult(final String arg0, final int arg1, final int arg2, final String arg3, final String arg4,
			final String arg5);

	// VC SDK媒体文件事件
	void OnMediaFileControlEvent(final int arg0, final int arg1, final int arg2, final String arg3);

	// VC SDK AI能力事件
	void OnAIAbilityEvent(final int arg0, final int arg1, final String arg2);

	// VC SDK通用事件
	void OnSDKCommEvent(final int arg0, final int arg1, final int arg2, final String arg3);

	// VC SDK发送文件事件
	void OnSendFileStatus(final int arg0, final int arg1, final int arg2, final String arg3, final int arg4, final int arg5, final String arg6);
}
