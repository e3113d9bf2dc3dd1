/*
 * Callback for the SDK login result: an authorization code on success, otherwise an integer error
 * code.
 */
package com.seltenix.xiyou;

/**
 * 360SDK 登录的应答
 */
public interface SdkAccountListener {

	void onGotAuthorizationCode(String authorizationCode);

	void onGotError(int errCode);
}
