/*
 * Callback that reports the index of the view switched to.
 */
package com.dorrinex.android.kidswatch.ui.view;

/**
 * 视图切换时的回调接口
 */
public interface OnViewChangeListener {
	public void OnViewChange(int position);
}
