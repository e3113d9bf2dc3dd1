/*
 * 替身：用户的手机（设备不在此重建），在 Robolectric 上运行。
 * setUp() 把设备设成一部普通手机：SD 卡已挂载、有 1GB 空间、连着 wifi、游戏在最上层。
 * start() 是启动命令：在 folder（默认 stubs/sample）上启动游戏服务器替身，再启动 Startup，
 * 打印各界面显示的文字和每个 toast，直到打开游戏界面 xiyou（或别的界面，如安装器）。
 *
 * mvn -B -q test -Dtest=Phone -Dfolder=stubs/sample
 */
package com.seltenix.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.seltenix.xiyou.a360.R;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	private static final int[] TEXT_IDS = { R.id.textViewMainVersion, R.id.textViewSubVersion, R.id.centerTextView,
			R.id.textViewFileName, R.id.download_size, R.id.download_precent };

	public static void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Free space is fixed here at 262144 blocks of Robolectric's default 4096 bytes, which is
		// 1 GB, and does not drop as downloads are written, unlike a real storage volume.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The task list is fixed with xiyou on top even while Startup is showing, unlike a real
		// ActivityManager, which reports the activities that are actually running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, xiyou.class);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task));
	}

	/**
	 * 主线程一个一个地执行任务（其他线程照常运行），每个任务后调用 eachTask，直到 done 成立或超时
	 */
	public static boolean runUntil(Callable<Boolean> done, Runnable eachTask, long seconds) throws Exception {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				// Main-thread messages run only when this loop runs them, one per pass, whereas a
				// device's main looper runs them by itself.
				looper.runOneTask();
			}
			if (eachTask != null) {
				eachTask.run();
			}
		}
		return true;
	}

	@Test
	public void start() throws Exception {
		HttpServer server = GameServer.start(new File(System.getProperty("folder", "stubs/sample")), GameServer.PORT);
		setUp();
		final Activity startup = Robolectric.buildActivity(Startup.class).setup().get();
		final String[] shown = { "" };
		final int[] toasts = { 0 };
		Runnable print = new Runnable() {
			public void run() {
				if (ShadowToast.shownToastCount() > toasts[0]) {
					toasts[0] = ShadowToast.shownToastCount();
					System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
				}
				StringBuilder texts = new StringBuilder();
				for (int id : TEXT_IDS) {
					CharSequence text = ((TextView) startup.findViewById(id)).getText();
					if (text.length() > 0) {
						texts.append(texts.length() > 0 ? " | " : "").append(text);
					}
				}
				if (!texts.toString().equals(shown[0])) {
					shown[0] = texts.toString();
					System.out.println("[Startup] " + shown[0]);
				}
			}
		};
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(startup).peekNextStartedActivity() != null;
			}
		}, print, 300);
		Intent next = shadowOf(startup).getNextStartedActivity();
		if (next == null) {
			System.out.println("[Startup] stays open");
		} else if (next.getComponent() != null && next.getComponent().getClassName().equals(xiyou.class.getName())) {
			Robolectric.buildActivity(xiyou.class, next).setup();
			shadowOf(Looper.getMainLooper()).idle();
			print.run();
			System.out.println("[xiyou] game screen open, libgame loaded, "
					+ ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").get(0).msg);
		} else {
			System.out.println("[Startup] opened " + next.getAction() + " " + next.getData() + " " + next.getType());
		}
		server.stop(0);
	}
}
