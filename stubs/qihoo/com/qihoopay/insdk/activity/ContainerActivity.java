/*
 * 替身：360 游戏 SDK 的界面（登录、支付服务不在此重建）。
 * SDK 的各个 intent 指向它；它什么也不显示，应答由 Matrix 给出。
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
