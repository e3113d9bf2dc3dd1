/*
 * Downloads one file over HTTP with several threads, each fetching its own byte range into one
 * shared file whose size is set in advance. The constructor asks the server once for the length
 * and the name. download then splits the length into equal blocks, starts one thread per block,
 * waits for all of them, and fails if any thread threw or if the byte count falls short.
 * downloadSize is shared by all threads and only changed under the object's lock, which also keeps
 * progress reports in order.
 */
package com.seltenix.xiyou.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程文件下载：每条线程下载文件的一段
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";

	private String downloadUrl;// 下载地址

	private File saveDir;// 保存文件夹

	private int threadNum;// 线程数

	/**
	 * Stays 0 when the size request fails, and download treats 0 as an unknown file.
	 */
	private int fileSize = 0;// 文件大小

	private String saveFileName;// 保存的文件名

	private int downloadSize = 0;// 已经下载的字节数

	/**
	 * Holds the last exception from any part thread; download rethrows it once every thread has
	 * joined.
	 */
	private Exception error = null;// 下载线程的错误

	/**
	 * 向服务器询问文件的大小和名称，失败时文件大小为0
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.threadNum = threadNum;
		String path = downloadUrl == null ? "" : downloadUrl.replaceFirst("[?#].*$", "");
		saveFileName = path.substring(path.lastIndexOf('/') + 1);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(downloadUrl).openConnection();
			con.setConnectTimeout(5000);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength is -1 when the server sends no length, and download also
				// refuses a length of -1.
				fileSize = con.getContentLength();
				String disposition = con.getHeaderField("Content-Disposition");
				int index = disposition == null ? -1 : disposition.indexOf("filename=");
				if (index != -1) {
					// Skips the 9 characters of "filename=" and drops the quotes, so
					// filename="b.apk" gives b.apk. A name chosen by the server replaces the one
					// taken from the URL.
					saveFileName = disposition.substring(index + 9).replace("\"", "").trim();
				}
			}
			con.disconnect();
		} catch (Exception e) {
			// Any failure leaves fileSize at 0, so the caller can tell from getFileSize.
			Log.w(TAG, "can not get file info: " + downloadUrl, e);
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	/**
	 * 开始下载，每下载一块报告一次已经下载的总字节数
	 * 
	 * @return 已经下载的字节数
	 * @throws Exception
	 *             无法完成下载时
	 */
	public int download(final DownloadProgressListener listener) throws Exception {
		if (fileSize <= 0 || saveFileName.isEmpty()) {
			throw new IOException("unknown file: " + downloadUrl);
		}
		final File saveFile = new File(saveDir, saveFileName);
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Setting the full length first lets each thread seek to its own offset and write without
		// waiting for earlier parts.
		file.setLength(fileSize);
		file.close();

		// Ceiling division makes the blocks cover every byte: 10 bytes on 3 threads gives blocks
		// of 4, with ranges 0-3, 4-7 and 8-9.
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final int start = i * block;
			final int end = Math.min(fileSize, start + block) - 1;
			// With more threads than bytes, later blocks start past the end and are skipped. For
			// example, 2 bytes on 3 threads gives block 1 and ranges 0-0 and 1-1, and the third
			// block starts at 2, which is past its end of 1. Skipped slots stay null, and the join
			// loop passes over them.
			if (start > end) {
				continue;
			}
			threads[i] = new Thread(new Runnable() {
				public void run() {
					try {
						downloadPart(saveFile, start, end, listener);
					} catch (Exception e) {
						Log.w(TAG, "download part failed: " + start + "-" + end, e);
						error = e;
					}
				}
			}, "download" + i);
			threads[i].start();
		}
		for (Thread thread : threads) {
			if (thread != null) {
				thread.join();
			}
		}
		if (error != null) {
			// Only one exception survives if several parts fail.
			throw error;
		}
		// Catches a server that ends a range early without an error: the bytes written then fall
		// short of the length.
		if (downloadSize != fileSize) {
			throw new IOException("incomplete download: " + downloadSize + "/" + fileSize);
		}
		return downloadSize;
	}

	/**
	 * 下载 start 到 end（含）之间的字节
	 */
	private void downloadPart(File saveFile, int start, int end, DownloadProgressListener listener)
			throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(downloadUrl).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(10000);
		// HTTP range ends are inclusive, which matches the inclusive end computed in download.
		con.setRequestProperty("Range", "bytes=" + start + "-" + end);
		int code = con.getResponseCode();
		// Any answer other than 206 means the server ignored the range; writing a full body at
		// offset start would overwrite other parts, so this part fails instead.
		if (code != HttpURLConnection.HTTP_PARTIAL) {
			con.disconnect();
			throw new IOException("range not served, response " + code);
		}
		InputStream in = con.getInputStream();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.seek(start);
		byte[] buffer = new byte[8192];
		int read;
		int left = end - start + 1;
		// Reads at most what is left of the range, so a server that sends extra bytes cannot spill
		// into the next thread's part.
		while (left > 0 && (read = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
			file.write(buffer, 0, read);
			left -= read;
			// The lock keeps the shared counter consistent and reports totals in increasing order.
			// The listener runs on the download threads, not on the main thread.
			synchronized (this) {
				downloadSize += read;
				listener.onDownloadSize(downloadSize);
			}
		}
		file.close();
		in.close();
		con.disconnect();
	}
}
