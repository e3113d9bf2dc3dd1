/*
 * Small file helpers used by the downloader, the patcher and the HTTP code: existence and size
 * checks, reads of a whole file or stream, text writes that create folders, recursive delete, and
 * whitespace stripping. readStream is the shared core and closes the stream it was given once it
 * has read to the end.
 */
package com.seltenix.xiyou.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件工具
 */
public class FileUtils {

	public static boolean isFileExist(String filePath) {
		// Uses isFile, so a directory at this path counts as missing.
		return new File(filePath).isFile();
	}

	/**
	 * 文件大小，文件不存在时返回-1
	 */
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		return file.isFile() ? file.length() : -1;
	}

	/**
	 * 读取文件内容，文件不存在或读取失败时返回null
	 */
	public static StringBuilder readFile(String filePath, String charsetName) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		try {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also yields null.
			return new StringBuilder(new String(readStream(new FileInputStream(file)), charsetName));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读完并关闭输入流
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// Copies in 8 KB chunks until the end of the stream, keeping the whole content in memory.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * 写入文件，需要时创建上级目录
	 * 
	 * @param append
	 *            是否追加
	 */
	public static boolean writeFile(String filePath, String content, boolean append) {
		File file = new File(filePath);
		File folder = file.getParentFile();
		// If the folders cannot be made, opening the file below throws and the method returns
		// false.
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		try {
			// Always writes UTF-8, whatever the platform's default charset is.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			writer.write(content);
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除目录及其中的文件
	 */
	public static boolean deleteDirAndFiles(File file) {
		if (file.isDirectory()) {
			// listFiles returns null on an I/O error, and the check below allows for that.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete only removes empty directories. Each
					// child's result is ignored; only the final delete's result is returned.
					deleteDirAndFiles(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 去掉空格、制表符和换行
	 */
	public static String replaceBlank(String str) {
		// Only space, tab, CR and LF are removed; other whitespace, such as non-breaking spaces,
		// stays.
		return str == null ? null : str.replaceAll("[ \t\r\n]", "");
	}
}
