/*
 * 替身：游戏服务器（真正的服务器不在此重建）。在 127.0.0.1 上服务一个文件夹：
 * 版本文件、资源列表和下载的文件，支持 Range 请求（FileDownloader 分三段同时下载）；
 * 并应答两个登录请求：/sdk/token 用授权码换访问令牌（每个授权码只能用一次），
 * /sdk/user 用访问令牌取用户；空的或不认识的授权码、令牌答 400 错误。
 *
 * 用法：java stubs/server/gameserver/GameServer.java [文件夹] [端口]
 * 默认是 stubs/sample 和 assets/101/sdk 中的端口 8360。
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

	public static final int PORT = 8360;

	/**
	 * Only a single "bytes=first-last" or "bytes=first-" range is recognised. Suffix or
	 * multi-range headers don't match, so they get the whole file with 200, which HTTP allows as
	 * ignoring the header.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File root;
	private final Set<String> usedCodes = new HashSet<String>();
	private final Map<String, String> tokenCodes = new HashMap<String, String>();

	private GameServer(File root) {
		this.root = root;
	}

	public static HttpServer start(File root, int port) throws IOException {
		GameServer game = new GameServer(root);
		// This binds to loopback only, so only the same machine can reach it, unlike a real game
		// server reached over the network.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", game::serveFile);
		server.createContext("/sdk/token", game::token);
		server.createContext("/sdk/user", game::user);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : "stubs/sample");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
		start(root, port);
		System.out.println("game server stand-in on http://127.0.0.1:" + port + "/ serving " + root.getAbsolutePath());
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8"));
		String rootPath = root.getCanonicalPath() + File.separator;
		if (!file.isFile() || !file.getCanonicalPath().startsWith(rootPath)) {
			send(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		if (matcher != null && matcher.matches()) {
			start = Long.parseLong(matcher.group(1));
			if (!matcher.group(2).isEmpty()) {
				end = Math.min(end, Long.parseLong(matcher.group(2)));
			}
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(exchange, 416, "");
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : end - start + 1);
		if (!head) {
			try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
				in.seek(start);
				byte[] buffer = new byte[8192];
				long left = end - start + 1;
				int read;
				while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
					out.write(buffer, 0, read);
					left -= read;
				}
			}
		}
		exchange.close();
	}

	// 授权码换访问令牌：令牌由授权码和 app_key 算出
	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String code = query.getOrDefault("code", "");
		String token = null;
		synchronized (this) {
			if (!code.isEmpty() && usedCodes.add(code)) {
				token = sha1(code + ":" + query.getOrDefault("app_key", ""));
				tokenCodes.put(token, code);
			}
		}
		if (token == null) {
			send(exchange, 400, "{\"error_code\":4010201,\"error\":\"invalid authorization code\"}");
		} else {
			send(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":3600}");
		}
	}

	// 访问令牌取用户：用户 id 由换取令牌的授权码算出
	private void user(HttpExchange exchange) throws IOException {
		String token = query(exchange).getOrDefault("access_token", "");
		String code;
		synchronized (this) {
			code = tokenCodes.get(token);
		}
		if (code == null) {
			send(exchange, 400, "{\"error_code\":4010202,\"error\":\"invalid access token\"}");
		} else {
			// The first 12 hex digits are 48 bits, so the id always fits a positive long. Because
			// Matrix hands out a new random code on every login, each login here yields a new user
			// id, unlike a real account, which keeps its id.
			String id = Long.toString(Long.parseLong(sha1(code).substring(0, 12), 16));
			send(exchange, 200, "{\"id\":\"" + id + "\",\"name\":\"player" + id + "\"}");
		}
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int index = pair.indexOf('=');
				if (index > 0) {
					query.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
							URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
