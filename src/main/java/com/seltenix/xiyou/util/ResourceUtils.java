/*
 * Reads a whole asset as UTF-8 text, or returns null when it is missing or cannot be read.
 */
package com.seltenix.xiyou.util;

import android.content.Context;

import java.io.IOException;

/**
 * assets 资源工具
 */
public class ResourceUtils {

	/**
	 * 读取 assets 中文件的文本，失败时返回null
	 */
	public static String geFileFromAssets(Context context, String fileName) {
		try {
			// readStream closes the asset stream once it has been read to the end.
			return new String(FileUtils.readStream(context.getAssets().open(fileName)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
