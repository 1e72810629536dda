package com.torderia.commonUtils.activity;

/**
 * 回调（如返回页面时执行）
 */
public interface CallbackListener {
	void handle();
}
