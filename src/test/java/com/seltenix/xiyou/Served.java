/*
 * Test helper that owns a temporary folder, served over HTTP by GameServer on 127.0.0.1. Tests
 * write files into it, including zips built by zip, and the app under test fetches them by URL.
 * clear must run before write, since it creates the folder and starts the server.
 */
package com.seltenix.xiyou;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 测试用：游戏服务器替身所服务的文件夹（每个测试开始时清空）
 */
class Served {

	static final String URL = "http://127.0.0.1:" + GameServer.PORT + "/";

	private static File folder;

	static void clear() throws IOException {
		// The folder and server are made once per JVM, on the first clear; later calls only empty
		// the folder.
		if (folder == null) {
			folder = Files.createTempDirectory("served").toFile();
			GameServer.start(folder, GameServer.PORT);
		}
		// File.delete leaves non-empty subfolders in place; the tests only write flat names, so
		// one level is enough.
		for (File file : folder.listFiles()) {
			file.delete();
		}
	}

	static void write(String name, byte[] data) throws IOException {
		Files.write(new File(folder, name).toPath(), data);
	}

	static void write(String name, String text) throws IOException {
		write(name, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Arguments alternate between name and content: a String is written as UTF-8, and anything
	 * else must be a byte array. For example, zip("a.txt", "A") gives a one-entry archive.
	 */
	static byte[] zip(Object... namesAndData) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndData.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) namesAndData[i]));
			Object data = namesAndData[i + 1];
			zip.write(data instanceof String ? ((String) data).getBytes(StandardCharsets.UTF_8) : (byte[]) data);
		}
		zip.close();
		return bytes.toByteArray();
	}
}
