/*
 * Asks the server at USER_URL for the user who owns an access token. doRequest stores the
 * listener, builds the GET URL and starts the request; SdkHttpTask then calls onResponse on the
 * main thread, which parses the answer and forwards it.
 */
package com.seltenix.xiyou;

import android.content.Context;
import android.net.Uri;

/**
 * 用访问令牌向游戏服务器查询用户信息
 */
public class QihooUserInfoTask extends SdkHttpTask {

	private QihooUserInfoListener mListener;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, String accessToken, String appKey, QihooUserInfoListener listener) {
		mListener = listener;
		// Both values are URI-encoded so that characters such as & or = in a token cannot break
		// the query string.
		String url = Startup.getValueFromSDKFile(context, "USER_URL") + "?access_token=" + Uri.encode(accessToken)
				+ "&app_key=" + Uri.encode(appKey);
		request(url);
	}

	@Override
	protected void onResponse(String response) {
		// A failed request gives a null response, which parses to null, so the listener sees every
		// failure as null.
		mListener.onGotUserInfo(QihooUserInfo.parseJson(response));
	}
}
