/*
 * Opens the system package installer for an apk file on disk.
 */
package com.seltenix.xiyou.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装包工具
 */
public class PackageUtils {

	/**
	 * 打开系统安装器安装 apk
	 */
	public static void installNormal(Context context, String filePath) {
		// ACTION_VIEW together with the apk MIME type set below is what routes the intent to the
		// installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a Context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的数据类型是应用程序application
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
