package com.seltenix.xiyou;

/**
 * 通知原生游戏（libgame）的 JNI 接口
 */
public class CopyResCall {

	// 资源复制完成，type 为 1 时成功
	public native void copyCompleteCall(int type);

	// 复制完一个文件
	public native void copySingleFileCall();

	// 登录成功，游戏用 xiyou.getUID() 取用户
	public native void loginSuccCall();

	// 支付成功
	public native void payFinishSuccCall();

	// 取支付信息，游戏回调 xiyou.recvSDKPayInfo("服务器id;x;角色名")
	public native void getPayInfos();
}
