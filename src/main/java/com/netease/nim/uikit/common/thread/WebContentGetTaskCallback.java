package com.netease.nim.uikit.common.thread;

/**
 * Web内容下载异步任务回调
 */
public interface WebContentGetTaskCallback<T> {
	/**
	 * 请求前调用
	 */
	void onPreExcute();
	
	/**
	 * 数据构造完成后调用
	 */
	void onSuccess(T result);


}
