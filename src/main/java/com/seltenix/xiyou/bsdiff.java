/*
 * Rebuilds a new apk from an old one and a bsdiff patch using jbsdiff, entirely in memory. It
 * returns 0 on success and -1 on any exception.
 */
package com.seltenix.xiyou;

import com.seltenix.xiyou.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * 增量更新：用差分文件从旧 apk 生成新 apk（bspatch）
 */
public class bsdiff {

	/**
	 * 旧文件会先整个读入，因此新文件可以与旧文件同名
	 * 
	 * @return 成功时为0
	 */
	public int applyPatchToOldApk(String oldApk, String newApk, String patch) {
		try {
			byte[] oldBytes = FileUtils.readStream(new FileInputStream(oldApk));
			byte[] patchBytes = FileUtils.readStream(new FileInputStream(patch));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole result is built in memory before the output file is opened, so a bad patch
			// fails here and leaves newApk untouched.
			Patch.patch(oldBytes, patchBytes, out);
			FileOutputStream fos = new FileOutputStream(newApk);
			out.writeTo(fos);
			fos.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, from a missing file to a malformed patch, ends up as the same -1.
			return -1;
		}
	}
}
