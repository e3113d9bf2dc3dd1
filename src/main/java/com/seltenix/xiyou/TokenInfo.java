/*
 * Parses the token answer into an access token and its expiry, and can write them back as JSON
 * under the same keys. parseJson returns null unless a non-empty access_token is present.
 */
package com.seltenix.xiyou;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问令牌
 */
public class TokenInfo {

	private String mAccessToken;

	private long mExpiresIn;

	/**
	 * 解析服务器应答的 JSON，没有令牌时返回null
	 */
	public static TokenInfo parseJson(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			TokenInfo tokenInfo = new TokenInfo();
			tokenInfo.mAccessToken = json.optString("access_token");
			// optLong gives 0 when expires_in is absent or not a number, so a token without an
			// expiry still parses.
			tokenInfo.mExpiresIn = json.optLong("expires_in");
			// Unlike QihooUserInfo, a missing token rejects the whole answer here, so callers only
			// ever receive a token they can use, or null.
			return TextUtils.isEmpty(tokenInfo.mAccessToken) ? null : tokenInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", mAccessToken);
			json.put("expires_in", mExpiresIn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
