/*
 * Callback through which QihooUserInfoTask hands back a parsed user, or null, on the main thread.
 */
package com.seltenix.xiyou;

/**
 * 用户信息的应答，失败时 userInfo 为null
 */
public interface QihooUserInfoListener {

	void onGotUserInfo(QihooUserInfo userInfo);
}
