/*
 * Fetches a URL's body as UTF-8 text with a 5 s connect timeout and a 10 s read timeout, turning
 * every failure into null.
 */
package com.seltenix.xiyou.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具
 */
public class HttpUtils {

	/**
	 * GET 请求的内容，失败时返回null
	 */
	public static String httpGetString(String httpUrl) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(httpUrl).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			// Any status other than 200 counts as a failure, just like an exception.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(FileUtils.readStream(con.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (con != null) {
				// The finally block releases the connection on every path, including the early
				// null returns.
				con.disconnect();
			}
		}
	}
}
