/*
 * Exchanges an authorization code for an access token at TOKEN_URL, in the same way as
 * QihooUserInfoTask: it stores the listener, builds an encoded GET URL, then parses the answer on
 * the main thread.
 */
package com.seltenix.xiyou;

import android.content.Context;
import android.net.Uri;

/**
 * 用授权码向游戏服务器换取访问令牌
 */
public class TokenInfoTask extends SdkHttpTask {

	private TokenInfoListener mListener;

	public static TokenInfoTask newInstance() {
		return new TokenInfoTask();
	}

	public void doRequest(Context context, String authorizationCode, String appKey, TokenInfoListener listener) {
		mListener = listener;
		String url = Startup.getValueFromSDKFile(context, "TOKEN_URL") + "?code=" + Uri.encode(authorizationCode)
				+ "&app_key=" + Uri.encode(appKey);
		request(url);
	}

	@Override
	protected void onResponse(String response) {
		// A failed request gives null text, which parseJson turns into a null token for the
		// listener.
		mListener.onGotTokenInfo(TokenInfo.parseJson(response));
	}
}
