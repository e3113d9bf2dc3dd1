/*
 * 替身：360 游戏 SDK 的回调接口（登录、支付服务不在此重建）。
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
