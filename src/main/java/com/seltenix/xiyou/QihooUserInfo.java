/*
 * Turns the user-info JSON answer into an id and a name and back again: parseJson reads the text,
 * isValid tells whether an id came back, and toJsonString writes the same two keys, so a round
 * trip keeps both.
 */
package com.seltenix.xiyou;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360 用户信息
 */
public class QihooUserInfo {

	private String mId;

	private String mName;

	/**
	 * 解析服务器应答的 JSON，格式不对时返回null
	 */
	public static QihooUserInfo parseJson(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			QihooUserInfo userInfo = new QihooUserInfo();
			// optString gives an empty string for a missing key, so an object without "id" still
			// parses and is only rejected later by isValid.
			userInfo.mId = json.optString("id");
			userInfo.mName = json.optString("name");
			return userInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getId() {
		return mId;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(mId);
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", mId);
			json.put("name", mName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
