/*
 * Callback through which TokenInfoTask hands back the parsed token, or null on any failure, on the
 * main thread.
 */
package com.seltenix.xiyou;

/**
 * 访问令牌的应答，失败时 tokenInfo 为null
 */
public interface TokenInfoListener {

	void onGotTokenInfo(TokenInfo tokenInfo);
}
