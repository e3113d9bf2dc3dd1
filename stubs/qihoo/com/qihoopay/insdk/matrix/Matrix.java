/*
 * 替身：360 游戏 SDK 的入口 Matrix（登录、支付服务不在此重建）。
 * 按 intent 的 function_code 在主线程应答：登录(1)、切换账号(14)每次给出新的授权码；
 * 支付(2)答未支付，只有测试自己调用 setPaid(true) 后才答已支付；
 * 退出(9)答测试用 setQuitChoice 设下的选择，默认留在游戏中；其他功能答一个错误。
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Matrix {

	private static boolean sPaid = false;
	private static int sQuitChoice = 0;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void setQuitChoice(int which) {
		sQuitChoice = which;
	}

	/**
	 * This always reports success, without checking the context or the network.
	 */
	public static void init(Context context, boolean isLandScape, IDispatcherCallback callback) {
		answer(callback, "{\"error_code\":0}");
	}

	public static void destroy(Context context) {
	}

	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	/**
	 * The answer is posted at once, without waiting on the started screen, unlike the SDK, which
	 * answers once the user finishes there.
	 */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		context.startActivity(intent);
		execute(context, intent, callback);
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		JSONObject json = new JSONObject();
		try {
			switch (functionCode) {
			case 1:
			case 14:
				json.put("errno", 0);
				json.put("data", new JSONObject().put("code", UUID.randomUUID().toString().replace("-", "")));
				break;
			case 2:
				json.put("error_code", sPaid ? 0 : -2);
				json.put("error_msg", sPaid ? "paid" : "unpaid");
				break;
			case 9:
				json.put("which", sQuitChoice);
				json.put("label", sQuitChoice == 0 ? "back to game" : "quit");
				break;
			default:
				json.put("error_code", -1);
				json.put("error_msg", "function " + functionCode + " is not served by the SDK stand-in");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		answer(callback, json.toString());
	}

	private static void answer(final IDispatcherCallback callback, final String data) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onFinished(data);
			}
		});
	}
}
