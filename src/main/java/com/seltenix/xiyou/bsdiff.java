package com.seltenix.xiyou;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
			byte[] oldBytes = readAll(oldApk);
			byte[] patchBytes = readAll(patch);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Patch.patch(oldBytes, patchBytes, out);
			FileOutputStream fos = new FileOutputStream(newApk);
			out.writeTo(fos);
			fos.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static byte[] readAll(String path) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}
}
