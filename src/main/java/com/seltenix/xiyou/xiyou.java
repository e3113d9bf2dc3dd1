/*
 * The game's main activity: it hosts the Cocos2d-x native engine and connects it to the Matrix
 * login and payment SDK, device and network queries, asset extraction to external storage and a
 * patch-based APK update. onCreate stores the one live instance in s_xiyouInstance, and every
 * static entry point (make, openSDKLogin, openSDKPay, getCurMemInfo, getActivity) goes through it,
 * so those entry points work only after onCreate has run. Login runs as a chain: doSdkLogin, then
 * mLoginCallback parses a code, onGotAuthorizationCode starts a token task, onGotTokenInfo starts
 * a user-info task, and onGotUserInfo sets G_UID and tells the game through CopyResCall. Payment
 * keeps its state in the static fields Money, Yuanbao and G_INFOS, which getQihooPay reads when it
 * builds the pay intent. Exit runs the SDK quit dialog on its own Looper thread; mQuitCallback
 * stops that looper and then either exits at once or polls until the process can be killed.
 */
package com.seltenix.xiyou;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.seltenix.xiyou.a360.R;
import com.seltenix.xiyou.util.FileUtils;
import com.seltenix.xiyou.util.PreferencesUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the account, user-info and token listener interfaces so that the token and user-info
 * tasks call back into this same activity, which moves each login step on to the next.
 */
public class xiyou extends Cocos2dxActivity implements SdkAccountListener,
		QihooUserInfoListener, TokenInfoListener {

	private static final String TAG = "SdkUserBaseActivity";
	/**
	 * Assigned only in onCreate, so make() must not be called before then.
	 */
	private static Handler handler;
	/**
	 * Computed once when the class loads and ends with a separator, so the APK and patch file
	 * names are appended directly to it.
	 */
	private static String strSDCardPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	private static String strResDirName = "XIYOURes";
	/**
	 * Ends with a separator; single-file asset copies, the zip copy and the .nomedia marker are
	 * all placed under this folder.
	 */
	private static String TARGET_BASE_PATH = strSDCardPath + strResDirName
			+ File.separator;
	private static String packageName = "com.seltenix.xiyou";

	// 网络类型
	private static final int NONET = -1;
	private static final int WIFI = 1;
	private static final int CMWAP = 2;
	private static final int CMNET = 3;

	/**
	 * The same new.apk path is the backup target of backupApp, the input and output of makeApp,
	 * and the file installAppExt installs.
	 */
	private static String newAppName = "new.apk";
	/**
	 * The diff file read by makeApp and removed by deleteApp after the installer is launched.
	 */
	private static String newPatchName = "new.patch";
	private static xiyou s_xiyouInstance = null;
	private static String FULL_RES_NAME = "fullRes.zip";
	/**
	 * Stays empty until onGotUserInfo sets it to "360_" followed by the user id.
	 */
	private static String G_UID = "";
	/**
	 * Semicolon-separated text stored by recvSDKPayInfo; getQihooPay uses field 0 as the server id
	 * and field 2 as the user name, so it needs at least three fields.
	 */
	public static String G_INFOS = "";
	/**
	 * Defaults used for the pay intent until openSDKPay overwrites them with accepted values.
	 */
	private static int Money = 10;
	private static int Yuanbao = 100;
	/**
	 * Upper-case digits, so toHexString produces upper-case hex such as "3C".
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	private ActivityManager mActivityManager = null;
	private QihooUserInfoTask mUserInfoTask;
	private TokenInfoTask mTokenTask;
	private QihooUserInfo mQihooUserInfo;
	private TokenInfo mTokenInfo;
	private ProgressDialog mProgress;

	protected static final String RESPONSE_TYPE_CODE = "code";

	/**
	 * The native library is loaded before super.onCreate so it is already in memory when the
	 * engine's own setup runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		loadSOLibrary(); // Load so Library
		super.onCreate(savedInstanceState);
		// Must be set before any static entry point is used, since all of them dereference this
		// field.
		s_xiyouInstance = this;

		// 增量更新：游戏调用 make() 后生成新的 apk 并安装
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && makeApp()) {
					installAppExt();
					deleteApp();
				}
			}
		};

		this.getGLView().setPlatformType("360");
		// 屏幕常亮
		this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 获取系统剩余内存大小
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Placed after mActivityManager is assigned, because getSystemAvailableMemorySize reads
		// that field.
		getCurMemInfo();

		Log.d("init", "13sres");
		
		this.getGLView().setPlatformType("360");
		Log.d("sdkInit", "13sres");
		
		// 360SDK初始化
		this.sdkInit();
		
	}

	/**
	 * Compares the SO version in the app file with the one saved in preferences: if the bundled
	 * version is at least the saved one, the packaged "game" library is loaded; otherwise the
	 * downloaded libgame.so in the app's files folder is loaded. For example, bundled 3 and saved
	 * 5 selects the downloaded file.
	 */
	private void loadSOLibrary() {
		String appSoVer = Startup.getValueFromAppFile(this, "SO_VERSION");
		int nSOVer = Startup.getIntFromString(appSoVer);
		// Read SO Version from Settings
		int nSOVerFromSetting = PreferencesUtils.getInt(this, Startup.KEY_NAME_SO_VERSION);
		if (nSOVer >= nSOVerFromSetting) {
			System.loadLibrary("game");
		} else {
			String libSOName = this.getApplicationInfo().dataDir
					+ "/files/libgame.so";
			Log.d("soName", libSOName);
			// A missing file or one of 100 bytes or less is treated as unusable, and the packaged
			// library is loaded instead.
			if (!FileUtils.isFileExist(libSOName)
					|| (FileUtils.getFileSize(libSOName) <= 100)) {
				System.loadLibrary("game");
			} else {
				System.load(libSOName);
			}
		}
	}

	/**
	 * The SDK is torn down after the activity's own teardown; the process is killed only when the
	 * quit flow set mShouldGameKillProcessExit.
	 */
	protected void onDestroy() {
		super.onDestroy();

		// 销毁360插件
		Matrix.destroy(this);

		// 退出框选择退出后结束进程
		if (mShouldGameKillProcessExit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Runs the quit dialog on a new thread that owns a Looper; the looper is saved so
	 * mQuitCallback can quit it, which ends Looper.loop() and lets the thread finish.
	 */
	public void exitCallback() {
		System.out.print("-------exitCallback-----------");
		Log.d("exit", "exit");
		new Thread() {
			public void run() {
				Looper.prepare(); // 创建Looper
				mQuitLooper = Looper.myLooper();

				doSdkQuit(true);
				Looper.loop(); // Looper循环，退出框应答后结束
			}
		}.start();
	}

	/**
	 * Static wrapper for native callers; needs s_xiyouInstance, so it is valid only after
	 * onCreate.
	 */
	public static String getCurMemInfo() {
		return s_xiyouInstance.getSystemAvailableMemorySize();
	}

	/**
	 * getTotalPrivateDirty reports kilobytes, and the float division turns them into megabytes, so
	 * 51200 gives "50.0MB".
	 */
	public String getThisProcessMemeryInfo() {
		// 获取当前进程的内存
		int pid = android.os.Process.myPid();

		Debug.MemoryInfo memoryInfoArray[] = mActivityManager
				.getProcessMemoryInfo(new int[] { pid });

		String strCurMem = memoryInfoArray[0].getTotalPrivateDirty() / 1024.0f
				+ "MB";

		return strCurMem;
	}

	// 获得系统的剩余内存大小
	private String getSystemAvailableMemorySize() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(memoryInfo);
		long memSize = memoryInfo.availMem;

		// 字符类型转换
		String availMemStr = (memSize / Startup.MB_2_BYTE) + "MB";
		return availMemStr;
	}

	// 格式化系统的剩余内存大小
	private String formateFileSize(long size) {
		return Formatter.formatFileSize(this, size);
	}

	public static Object getActivity() {
		System.out.print("-------getActivity-----------");
		return s_xiyouInstance;
	}

	public String getIMEI() {
		// IMEI
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String strIMEI = telephonyManager.getDeviceId();
		return strIMEI;
	}

	/**
	 * Uses the Wi-Fi MAC address and falls back to the Android ID when the MAC is null or only
	 * whitespace.
	 */
	public String getMacAddrOrAndroidID() {
		String strTmp = getLocalMacAddress();
		if (strTmp == null || strTmp.trim().length() < 1 || "" == strTmp) {
			strTmp = getAndroidID();
			Log.d("获取AndroidID:", strTmp);
		}

		return strTmp;
	}

	/**
	 * Reads the address from the current Wi-Fi connection info.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public String getAndroidID() {
		String strAndroidID = Settings.Secure.getString(
				this.getContentResolver(), Settings.Secure.ANDROID_ID);
		return strAndroidID;
	}

	public static boolean isExistSDCard() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return sdCardExist;// 检测sd是否可用
	}

	/**
	 * Free space is available blocks times block size divided by Startup.MB_2_BYTE; the check is
	 * strict, so a result equal to sizeMb returns false, and an unmounted card always returns
	 * false.
	 */
	public static boolean isAvaiableSpace(int sizeMb) {
		boolean ishasSpace = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			long availableSpare = (blocks * blockSize) / Startup.MB_2_BYTE;
			Log.d("剩余空间", "availableSpare = " + availableSpare);
			if (availableSpare > sizeMb) {
				ishasSpace = true;
			}
		}
		return ishasSpace;
	}

	/**
	 * Builds the forced-update dialog with this activity as context, so it has to be called on the
	 * UI thread.
	 */
	private void showServerLostMessage() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("下载新版本");
		b.setMessage("强制更新");
		b.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ContentValues values = new ContentValues();
			}
		});

		b.create().show();
	}

	/**
	 * Static entry point for the game; it posts message 1 to the handler so patching and
	 * installing run on the main thread.
	 */
	public static void make() {
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * The backup written by backupApp is the input, the result is written to that same path, and a
	 * return code of 0 counts as success.
	 */
	public boolean makeApp() {
		bsdiff bs = new bsdiff();
		int r = bs.applyPatchToOldApk(strSDCardPath + newAppName, // 旧文件路径
				strSDCardPath + newAppName, // 输出文件路径
				strSDCardPath + newPatchName); // 差分文件

		return (r == 0);
	}

	/**
	 * Does nothing for an empty path; FLAG_ACTIVITY_NEW_TASK and the package-archive MIME type
	 * hand the file to the system installer.
	 */
	public void installApp(String apkFile) {
		if (apkFile.length() > 0) {
			System.out.print(apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 设置intent的数据类型是应用程序application
			intent.setDataAndType(Uri.fromFile(new File(apkFile)),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * Installs the fixed new.apk path that makeApp writes to, rather than a caller-supplied path.
	 */
	public void installAppExt() {
		String newFileName = strSDCardPath + newAppName;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 设置intent的数据类型是应用程序application
		intent.setDataAndType(Uri.fromFile(new File(newFileName)),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Removes only the patch file; new.apk stays on external storage.
	 */
	public void deleteApp() {
		File fl = new File(strSDCardPath + newPatchName);
		if (fl.exists()) {
			fl.delete();
		}
	}

	/**
	 * Copies the installed APK from its sourceDir to new.apk on external storage, so a later patch
	 * has a base file; it returns true or throws IOException.
	 */
	public boolean backupApp(String packagename) throws IOException {
		Log.d("backup app...", "");
		String oldFile = null;

		try {
			oldFile = getPackageManager().getApplicationInfo(packagename, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		System.out.print("");
		System.out.print(oldFile);

		File in = new File(oldFile);
		File out = new File(strSDCardPath + newAppName);
		if (!out.exists()) {
			out.createNewFile();
		}
		FileInputStream fis = new FileInputStream(in);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			int count = 0;
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, which ends the loop.
			while ((count = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} finally {
			fis.close();
			if (fos != null) {
				fos.close();
			}
		}
		return true;
	}

	public static String getpath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Returns false when there is no instance or no active network; otherwise it returns the
	 * active network's availability.
	 */
	public boolean isNetworkConnected() {
		if (s_xiyouInstance != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) s_xiyouInstance
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Must run on the UI thread because it shows a dialog when there is no active network. A
	 * mobile network whose extra info is "cmnet" (case-insensitive) gives CMNET, and any other
	 * mobile APN gives CMWAP.
	 */
	public int checkNetworkStatus() {
		int netType = NONET;

		ConnectivityManager connMgr = (ConnectivityManager) s_xiyouInstance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("没有网络");
			b.setMessage("网络连接失败，请检查当前网络是否正常！");
			b.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			b.create().show();
		} else {
			int nType = networkInfo.getType();

			if (nType == ConnectivityManager.TYPE_MOBILE) {
				Log.e("networkInfo.getExtraInfo()",
						"networkInfo.getExtraInfo() is "
								+ networkInfo.getExtraInfo());

				if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
					netType = CMNET;
				} else {
					netType = CMWAP;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = WIFI;
			}
		}

		return netType;
	}

	/**
	 * Joins manufacturer, model and OS release with semicolons, for example "maker;model;4.4".
	 */
	public static String getMachineInfo() {
		String strManufacturer = "";
		String strModel = "";
		String strVersion = "";
		String strDeviceInfo = "";

		strManufacturer = Build.MANUFACTURER;
		strModel = Build.MODEL;
		strVersion = Build.VERSION.RELEASE;

		strDeviceInfo = strManufacturer + ";" + strModel + ";" + strVersion;

		return strDeviceInfo;
	}

	/**
	 * Scans the output of /proc/cpuinfo for the first line containing "Serial"; the preset default
	 * string is returned when no such line exists or the command fails.
	 */
	public static String getCPUSerial() {
		String cpuAddress = "0000000000000000";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());

			LineNumberReader input = new LineNumberReader(ir);
			// Reads at most 99 lines, and stops earlier at end of output.
			for (int i = 1; i < 100; i++) {
				String str = input.readLine();

				if (str == null)
					break;

				if (str.indexOf("Serial") > -1) {
					// Keeps the text after the first colon, trimmed, so "Serial : abc123" gives
					// "abc123".
					cpuAddress = str.substring(str.indexOf(":") + 1,
							str.length()).trim();
					break;
				}
			}

			return cpuAddress;

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// 结束子进程，并关闭读取它输出的流
			if (pp != null) {
				pp.destroy();
			}
		}

		return cpuAddress;
	}

	public static void onNativeCrashed() {
		Log.e("handller!!!!!!!!!!!", "handle!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

	}

	/**
	 * 1 after a successful extraction or copy, otherwise 0; it is read by
	 * notifyGameCompleteCopyFile when the game is told the copy has finished.
	 */
	private int nCopyCompleteType = 0;

	/**
	 * Runs extraction on a background thread. The .nomedia marker and the completion notice happen
	 * even when unzip throws; in that case the completion type keeps its previous value, which is
	 * initially 0.
	 */
	private void copyFilesToSdCard() {
		Runnable copyRun = new Runnable() {
			public void run() {
				// 复制程序运行所需文件
				try {
					// The output is the resource folder without a trailing separator, the same
					// folder TARGET_BASE_PATH names.
					unzip(FULL_RES_NAME, strSDCardPath + strResDirName);
					nCopyCompleteType = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}

				createNomediaFile();
				Log.d("完成拷贝工作!!", "文件");
				notifyGameCompleteCopyFile();
			}
		};

		Thread copyThread = new Thread(copyRun, "copyRun");
		copyThread.start();
	}

	/**
	 * Streams the zip asset into TARGET_BASE_PATH; every exception is caught without logging, so
	 * the caller gets no sign of failure.
	 */
	private void copyZip() {
		AssetManager assetManager = this.getAssets();

		String fileName = FULL_RES_NAME;

		try {
			Log.i("tag", "copyFile() " + FULL_RES_NAME);
			InputStream in = assetManager.open(fileName);
			String newFileName = TARGET_BASE_PATH + fileName;
			OutputStream out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();

			try {
				Log.i("tag", "copyFile() assets.zip finish...");
			} catch (Exception ex) {
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Reads the zip directly from the APK assets and writes each entry under outputDirectory.
	 * Directories are created one level at a time with mkdir and files with createNewFile, neither
	 * of which creates parents, so outputDirectory must exist and each parent folder must appear
	 * as an entry before its contents.
	 */
	private void unzip(String zipFileName, String outputDirectory)
			throws Exception {
		ZipInputStream in;
		OutputStream out = null;
		ZipEntry z;
		final int BUFFER = 8192;

		AssetManager assetManager = this.getAssets();
		InputStream input = assetManager.open(zipFileName);

		in = new ZipInputStream(input);
		try {
			int counter = 0;
			while ((z = in.getNextEntry()) != null)
			// 每次解出的文件信息都存放到ZipEntry类中去。
			// 当解出一个文件后,将文件转储到磁盘的代码写在了while循环里面
			{
				String name = z.getName();
				Log.d("", "unzipping file: " + name);

				if (z.isDirectory()) {
					Log.d("", name + "is a folder");
					// Drops the trailing slash of a directory entry, so "img/ui/" becomes
					// "img/ui".
					name = name.substring(0, name.length() - 1);
					File folder = new File(outputDirectory + File.separator + name);
					folder.mkdir();
					if (counter == 0) {
						String tempDir = folder.toString();
					}
					counter++;
					Log.d("", "mkdir " + outputDirectory + File.separator + name);
				} else {
					int ch;
					byte data[] = new byte[BUFFER];
					Log.d("", name + "is a normal file");
					File file = new File(outputDirectory + File.separator + name);
					file.createNewFile();
					out = new FileOutputStream(file);
					// The zip stream returns -1 at the end of the current entry, so only this
					// entry's bytes are written.
					while ((ch = in.read(data)) != -1) {
						out.write(data, 0, ch);
						out.flush();
					}
					out.close();

					// The game is notified once per extracted file, never for directories.
					notifyGameCopySingleFile();
				}
			}
		} finally {
			// Closes the zip stream and the last file stream even when an entry fails partway.
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * A .nomedia file makes the Android media scanner skip the resource folder; a failure to
	 * create it is only logged.
	 */
	private void createNomediaFile() {
		String filePath = TARGET_BASE_PATH + ".nomedia";
		File nomediaFile = new File(filePath);

		if (!nomediaFile.exists()) {
			try {
				nomediaFile.createNewFile();
			} catch (IOException ex) {
				Log.e("tag", "I/O Exception", ex);
			}
		}
	}

	/**
	 * Copies an asset path recursively. AssetManager.list returns an empty array for a file, so
	 * that case is copied as a single file. Paths starting with images, sounds or webkit neither
	 * get a directory created nor are recursed into. Each call sets nCopyCompleteType at its end,
	 * so the outermost call's result is the one that remains.
	 */
	private void copyFileOrDir(String path) {
		AssetManager assetManager = this.getAssets();
		String assets[] = null;

		boolean bSuccsCopy = false;

		try {
			Log.i("tag", "copyFileOrDir() " + path);
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copyFile(path);
			} else {
				String fullPath = TARGET_BASE_PATH + path;
				Log.i("tag", "path=" + fullPath);
				File dir = new File(fullPath);

				if (!dir.exists() && !path.startsWith("images")
						&& !path.startsWith("sounds")
						&& !path.startsWith("webkit")) {
					if (!dir.mkdirs()) {

					}
				}
				Log.i("tag", "could not create dir " + fullPath);

				for (int i = 0; i < assets.length; ++i) {
					String p;
					// The asset root is listed as "", so children of the root get no leading
					// slash.
					if (path.equals("")) {
						p = "";
					} else {
						p = path + "/";
					}

					if (!path.startsWith("images") && !path.startsWith("sounds")
							&& !path.startsWith("webkit")) {
						copyFileOrDir(p + assets[i]);
					}

				}
			}

			bSuccsCopy = true;
		} catch (IOException ex) {
			Log.e("tag", "I/O Exception", ex);
			bSuccsCopy = false;
		}

		if (bSuccsCopy) {
			Log.d("成功复制", "文件");
			nCopyCompleteType = 1;
		} else {
			Log.d("复制失败", "文件");
			nCopyCompleteType = 0;
		}
	}

	/**
	 * Copies one asset to the same relative path under TARGET_BASE_PATH and notifies the game.
	 * Errors are only logged, so copyFileOrDir still counts the copy as a success.
	 */
	private void copyFile(String filename) {
		AssetManager assetManager = this.getAssets();
		String newFileName = null;

		try {
			Log.i("tag", "copyFile() " + filename);
			InputStream in = assetManager.open(filename);
			newFileName = TARGET_BASE_PATH + filename;
			OutputStream out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();

			notifyGameCopySingleFile();
		} catch (Exception e) {
			Log.e("tag", "Exception in copyFile() of " + newFileName);
			Log.e("tag", "Exception in copyFile() " + e.toString());
		}

	}

	/**
	 * Reports nCopyCompleteType to the game, 1 for success and 0 otherwise.
	 */
	public void notifyGameCompleteCopyFile() {
		CopyResCall crc = new CopyResCall();
		Log.d("completeType:", "" + nCopyCompleteType);
		crc.copyCompleteCall(nCopyCompleteType);
	}

	public void notifyGameCopySingleFile() {

		CopyResCall crc = new CopyResCall();
		crc.copySingleFileCall();
	}

	// 360SDK Initialize
	private void sdkInit() {
		Matrix.init(this, true, new IDispatcherCallback() {
			public void onFinished(String data) {
				// 初始化成功后的回调
				Log.d("初始化成功", "13sres");
			}
		});

	}

	/**
	 * May be called off the UI thread, so the login screen is started through the main looper, in
	 * landscape with a transparent background.
	 */
	public static void openSDKLogin() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				s_xiyouInstance.doSdkLogin(true, true);

			}

		});
	}

	public void loginSucc() {
		CopyResCall crc = new CopyResCall();
		crc.loginSuccCall();
		Log.d("loginSucc", "1313asd");
	}

	public static String getUID() {
		return G_UID;
	}

	/**
	 * Calls with money below 1 or yuanbao below 10 are ignored. Accepted values go into the
	 * statics that getQihooPayInfo and getQihooPay read later, so openSDKPay(6, 60) produces
	 * amount "600" and product "60元宝".
	 */
	public static void openSDKPay(final int money, final int yuanbao) {
		if (money >= 1 && yuanbao >= 10) {
			Log.d("openSDKPay", "1313asd：" + money + "RMB" + yuanbao + "YB");
			Money = money;
			Yuanbao = yuanbao;

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// isFixed is true, so the amount comes from Money rather than "0".
					s_xiyouInstance.doSdkPay(true, true, false);

				}
			});
		}
	}

	protected void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		Intent intent = this.getLoginIntent(isLandScape, isBgTransparent);
		
		Log.d("doSDkLogin", "");
		Matrix.invokeActivity(this, intent, mLoginCallback);
	
		
	}

	protected void doSdkSwitchAccount(boolean isLandScape,
			boolean isBgTransparent) {
		Intent intent = this
				.getSwitchAccountIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(this, intent, mAccountSwitchCallback);
	}

	/**
	 * getPayIntent sets no function code, so it is added here along with the background flag.
	 */
	protected void doSdkPay(boolean isLandScape, boolean isFixed,
			boolean isBgTransparent) {
		Intent intent = getPayIntent(isLandScape, isFixed);
		intent.putExtra("function_code", 2);
		intent.putExtra("login_bg_transparent", isBgTransparent);
		Matrix.invokeActivity(this, intent, mPayCallback);
	}

	protected void doSdkQuit(boolean isLandScape) {
		Intent intent = this.getQuitIntent(isLandScape);
		Matrix.invokeActivity(this, intent, mQuitCallback);
	}

	protected void doSdkBBS(boolean isLandScape) {
		Intent intent = this.getBBSIntent(isLandScape);
		Matrix.invokeActivity(this, intent, null);
	}

	protected void doSdkCustomerService(boolean isLandScape) {
		Intent intent = this.getCustomerServiceIntent(isLandScape);
		Matrix.invokeActivity(this, intent, null);
	}

	protected void doSdkRealNameRegister(boolean isLandScape,
			boolean isBgTransparent, String qihooUserId) {
		Intent intent = this.getRealNameRegisterIntent(isLandScape,
				isBgTransparent, qihooUserId);
		Matrix.invokeActivity(this, intent, mRealNameRegisterCallback);

	}

	protected void doSdkBindPhoneNum(boolean isLandScape) {
		Intent intent = this.getBindPhoneNumIntent(isLandScape);
		Matrix.invokeActivity(this, intent, mBindPhoneNumCallback);
	}

	protected void doSdkBBSPost(boolean isLandScape) {
		Intent intent = this.getBBSPostIntent(isLandScape);
		Matrix.invokeActivity(this, intent, null);
	}

	/**
	 * Runs through Matrix.execute rather than invokeActivity, with a callback that ignores the
	 * result.
	 */
	protected void doSdkSettings(boolean isLandScape) {
		Intent intent = this.getSettingIntent(isLandScape);
		Matrix.execute(s_xiyouInstance, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
			}
		});
	}

	// Life Cycle of SDK 360 is Here
	// **************************************************************************************
	
	// Login
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			Log.d(TAG, "mLoginCallback, data is " + data);
			String authorizationCode = parseAuthorizationCode(data);
			System.out.print("authorizationCode: " + authorizationCode);
			
			onGotAuthorizationCode(authorizationCode);

			
					
		}
	};

	// Switch Account
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mAccountSwitchCallback, data is " + data);
			String authorizationCode = parseAuthorizationCode(data);
			onGotAuthorizationCode(authorizationCode);
		}
	};

	// Payment
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mPayCallback, data is " + data);
			boolean isCallbackParseOk = false;
			try {
				JSONObject jsonRes = new JSONObject(data);
				int errorCode = jsonRes.getInt("error_code");
				switch (errorCode) {
				case 0:
					// 支付成功
					Log.d("支付成功", "pay success...");
					// Notify 成功支付
					CopyResCall crc = new CopyResCall();
					crc.payFinishSuccCall();
					
					break;
				case -1:
					// 支付取消
					break;
				case 1:
					break;
				case -2:
					// 支付失败
					break;
				default:
					return;
				}
				String error = jsonRes.getString("error_msg");
				isCallbackParseOk = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// Real Name Registration
	private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mRealNameRegisterCallback, data is " + data);
		}
	};

	// Game exits
	private Handler mHandler = new Handler();
	/**
	 * Set by doGameKillProcessExit and read in onDestroy to decide whether to kill the process.
	 */
	private boolean mShouldGameKillProcessExit = false;
	/**
	 * Looper of the thread started by exitCallback; null when the quit dialog was opened another
	 * way.
	 */
	private Looper mQuitLooper; // 退出框所在线程的Looper

	/**
	 * which 1 resets the polling state and polls every 200 ms until canDoGameKillProcessExit
	 * allows an exit; which 2 finishes the activity and calls System.exit(0); any other value,
	 * including the -1 default for a missing key, does nothing.
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		private boolean mHaveShowedChooser = false;
		private int mTestIfTopChooserCount = 0;

		private Runnable mTestIfTopChooser = new Runnable() {
			@Override
			public void run() {
				if (canDoGameKillProcessExit()) {
					doGameKillProcessExit();
				} else {
					mHandler.postDelayed(mTestIfTopChooser, 200);
				}
			}
		};

		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mQuitCallback, data is " + data);
			// 退出框已应答，结束它所在线程的Looper
			if (mQuitLooper != null) {
				// Ends Looper.loop() in the exitCallback thread so that thread can finish.
				mQuitLooper.quit();
			}
			try {
				JSONObject json = new JSONObject(data);
				int which = json.optInt("which", -1);
				String label = json.optString("label");
				switch (which) {
				case 1:
					mHaveShowedChooser = false;
					mTestIfTopChooserCount = 0;
					mHandler.post(mTestIfTopChooser);
					break;
				case 2:
					doGameKillProcessExit();
					System.exit(0);
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reads the package of the top task. When it is the system "android" package, a chooser is
		// showing and mHaveShowedChooser is set. After the chooser has shown, this returns true
		// once the chooser is no longer on top. If it never shows, the first three polls return
		// false and raise the count to 3, and the fourth poll returns true, about 600 ms after the
		// first.
		private boolean canDoGameKillProcessExit() {
			String topPkgName = "";
			ActivityManager am = (ActivityManager) s_xiyouInstance
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = am
					.getRunningTasks(1);
			if (runningTasks != null) {
				ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
				if (taskInfo != null) {
					ComponentName component = taskInfo.topActivity;
					if (component != null) {
						topPkgName = component.getPackageName();
					}
				}
			}
			Log.d(TAG, "topPkgName = " + topPkgName);

			String SYSTEM_UI_PKG_NAME = "android";
			boolean isCurrTopChooser = SYSTEM_UI_PKG_NAME.equals(topPkgName);
			Log.d(TAG, "isCurrTopChooser = " + isCurrTopChooser);
			if (isCurrTopChooser) {
				mHaveShowedChooser = true;
			}

			boolean isMaxChooserWatingCount = (2 < mTestIfTopChooserCount)
					&& !mHaveShowedChooser;
			if (!isMaxChooserWatingCount) {
				mTestIfTopChooserCount++;
				Log.d(TAG, "mTestIfTopChooserCount = "
						+ mTestIfTopChooserCount);
				Log.d(TAG, "mHasShowChooser = " + mHaveShowedChooser);
				return (mHaveShowedChooser && !isCurrTopChooser);
			}

			return isMaxChooserWatingCount;
		}

		// finish() only schedules destruction, so onDestroy runs after the flag below is set and
		// sees it.
		private void doGameKillProcessExit() {
			Log.d(TAG, "doGameKillProcessExit");
			finish();
			mShouldGameKillProcessExit = true;
		}
	};

	// Bind Phone Number
	private IDispatcherCallback mBindPhoneNumCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mBindPhoneNumCallback, data is " + data);
		}
	};

	// Get Login Intent
	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// Get Switch Account Intent
	private Intent getSwitchAccountIntent(boolean isLandScape,
			boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 14);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// Get Pay Intent
	protected Intent getPayIntent(boolean isLandScape, boolean isFixed) {
		Bundle bundle = new Bundle();
		QihooPayInfo pay = this.getQihooPayInfo(isFixed);

		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", pay.getAccessToken());
		bundle.putString("qihoo_user_id", pay.getQihooUserId());
		bundle.putString("amount", pay.getMoneyAmount());
		bundle.putString("rate", pay.getExchangeRate());
		bundle.putString("product_name", pay.getProductName());
		bundle.putString("product_id", pay.getProductId());
		bundle.putString("notify_uri", pay.getNotifyUri());
		bundle.putString("app_name", pay.getAppName());
		bundle.putString("app_user_name", pay.getAppUserName());
		bundle.putString("app_user_id", pay.getAppUserId());
		bundle.putString("app_ext_1", pay.getAppExt1());
		bundle.putString("app_ext_2", pay.getAppExt2());
		bundle.putString("app_order_id", pay.getAppOrderId());

		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * "" + (Money) * 100 multiplies before concatenating, so Money 6 gives "600", not "6100".
	 */
	protected QihooPayInfo getQihooPayInfo(boolean isFixed) {
		QihooPayInfo payInfo = null;
		if (isFixed) {
			payInfo = this.getQihooPay("" + (Money) * 100);
		} else {
			payInfo = this.getQihooPay("0");
		}
		return payInfo;
	}

	/**
	 * Requests pay info from the game and then splits G_INFOS, so it uses whatever recvSDKPayInfo
	 * has stored by then. The token and user id are null if login has not completed.
	 */
	private QihooPayInfo getQihooPay(String moneyAmount) {
		getPayInfos();
		String[] infos = G_INFOS.split(";");
		String serverID = infos[0];
		String strName = infos[2];
		Log.d("payInfos", "asdasd " + serverID);
		System.out.print("serverID: " + serverID);

		QihooPayInfo qihooPay = new QihooPayInfo();
		String accessToken = null;
		if (mTokenInfo != null)
			accessToken = mTokenInfo.getAccessToken();
		String qihooUserId = null;
		if (mQihooUserInfo != null)
			qihooUserId = mQihooUserInfo.getId();

		qihooPay.setAccessToken(accessToken);
		qihooPay.setQihooUserId(qihooUserId);
		qihooPay.setMoneyAmount(moneyAmount);
		qihooPay.setExchangeRate("10");
		qihooPay.setProductName("" + Yuanbao + "元宝");
		qihooPay.setProductId("100");
		qihooPay.setNotifyUri("http://203.0.113.4/360api/pay_callback.php");
		qihooPay.setAppName(getString(R.string.demo_pay_app_name));
		qihooPay.setAppUserName(strName);
		qihooPay.setAppUserId(qihooUserId);
		qihooPay.setAppExt1(serverID);
		qihooPay.setAppExt2(getString(R.string.demo_pay_app_ext2));

		// with constant order id
		qihooPay.setAppOrderId(""); // 可选参数，应用内指定

		return qihooPay;
	}

	// Get Quit Intent
	private Intent getQuitIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 9);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// Get Real Nme Registration Intent
	private Intent getRealNameRegisterIntent(boolean isLandScape,
			boolean isBgTransparent, String qihooUserId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 10);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// Get Bind Phone Number Intent
	private Intent getBindPhoneNumIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 21);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private Intent getSettingIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 20);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// BBS发帖
	private Intent getBBSPostIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("snap_path", Environment.getExternalStorageDirectory()
				+ "/DCIM/screenshot/20130621152522.png");
		bundle.putInt("function_code", 23);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// GetCode
	private String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			boolean isCallbackParseOk = false;
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("errno");
				if (errCode == 0) {
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						authorizationCode = content.getString("code");
						isCallbackParseOk = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "parseAuthorizationCode=" + authorizationCode);
		return authorizationCode;
	}

	// Anti-addiction query
	protected void doSdkAntiAddictionQuery(String qihooUserId,
			String accessToken) {
		Intent intent = this.getAntiAddictionIntent(qihooUserId, accessToken);
		Matrix.execute(this, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo,anti-addiction query result = ", data);
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject resultJson = new JSONObject(data);
						int errorCode = resultJson.getInt("error_code");
						if (errorCode == 0) {
							JSONArray retData = resultJson.getJSONObject(
									"content").getJSONArray("ret");
							Log.d(TAG, "ret data = " + retData);
							int status = retData.getJSONObject(0).getInt(
									"status");
							Log.d(TAG, "status = " + status);
						} else {
							Toast.makeText(s_xiyouInstance,
									resultJson.getString("error_msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private Intent getAntiAddictionIntent(String qihooUserId,
			String accessToken) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 11);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// Get BBS Intent
	private Intent getBBSIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 8);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// Get Customer Service Intent
	private Intent getCustomerServiceIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 24);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// Self check
	protected void doSdkSelfCheck() {
		Intent intent = this.getSelfCheckIntent();
		Matrix.execute(this, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo, self check result = ", data);
				try {
					JSONObject result = new JSONObject(data);
					Toast.makeText(s_xiyouInstance,
							result.optString("error_msg"), Toast.LENGTH_LONG)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Intent getSelfCheckIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 12);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	// Product info query
	protected void doSdkProInfoQuery() {
		Intent intent = this.getProInfoQueryIntent();
		Matrix.execute(this, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo, self check result = ", data);
				try {
					JSONObject result = new JSONObject(data);
					int errCode = result.optInt("error_code");
					if (errCode == 0) {
						JSONObject content = result.optJSONObject("content");
						String verName = null;
						int verCode = 0;
						if (content != null) {
							verName = content.optString("ver_name");
							verCode = content.optInt("ver_code");
						}
						Toast.makeText(s_xiyouInstance,
								"version name: " + verName
										+ ", version code: " + verCode,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(s_xiyouInstance,
								result.optString("error_msg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Intent getProInfoQueryIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 13);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void onGotAuthorizationCode(String authorizationCode) {
		if (TextUtils.isEmpty(authorizationCode)) {
			Toast.makeText(this, R.string.get_code_fail, Toast.LENGTH_LONG)
					.show();
		} else {
			this.clearLoginResult();
			mTokenTask = TokenInfoTask.newInstance();
			mProgress = ProgressUtil.show(this, R.string.get_token_title,
					R.string.get_token_message,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTokenTask != null) {
								mTokenTask.doCancel();
							}
						}
					});
			mTokenTask.doRequest(this, authorizationCode,
					Matrix.getAppKey(this), this);
		}
	}

	@Override
	public void onGotTokenInfo(TokenInfo tokenInfo) {
		Log.d("Access Token callback", "sdfs333");
		if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.getAccessToken())) {
			Log.d("Access Token fail", "sdfs333");
			ProgressUtil.dismiss(mProgress);
			Toast.makeText(this, R.string.get_token_fail, Toast.LENGTH_LONG)
					.show();
		} else {
			Log.d("Access Token success", "sdfs333");
			mTokenInfo = tokenInfo;
			mUserInfoTask = QihooUserInfoTask.newInstance();
			ProgressUtil
					.setText(mProgress, this.getString(R.string.get_user_title),
							this.getString(R.string.get_user_message),
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (mUserInfoTask != null) {
										mUserInfoTask.doCancel();
									}
								}
							});
			mUserInfoTask.doRequest(this, tokenInfo.getAccessToken(),
					Matrix.getAppKey(this), this);
		}
	}

	@Override
	public void onGotUserInfo(QihooUserInfo userInfo) {
		ProgressUtil.dismiss(mProgress);
		if (userInfo == null || !userInfo.isValid()) {
			Toast.makeText(this, R.string.get_user_fail, Toast.LENGTH_LONG)
					.show();
		} else {
			mQihooUserInfo = userInfo;
			Intent intent = this.getIntent();
			intent.putExtra("token_info", mTokenInfo.toJsonString());
			intent.putExtra("qihoo_user_info", mQihooUserInfo.toJsonString());

			// G_UID is assigned before the emptiness check, so an empty id leaves it as "360_".
			G_UID = "360_" + mQihooUserInfo.getId();

			if (!mQihooUserInfo.getId().isEmpty()) {
				System.out.print("G_UID: " + G_UID);
				// 登陆成功 ＋ Show 按钮
				this.doSdkSettings(true);
				this.loginSucc();
			}
		}
	}

	@Override
	public void onGotError(int errCode) {
		this.clearLoginResult();
	}

	/**
	 * Used both when a new login starts and on errors, so getQihooPay sees null token and user id
	 * until a login completes.
	 */
	private void clearLoginResult() {
		mTokenInfo = null;
		mQihooUserInfo = null;
	}

	// Get Pay Infos
	private void getPayInfos() {
		CopyResCall crc = new CopyResCall();
		crc.getPayInfos();
	}

	/**
	 * Static entry point the game uses to hand over the semicolon-separated pay info; it always
	 * returns true.
	 */
	public static boolean recvSDKPayInfo(String payInfos) {
		System.out.print("payInfos: " + payInfos);
		G_INFOS = payInfos;
		Log.d("recvSDKPayInfo", "1313asd");
		return true;
	}

	public static boolean getIfNewCreated(String info) {
		return true;
	}

	/**
	 * Returns the MD5 digest as 32 upper-case hex characters, or null if MD5 is unavailable.
	 */
	private static String getHash(byte[] bytes) {
		MessageDigest mDigest;
		try {
			mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(bytes);
			byte[] d = mDigest.digest();
			return toHexString(d);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the high nibble and then the low nibble of each byte. Masking before the unsigned
	 * shift keeps negative bytes in range, so (byte)0xAB gives "AB".
	 */
	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

}
