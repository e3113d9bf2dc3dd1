/*
 * Base class for one-shot GET tasks: request fetches the URL on a new thread and posts the text
 * back to the main looper. There a subclass handles it in onResponse, unless doCancel ran first.
 */
package com.seltenix.xiyou;

import android.os.Handler;
import android.os.Looper;

import com.seltenix.xiyou.util.HttpUtils;

/**
 * 在后台线程向游戏服务器发 GET 请求，在主线程交回应答
 */
abstract class SdkHttpTask {

	/**
	 * Volatile so that a cancel set on any thread is seen by the check in the posted runnable.
	 */
	private volatile boolean mCanceled = false;

	protected void request(final String url) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final String response = HttpUtils.httpGetString(url);
				handler.post(new Runnable() {
					public void run() {
						// Cancel is checked only at delivery; the network call itself still runs
						// to its end.
						if (!mCanceled) {
							onResponse(response);
						}
					}
				});
			}
		}, "SdkHttpTask").start();
	}

	/**
	 * @param response
	 *            应答的内容，请求失败时为null
	 */
	protected abstract void onResponse(String response);

	public void doCancel() {
		mCanceled = true;
	}
}
