/*
 * Runs a startup update sequence before handing over to the next activity. A one-shot timer
 * fetches a remote version map, and the resource list it points to, off the UI thread, then posts
 * message 2 to msgHandler. msgHandler checks storage and network and parses the versions. If the
 * stored app version differs from the asset one, bundled assets are first copied to external
 * storage. After that, it checks for a newer APK, then for missing resource zips one at a time,
 * then for a newer library archive, and finally starts the main activity. Worker threads report
 * back through msgHandler codes, and the static mProgressType decides which finish step runs once
 * progress reaches the bar's maximum.
 */
package com.seltenix.xiyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltenix.xiyou.a360.R;
import com.seltenix.xiyou.download.DownloadProgressListener;
import com.seltenix.xiyou.download.FileDownloader;
import com.seltenix.xiyou.util.FileUtils;
import com.seltenix.xiyou.util.HttpUtils;
import com.seltenix.xiyou.util.MapUtils;
import com.seltenix.xiyou.util.PackageUtils;
import com.seltenix.xiyou.util.PreferencesUtils;
import com.seltenix.xiyou.util.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Startup extends Activity {

	private static final String TAG = "Startup";

	/**
	 * Key read from the bundled app settings asset, and also used as the preferences key holding
	 * the app version whose assets were last copied out.
	 */
	private static final String KEY_NAME_APP_VER = "APP_VERSION";
	public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
	/**
	 * Preferences key for the highest library version known locally; checkSOUpdate compares it
	 * with the remote SO_VERSION.
	 */
	public static final String KEY_NAME_SO_VERSION = "soVersion";

	/**
	 * Target name in app-private storage for any entry of the library archive whose name contains
	 * "so".
	 */
	public static final String SO_FILE_NAME = "libgame.so";
	public static final String XIYOURRES_FOLDER = "XIYOURes";// /sdcard/下的保存文件夹名称
	/**
	 * Downloads land here; finishAll deletes the whole folder before leaving.
	 */
	public static final String DOWNLOAD_FOLDER_NAME = XIYOURRES_FOLDER + File.separator + "download";

	/**
	 * URL of the download in progress. finishUnzipDownloadRes writes it into the local resource
	 * table, so it must stay unchanged from the start of a resource download until its unzip
	 * finishes.
	 */
	public static String mDownloadUrl = "";
	public static String mVersionUrl = "";

	public static final int KB_2_BYTE = 1024;// 1KB等于1024个字节
	public static final int MB_2_BYTE = 1024 * 1024; // 1MB等于1024KB，也就等于1024*1024个字节

	/**
	 * Asset paths of key=value settings files; every lookup re-reads and re-parses the whole file.
	 */
	public static final String APP_SETTING_FILE = "100" + File.separator + "app";// 100目录下的文件名
	public static final String SDK_SETTING_FILE = "101" + File.separator + "sdk";// 101目录下的文件名

	/**
	 * Key of the resource zip being fetched; it is recorded and dequeued only after its unzip
	 * completes.
	 */
	private static String mCurrentDownloadingResKey;// 当前下载的key

	/**
	 * Parsed remote version text, filled once by initData and read by every later check.
	 */
	private static Map<String, String> mVersionMaps = null;// 存储version文件中的version，key-value对
	/**
	 * Remote resource table: key to download URL.
	 */
	private static Map<String, String> mNetworkResMaps = null;// 存储新下或更新的文件
	/**
	 * Remote keys that are not yet in the local resource table; entries are removed one by one as
	 * each zip is unpacked.
	 */
	private static Map<String, String> mUndownloadedResMaps = null;// 待下载的资源图

	/**
	 * Bundled asset zip that is extracted during the first-time copy.
	 */
	private static String FULL_RES_NAME = "fullRes.zip";
	/**
	 * Progress value shared by both unzip routines; each resets it to 0 before its loop.
	 */
	private static int mCurUnzipCount = 0;// 解压计数器

	/**
	 * Set before every download or unzip so that handler case 1 knows which finish step to run
	 * when the bar fills.
	 */
	private static ProgressType mProgressType = ProgressType.NONE;// 进度种类：下载APK、下载SO，下载新的资源文件等

	/**
	 * Holds -1 when the app settings asset has no APP_VERSION.
	 */
	private static int mCurAppVersion = 0;// 当前应的版本

	/**
	 * Set only by unzipSOFiles, and only when at least two entries were written.
	 */
	private static boolean isSuccDownloadAndUnzipSO = false;

	/**
	 * Up to two decimals with trailing zeros dropped, e.g. 1.5 formats as "1.5" and 2.0 as "2".
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

	private ProgressBar downloadProgress;// 下载进度条

	private TextView downloadSize;// 已经下载字节数：

	private TextView downloadPrecent;// 百分比进度：

	private TextView downloadFileNameTextView;// 下载文件名

	private TextView mainVersionTextView;// 主版本号

	private TextView subVersionTextView;// 子版本号

	private TextView mCenterTextView;

	private MyHandler handler;

	/**
	 * Remote library version found by checkSOUpdate; it is persisted only after a successful
	 * unzip.
	 */
	public int nSOVersion;// so文件版本号：

	/**
	 * Guards onResume and the other lifecycle hooks; initSO sets it to false.
	 */
	private boolean isDownloadFile = false;// 是否提示过用户是否下载：

	private Context context;// 上下文

	/**
	 * Full path of the last file written by download(), built from the downloader's save name; the
	 * finish steps read it.
	 */
	public String mDownloadedFilePath = "";

	private InputStream mCurInputStream = null;

	private Timer mTimer = null;

	/**
	 * Written on the timer thread and read on the UI thread only after message 2 arrives, so
	 * initData always sees the fetched value.
	 */
	private String mVersionString = null;// 网络版本文件的内容

	private String mResInfos = null;// 网络资源表的内容

	/**
	 * 进度枚举
	 */
	private enum ProgressType {
		NONE,// 默认
		COPYFILE,// 复制文件
		DOWNLOAD_APK,// APK下载
		DOWNLOAD_SO,// so下载更新
		DOWNLOAD_RES,// 资源文件下载更新
		UNZIP_RES// 解压资源文件
	}

	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes: -1 failure toast, 1 progress, 2 start checks, 3 set the bar maximum to a
			// zip's entry count, 4 asset copy finished, 5 resource unzip finished.
			switch (msg.what) {
			case -1:// 下载失败
				Toast.makeText(Startup.this, "\u4eb2\uff0c\u4e0b\u8f7d\u5931\u8d25\u54e6\uff0c\u9ebb\u70e6\u68c0\u67e5\u4e00\u4e0b\u7f51\u7edc\u8fde\u63a5\u60c5\u51b5\u6216SDCard\u7a7a\u95f4\u662f\u5426\u8db3\u591f\uff01", 5).show();
				break;
			case 1:// 更新上下载进度条
				// "size" is the bytes downloaded so far for network downloads, or the number of
				// entries extracted during unzip.
				downloadProgress.setProgress(msg.getData().getInt("size"));
				// Percent from the bar itself, e.g. progress 512 of max 2048 gives 0.25, shown as
				// 25%.
				float num = (float) downloadProgress.getProgress() / downloadProgress.getMax();
				int result = (int) (num * 100);
				downloadPrecent.setText(result + "%");
				// Unzip progress messages carry no "isNetworkDownload" flag, so the byte-size
				// label is only updated while downloading.
				if (msg.getData().getInt("isNetworkDownload") > 0) {
					downloadSize.setText(getAppSize(downloadProgress.getProgress()) + "/"
							+ getAppSize(downloadProgress.getMax()));
				}

				// Only the three download types act on a full bar. COPYFILE and UNZIP_RES fall
				// through here and finish instead through messages 4 and 5 posted by their
				// threads.
				if (downloadProgress.getProgress() >= downloadProgress.getMax()) {
					// 下载完成
					switch (mProgressType) {
					case DOWNLOAD_SO:
						finishSODownload();
						break;
					case DOWNLOAD_APK:
						finishDownloadApk();
						break;
					case DOWNLOAD_RES:
						try {
							System.out.print("finishDownloadRes \u4e0b\u8f7d\u8d44\u6e90\u5b8c\u6210\u3002\u3002\u3002\u3002");
							finishDownloadRes();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						break;
					}
				}

				break;
			case 2:// 启动检测
				startSystem();
				break;
			case 3:// 通知设置压缩文件的总数

				// The count includes directory entries, matching unzipWithInputStream, which
				// advances progress for directories as well as files.
				int zipFilesCount = msg.getData().getInt("zipFilesCount");
				downloadProgress.setMax(zipFilesCount);

				break;
			case 4:// 完成初始化文件
				finishInitFiles();
				break;
			case 5:// 完成解压
				finishUnzipDownloadRes();
				break;
			default:
			}
		}
	};

	/**
	 * 当前界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.download);

		context = this.getApplicationContext();

		initView();

		// Both HTTP fetches run on the timer thread. Message 2 is posted even if they return
		// nothing, so initData can report the failure on the UI thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 网络版本文件和资源表在计时器线程中读取，不阻塞界面线程
				mVersionString = HttpUtils.httpGetString(getValueFromSDKFile(context, "VERSION_URL"));
				// The resource list URL is taken from the freshly fetched version text, parsed
				// with '=' and ';' as the separators.
				String strResUrl = MapUtils.parseKeyAndValueToMap(mVersionString, "=", ";", true).get("RES_URL");
				if (strResUrl != null && !strResUrl.isEmpty()) {
					mResInfos = HttpUtils.httpGetString(strResUrl);
				}
				Message msg = new Message();
				msg.what = 2;
				msgHandler.sendMessage(msg);
			}
		};

		mTimer = new Timer();
		// One-shot after 1000 ms; startSystem cancels the timer so its thread ends.
		mTimer.schedule(task, 1000);// 延时1000ms后执行，

	}

	public static boolean isExistSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which counts as not
		// connected.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Checks run in order: external storage, then network, then a space warning that does not stop
	 * the flow. Work continues only when initData found a non-empty version map.
	 */
	private void startSystem() {
		mTimer.cancel();
		if (!isExistSDCard()) {
			Toast.makeText(this, getString(R.string.tip_findsdcard_fail), 5000).show();
		} else if (!isNetworkConnected()) {
			Toast.makeText(this, getString(R.string.tip_connection_fail), 5000).show();
		} else {
			// 空间不足只提示，继续初始化
			if (!xiyou.isAvaiableSpace(100)) {
				Toast.makeText(this, getString(R.string.tip_tosmall_space), 5000).show();
			}
			if (initData()) {
				initAPPInterRes();
			}
		}
	}

	/**
	 * 初始化数据状态
	 * 
	 * @return
	 */
	private boolean initData() {
		// Shows the main version from the asset, and a sub version equal to the larger of the
		// stored preference and the asset SO_VERSION (e.g. stored 3, asset 2 shows 3). Returns
		// false when the remote version map is empty.
		boolean hasVersions = true;

		// 1\读取主版本
		String appVersion = getValueFromAppFile(context, KEY_NAME_APP_VER);
		mCurAppVersion = getIntFromString(appVersion);
		setMainVersion(appVersion);

		// 2\读取当前版本

		int nInterSubVer = PreferencesUtils.getInt(context, KEY_NAME_SO_VERSION);
		int nAppSubVer = -1;
		String strAppSubVer = getValueFromAppFile(context, "SO_VERSION");
		if (strAppSubVer != null) {
			// Integer.parseInt throws NumberFormatException for non-numeric text.
			nAppSubVer = Integer.parseInt(strAppSubVer);
		}
		int maxSubVer = nAppSubVer;
		if (nInterSubVer > nAppSubVer) {
			maxSubVer = nInterSubVer;
		}

		setSubVersion(String.valueOf(maxSubVer));

		// 3、读取网络中需要更新的文件

		mVersionUrl = getValueFromSDKFile(context, "VERSION_URL");

		String strMapString = mVersionString;

		// Parses the text fetched by the timer task with the same separators used for every
		// settings file.
		mVersionMaps = MapUtils.parseKeyAndValueToMap(strMapString, "=", ";", true);

		if (mVersionMaps == null || mVersionMaps.isEmpty()) {
			Toast.makeText(this, getString(R.string.tip_connection_fail), 5).show();
			hasVersions = false;
		}

		return hasVersions;
	}

	/**
	 * 设置主版本
	 * 
	 * @param mainVer
	 */
	private void setMainVersion(String mainVer) {
		String strVer = "\u4e3b\u7248\u672c\uff1a" + mainVer;
		mainVersionTextView.setText(strVer);
	}

	/**
	 * 设置子版本
	 * 
	 * @param subVer
	 */
	private void setSubVersion(String subVer) {
		String strVer = "\u5b50\u7248\u672c\uff1a" + subVer;
		subVersionTextView.setText(strVer);
	}

	private void initAPPInterRes() {
		int nAppVer = PreferencesUtils.getInt(context, KEY_NAME_APP_VER);

		// Both -1 means no version is known from either the asset or preferences, so the flow
		// stops after the message.
		if (mCurAppVersion == -1 && nAppVer == -1) {
			Toast.makeText(this, "\u4eb2\uff0c\u83b7\u53d6\u914d\u7f6e\u4fe1\u606f\u5931\u8d25\u54e6\uff01\u8bf7\u8054\u7cfb\u6e38\u620f\u5ba2\u670d\uff01", 5).show();
		} else if (mCurAppVersion != nAppVer) {
			// 版本号改变，内部需要初始化
			initCopyFileUI();
			copyFilesToSdCard();
		} else {
			initApk();
		}
	}

	private void initCopyFileUI() {

		resetUI();
		mCurUnzipCount = 0;
		String strFileNums = getValueFromAppFile(context, "FILES_NUM");
		int nFileNum = getIntFromString(strFileNums);
		downloadProgress.setMax(nFileNum);
		mProgressType = ProgressType.COPYFILE;
		mCenterTextView.setText("\u4eb2\uff0c\u6211\u5728\u521d\u59cb\u5316\u6570\u636e\uff0c\u8bf7\u7a0d\u7b49\uff01\u4e00\u70b9\u4e5f\u4e0d\u6d6a\u8d39\u6d41\u91cf\u54e6\uff01");
	}

	/**
	 * 初始化apk
	 */
	private void initApk() {
		int isApkDownload = 1;
		if (isApkDownload < 1) {
			// 不需要下载
			if (!initNewRes()) {
				initSO();
			}
		} else {
			resetUI();
			initApkDownloadUI();
			// E.g. remote APK_VERSION 12 against current 11 downloads the APK. finishDownloadApk
			// only launches the installer, so the resource and library steps do not run on that
			// path.
			String strNetworkAppVer = mVersionMaps.get("APK_VERSION");
			int nNetworkAppVer = getIntFromString(strNetworkAppVer);

			if (nNetworkAppVer > mCurAppVersion) {
				// 的确需要更新APK
				mDownloadUrl = mVersionMaps.get("APK_URL");
				downloadFile(mDownloadUrl);
				mCenterTextView.setText(getString(R.string.tip_downloading_apk));
			} else {
				// initNewRes returns true when a resource download started; that chain calls
				// initSO itself once the queue empties, so initSO is called here only when nothing
				// started.
				if (!initNewRes()) {
					initSO();
				}
			}
		}
	}

	private void initApkDownloadUI() {
		mProgressType = ProgressType.DOWNLOAD_APK;
		mCenterTextView.setText("\u4eb2\uff0c\u6211\u5728\u68c0\u6d4b\u662f\u5426\u6709\u65b0\u7684\u7248\u672c\u54e6\uff01");
	}

	/**
	 * Downloads the library archive when checkSOUpdate finds a newer version, otherwise leaves
	 * straight for the main activity.
	 */
	private void initSO() {
		initSODownloadUI();
		if (checkSOUpdate()) {
			mCenterTextView.setText(getString(R.string.tip_update_so));
			downloadFile(mDownloadUrl);
		} else {

			finishAll();
			isDownloadFile = false;
		}
	}

	private void initSODownloadUI() {
		resetUI();
		mProgressType = ProgressType.DOWNLOAD_SO;
		mCenterTextView.setText("\u4eb2\uff0c\u6211\u5728\u68c0\u6d4b\u662f\u5426\u6709\u65b0\u7684\u6e38\u620f\u8d44\u6e90\uff01");
	}

	/**
	 * 初始化新资源
	 * 
	 * @return
	 */
	private boolean initNewRes() {
		// Queues every remote resource key that is absent from the local clientResVersion.ini.
		// Only the key is compared, so a key already recorded locally is skipped even if its URL
		// differs. Returns true only when a download was started.
		boolean isDownloadingRes = false;
		resetUI();
		initNewResUI();
		String strResUrl = mVersionMaps.get("RES_URL");
		if (strResUrl != null && !strResUrl.isEmpty()) {

			String resInfos = mResInfos;
			if ((resInfos != null && !resInfos.isEmpty())) {
				mNetworkResMaps = MapUtils.parseKeyAndValueToMap(resInfos, "=", ";", true);
				if (mNetworkResMaps != null && !mNetworkResMaps.isEmpty()) {

					if (mUndownloadedResMaps == null) {
						mUndownloadedResMaps = new HashMap<String, String>();
					}

					// Cleared on every call so keys queued by an earlier pass are not carried
					// over.
					mUndownloadedResMaps.clear();

					// 1、读取本地的资源表

					boolean isSdCardExist = Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED);

					if (isSdCardExist) {
						// A null read result is treated as no local resources, so every remote key
						// is queued.
						StringBuilder sb = FileUtils.readFile(getSaveFolderPath(XIYOURRES_FOLDER) + File.separator
								+ "clientResVersion.ini", "UTF-8");
						Map<String, String> curResMaps = null;
						if (sb != null) {
							curResMaps = MapUtils.parseKeyAndValueToMap(sb.toString(), "=", ";", true);
						}
						// 2、查找需要下载的资源

						String key;
						String value;

						Iterator<Map.Entry<String, String>> it = mNetworkResMaps.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<String, String> entry = it.next();
							key = entry.getKey();
							value = entry.getValue();
							System.out.println("key=" + key + " value=" + value);
							if (curResMaps == null || curResMaps.isEmpty() || !curResMaps.containsKey(key)) {
								// 未找到
								// 需要下载
								mUndownloadedResMaps.put(key, value);
							}

						}
						int count = mUndownloadedResMaps.size();
						if (mUndownloadedResMaps != null && !mUndownloadedResMaps.isEmpty() && count > 0) {
							// 有需要下载的资源
							startNewResDownload();
							isDownloadingRes = true;
						}

					} else {
						// 无SD卡
						Toast.makeText(this, getString(R.string.tip_findsdcard_fail), 3).show();
					}

				} else {
					Toast.makeText(this, getString(R.string.tip_connection_fail), 3).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.tip_connection_fail), 3).show();
			}
		}

		return isDownloadingRes;
	}

	private void initNewResUI() {
		mProgressType = ProgressType.DOWNLOAD_RES;
		mCenterTextView.setText("\u4eb2\uff0c\u6211\u5728\u68c0\u6d4b\u662f\u5426\u6709\u65b0\u7684\u6e38\u620f\u8d44\u6e90\uff01");
	}

	/**
	 * Starts the first entry the HashMap iterator yields, so the order is unspecified. Returns
	 * true whenever the queue is non-empty and false when it is empty, which
	 * finishUnzipDownloadRes uses to move on to initSO.
	 */
	private boolean startNewResDownload() {
		boolean isDownloadingRes = false;
		if (mUndownloadedResMaps != null && !mUndownloadedResMaps.isEmpty()) {
			// 开始下载资源
			Iterator<Map.Entry<String, String>> it = mUndownloadedResMaps.entrySet().iterator();
			String key;
			String value;
			if (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				key = entry.getKey();
				value = entry.getValue();
				mCurrentDownloadingResKey = key;
				mDownloadUrl = value;
				try {
					// Blocks the calling thread for one second before starting the download.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Set before downloadFile so that a full bar routes to finishDownloadRes.
				mProgressType = ProgressType.DOWNLOAD_RES;
				downloadFile(mDownloadUrl);
				// The download thread is already running here; resetUI zeroes the bar and labels,
				// and then the URL is shown.
				resetUI();
				downloadFileNameTextView.setText(mDownloadUrl);
				mCenterTextView.setText("\u4eb2\uff0c\u6211\u6b63\u5728\u4e0b\u8f7d\u8d44\u6e90\u4e2d...");
			}

			isDownloadingRes = true;
		}
		return isDownloadingRes;
	}

	private void resetUI() {
		downloadSize.setText("");
		downloadPrecent.setText("");
		mCenterTextView.setText("");
		downloadFileNameTextView.setText("");
		downloadProgress.setProgress(0);// 当前进度
	}

	/**
	 * The version is saved only after the copy thread reported success; a failure posts -1
	 * instead, so the next launch copies again.
	 */
	private void finishInitFiles() {

		Toast.makeText(this, "\u592a\u9ad8\u5174\u4e86\uff0c\u521d\u59cb\u5316\u5b8c\u6210\u4e86\uff01\uff01", Toast.LENGTH_LONG).show();

		PreferencesUtils.putInt(context, KEY_NAME_APP_VER, mCurAppVersion);

		initApk();
	}

	/**
	 * 完成下载apk
	 */
	private void finishDownloadApk() {
		Toast.makeText(this, "\u5b8c\u6210\u65b0\u7684APK\u4e0b\u8f7d\u5566\uff0c\u4e0d\u597d\u610f\u601d\uff0c\u5f97\u542f\u52a8\u5b89\u88c5\u4e86\uff01", 2).show();

		PackageUtils.installNormal(this, mDownloadedFilePath);

	}

	/**
	 * 完成下载资源
	 * 
	 * @throws FileNotFoundException
	 */
	private void finishDownloadRes() throws FileNotFoundException {
		// Clears the download progress and hands the downloaded zip to unzipNewResFiles.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		downloadSize.setText("");
		downloadProgress.setProgress(0);// 当前进度
		downloadPrecent.setText("");
		mCenterTextView.setText(getString(R.string.tip_unzip_files));

		unzipNewResFiles();
	}

	/**
	 * On a worker thread, posts the zip's entry count as the bar maximum (message 3), extracts
	 * into XIYOURes with progress messages, then posts message 5. Any exception posts -1, and the
	 * resource is then not recorded in the local table.
	 */
	private void unzipNewResFiles() {
		mProgressType = ProgressType.UNZIP_RES;
		final Runnable copyRun = new Runnable() {
			public void run() {
				try {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 无SD卡
						Toast.makeText(Startup.this, getString(R.string.tip_findsdcard_fail), 5).show();
						return;
					}
					// ------------获取压缩文件的个数----------------
					getZipFilesCountAndNotifyProgressBarMax(mDownloadedFilePath);
					// ------------开始解压----------------

					unzipWithInputStream(mDownloadedFilePath, getSaveFolderPath(XIYOURRES_FOLDER));
				} catch (Exception e) {
					e.printStackTrace();
					// 解压失败：提示失败，不记录该资源
					msgHandler.obtainMessage(-1).sendToTarget();
					return;
				}

				Log.d("unzipNewResFiles", mDownloadedFilePath);

				Message msg = new Message();
				msg.what = 5;// 完成解压
				msgHandler.sendMessage(msg);
			}
		};
		Thread copyThread = new Thread(copyRun, "unzipNewResFile");
		copyThread.start();
	}

	// ==========解压优化=============
	private InputStream getFileInputStream(String path) throws FileNotFoundException {

		InputStream input = null;
		File inFile = new File(path);
		if ((inFile.isFile()) && (inFile.exists())) {
			input = new FileInputStream(inFile);
		}
		return input;
	}

	/**
	 * 通知设置压缩文件的总数
	 * 
	 * @param path
	 * @throws IOException
	 */
	private void getZipFilesCountAndNotifyProgressBarMax(String path) throws IOException {

		// ZipFile.size counts every entry, directories included. A count of zero posts nothing, so
		// the bar maximum keeps its previous value.
		ZipFile zipfile = new ZipFile(path);
		int zipFilesCount = zipfile.size();
		if (zipFilesCount < 1) {
			Toast.makeText(this, "\u4eb2\uff0c\u4e0d\u597d\u610f\u601d\u554a\uff0c\u538b\u7f29\u6587\u4ef6\u6709\u95ee\u9898\uff0c\u8bf7\u91cd\u542f\u540e\u518d\u8bd5\u8bd5\uff01", 5).show();
			return;
		} else {
			zipfile.close();
			Message msg = new Message();
			msg.what = 3;
			msg.getData().putInt("zipFilesCount", zipFilesCount);
			msgHandler.sendMessage(msg);
		}
	}

	/**
	 * 完成解析资源，该步需要用循环
	 */
	private void finishUnzipDownloadRes() {
		// Appends "key=URL;" so the next initNewRes treats this key as present, e.g. key map1
		// appends "map1=URL;". It then dequeues the key and starts the next download, looping
		// through message 5 until the queue is empty.
		String strNewResVersion = getSaveFolderPath(XIYOURRES_FOLDER) + File.separator + "clientResVersion.ini";
		String strAppendContent = mCurrentDownloadingResKey + "=" + mDownloadUrl + ";";
		FileUtils.writeFile(strNewResVersion, strAppendContent, true);// 追加
		mUndownloadedResMaps.remove(mCurrentDownloadingResKey);// 移除已下载的部分

		if (!startNewResDownload()) {
			// 无新的资源可下载
			initSO();
		}
	}

	/**
	 * Unzips the library archive; both exception types are only logged, so success is judged
	 * solely by isSuccDownloadAndUnzipSO.
	 */
	private void finishSODownload() {
		Log.d("apkFIle: ", mDownloadedFilePath);

		try {
			unzipSOFiles(this, mDownloadedFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On failure the version is not saved and the screen stays up, so the next launch retries
		// the download.
		if (isSuccDownloadAndUnzipSO) {
			Toast.makeText(this, "\u6211\u64e6\uff0c\u7ec8\u4e8e\u5168\u90e8\u641e\u5b9a\u5566\uff0c\u4e0d\u5bb9\u6613\u554a\uff01\uff01", 2).show();
			updateSetting(nSOVersion);
			finishAll();
		} else {
			Toast.makeText(this, "\u5929\u554a\uff0c\u66f4\u65b0\u529f\u80fd\u6a21\u5757\u5c45\u7136\u51fa\u9519\u4e86\uff01\uff1f\u8bf7\u91cd\u542f\u540e\u518d\u8bd5\u8bd5\uff1f", 2000).show();
			isSuccDownloadAndUnzipSO = false;
		}
	}

	private void finishAll() {
		FileUtils.deleteDirAndFiles(getSaveFolderFile(DOWNLOAD_FOLDER_NAME));
		startMainActivity();
	}

	/**
	 * -1 when the key is missing or empty; non-numeric text throws NumberFormatException.
	 */
	private int getSOVersionFromAppFile(String type) {

		Map<String, String> maps = MapUtils.parseKeyAndValueToMap(
				ResourceUtils.geFileFromAssets(context, APP_SETTING_FILE), "=", ";", true);

		String version = maps.get(type);

		return version != null && !version.isEmpty() ? Integer.parseInt(version) : -1;
	}

	/**
	 * Returns null when the key is absent from the app settings asset.
	 */
	public static String getValueFromAppFile(Context context, String type) {

		Map<String, String> maps = MapUtils.parseKeyAndValueToMap(
				ResourceUtils.geFileFromAssets(context, APP_SETTING_FILE), "=", ";", true);

		String version = maps.get(type);

		return version;
	}

	public static String getValueFromSDKFile(Context context, String type) {

		Map<String, String> maps = MapUtils.parseKeyAndValueToMap(
				ResourceUtils.geFileFromAssets(context, SDK_SETTING_FILE), "=", ";", true);

		String version = maps.get(type);

		return version;
	}

	/**
	 * Larger of the asset and stored library versions, e.g. asset 4 and stored 6 gives 6.
	 */
	private int getMaxSOVersion() {

		int tmpSoVersionFromApp = getSOVersionFromAppFile("SO_VERSION");

		int tmpSoVersion = PreferencesUtils.getInt(context, KEY_NAME_SO_VERSION);

		return tmpSoVersionFromApp > tmpSoVersion ? tmpSoVersionFromApp : tmpSoVersion;
	}

	// 软件版本更新
	private boolean checkSOUpdate() {

		int soVersion = getMaxSOVersion();

		PreferencesUtils.putInt(context, KEY_NAME_SO_VERSION, soVersion);

		// 读取需要下载的接口

		mDownloadUrl = mVersionMaps.get("SO_URL");

		String tmpHttpSOVersion = mVersionMaps.get("SO_VERSION");

		tmpHttpSOVersion = FileUtils.replaceBlank(tmpHttpSOVersion);

		if (tmpHttpSOVersion != null && !tmpHttpSOVersion.isEmpty() && tmpHttpSOVersion.length() > 0
				&& "" != tmpHttpSOVersion) {
			try {
				int ver = Integer.parseInt(tmpHttpSOVersion);
				if (ver > soVersion) {
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				System.out.println("\u683c\u5f0f\u9519\u8bef");
				return false;
			}

			nSOVersion = Integer.parseInt(tmpHttpSOVersion);
			if (nSOVersion > soVersion) {
				return true;
			}
		}

		return false;
	}

	/**
	 * -1 for null or empty input; non-numeric text throws NumberFormatException.
	 */
	public static int getIntFromString(String data) {
		int nVer = -1;
		if (data == null || data.isEmpty()) {
		} else {
			nVer = Integer.parseInt(data);
		}
		return nVer;
	}

	/**
	 * On a worker thread: creates .nomedia, copies the asset tree under "100", then extracts
	 * fullRes.zip, posting 4 on success or -1 on any exception.
	 */
	private void copyFilesToSdCard() {
		final Runnable copyRun = new Runnable() {
			public void run() {

				try {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 无SD卡
						Toast.makeText(Startup.this, getString(R.string.tip_findsdcard_fail), 5).show();
						return;
					}

					// ------------复制文件----------------
					createNomediaFile();
					copyFileOrDir("100");

					unzip(FULL_RES_NAME, getSaveFolderPath(XIYOURRES_FOLDER));

				} catch (Exception e) {
					e.printStackTrace();
					// 初始化失败：提示失败，不保存版本号，下次启动再初始化
					msgHandler.obtainMessage(-1).sendToTarget();
					return;
				}

				Log.d("\u5b8c\u6210\u62f7\u8d1d\u5de5\u4f5c!!", "\u6587\u4ef6");

				Message msg = new Message();
				msg.what = 4;// 完成初始化
				msgHandler.sendMessage(msg);
			}
		};

		Thread copyThread = new Thread(copyRun, "copyRun");
		copyThread.start();
	}

	/**
	 * Created only if missing; an IOException is logged and not rethrown, so the copy continues.
	 */
	private void createNomediaFile() {
		String filePath = getSaveFolderPath(XIYOURRES_FOLDER) + File.separator + ".nomedia";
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
	 * Extracts a zip file on disk into outputDirectory. Entries whose canonical path falls outside
	 * that folder are skipped. Directories and files both advance mCurUnzipCount, so progress
	 * tracks the entry count posted as the maximum. A skipped entry leaves the bar short of the
	 * maximum, which is harmless because completion is signalled by message 5.
	 */
	private void unzipWithInputStream(String path, String outputDirectory) throws Exception {

		InputStream input = null;
		File inFile = new File(path);
		if ((inFile.isFile()) && (inFile.exists())) {
			input = new FileInputStream(inFile);
		}
		ZipInputStream in = new ZipInputStream(input);
		ZipEntry z;
		String name = "";
		int counter = 0;

		mCurUnzipCount = 0;
		File baseFolder = new File(outputDirectory);

		while ((z = in.getNextEntry()) != null) {
			name = z.getName();

			Log.d("", "unzipping file: " + name);
			if (z.isDirectory()) {
				Log.d("", name + "is a folder");
				// Drops the trailing '/', e.g. "data/" becomes "data".
				name = name.substring(0, name.length() - 1);
				File folder = new File(outputDirectory + File.separator + name);
				if (!isInsideFolder(baseFolder, folder)) {
					Log.w(TAG, "skip zip entry outside output folder: " + z.getName());
					continue;
				}
				folder.mkdir();
				if (counter == 0) {
					folder.toString();
				}
				counter++;
				mCurUnzipCount++;
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putInt("size", mCurUnzipCount);
				msgHandler.sendMessage(msg);
				Log.d("", "mkdir " + outputDirectory + File.separator + name);

			} else {
				Log.d("", name + "is a normal file");
				File file = new File(outputDirectory + File.separator + name);
				if (!isInsideFolder(baseFolder, file)) {
					Log.w(TAG, "skip zip entry outside output folder: " + name);
					continue;
				}
				// Parent folders are not created here, so a file's directory must already exist,
				// e.g. from an earlier directory entry in the same zip.
				file.createNewFile();

				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int ch = 0;
				// ZipInputStream.read returns -1 at the end of the current entry, so only this
				// entry's bytes are copied.
				while ((ch = in.read(buffer)) != -1) {
					out.write(buffer, 0, ch);
					out.flush();
				}

				out.close();

				mCurUnzipCount++;
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putInt("size", mCurUnzipCount);
				msgHandler.sendMessage(msg);
			}
		}

		in.close();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so an entry such as "../x" resolves outside
	 * base and is rejected. Appending the separator stops a sibling folder whose name merely
	 * starts with base's name from matching.
	 */
	private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
		String basePath = baseFolder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Same extraction as unzipWithInputStream but reads from the assets. If the asset cannot be
	 * opened, the error is only logged and nothing is extracted. Here only files advance progress,
	 * while the bar maximum was set from FILES_NUM.
	 */
	private void unzip(String zipFileName, String outputDirectory) throws Exception {
		AssetManager assetManager = this.getAssets();

		InputStream input = null;
		try {
			input = assetManager.open(zipFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (input != null) {
			ZipInputStream in = new ZipInputStream(input);
			ZipEntry z;
			String name = "";
			int counter = 0;

			mCurUnzipCount = 0;
			File baseFolder = new File(outputDirectory);

			while ((z = in.getNextEntry()) != null) {
				name = z.getName();

				Log.d("", "unzipping file: " + name);
				if (z.isDirectory()) {
					Log.d("", name + "is a folder");
					name = name.substring(0, name.length() - 1);
					File folder = new File(outputDirectory + File.separator + name);
					if (!isInsideFolder(baseFolder, folder)) {
						Log.w(TAG, "skip zip entry outside output folder: " + z.getName());
						continue;
					}
					folder.mkdir();
					if (counter == 0) {
						folder.toString();
					}
					counter++;
					Log.d("", "mkdir " + outputDirectory + File.separator + name);

				} else {
					Log.d("", name + "is a normal file");
					File file = new File(outputDirectory + File.separator + name);
					if (!isInsideFolder(baseFolder, file)) {
						Log.w(TAG, "skip zip entry outside output folder: " + name);
						continue;
					}
					file.createNewFile();

					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int ch = 0;
					while ((ch = in.read(buffer)) != -1) {
						out.write(buffer, 0, ch);
						out.flush();
					}

					out.close();

					mCurUnzipCount++;
					Message msg = new Message();
					msg.what = 1;// 更新上下载进度条
					msg.getData().putInt("size", mCurUnzipCount);
					msgHandler.sendMessage(msg);
				}
			}

			in.close();
		}

	}

	/**
	 * AssetManager.list returns an empty array for a file, so an empty result means copy the path
	 * as a file. Otherwise the folder is created and its children are recursed into. Paths
	 * starting with images, sounds or webkit are neither created nor descended.
	 */
	private void copyFileOrDir(String path) {
		AssetManager assetManager = this.getAssets();
		String assets[] = null;
		boolean bSuccsCopy = true;
		try {
			Log.i("tag", "copyFileOrDir() " + path);
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copySDCardFile(path);
			} else {
				String fullPath = getSaveFolderPath(XIYOURRES_FOLDER) + File.separator + path;
				Log.i("tag", "path=" + fullPath);
				File dir = new File(fullPath);
				if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds")
						&& !path.startsWith("webkit")) if (!dir.mkdirs()) Log.i("tag", "could not create dir "
						+ fullPath);
				for (int i = 0; i < assets.length; ++i) {
					String p;
					if (path.equals("")) p = "";
					else p = path + "/";

					if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit")) {
						copyFileOrDir(p + assets[i]);

					}

				}
			}

		} catch (IOException ex) {
			Log.e("tag", "I/O Exception", ex);
			bSuccsCopy = false;
		}

		if (bSuccsCopy) {
			Log.d("\u6210\u529f\u590d\u5236", "\u6587\u4ef6");
		} else {
			Log.d("\u590d\u5236\u5931\u8d25", "\u6587\u4ef6");
		}
	}

	/**
	 * Copies one asset to the same relative path under XIYOURes, overwriting any existing file.
	 * Errors are logged and swallowed, so the copy thread still reports success.
	 */
	private void copySDCardFile(String filename) {
		AssetManager assetManager = this.getAssets();

		String newFileName = null;
		try {
			Log.i("tag", "copyFile() " + filename);
			InputStream in = assetManager.open(filename);
			newFileName = getSaveFolderPath(XIYOURRES_FOLDER) + File.separator + filename;
			OutputStream out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();

		} catch (Exception e) {
			Log.e("tag", "Exception in copyFile() of " + newFileName);
			Log.e("tag", "Exception in copyFile() " + e.toString());
		}

	}

	/**
	 * Without mounted storage only a toast is shown, and the startup sequence goes no further.
	 */
	private void downloadFile(String downloadUrl) {
		boolean isSdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (isSdCardExist) {
			download(downloadUrl, getSaveFolderFile(DOWNLOAD_FOLDER_NAME));
		} else {
			Toast.makeText(this, getString(R.string.tip_findsdcard_fail), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取保存文件的文件夹
	 * 
	 * @param folderName
	 * @return
	 */
	private File getSaveFolderFile(String folderName) {
		// Creates the folder on every call if it is missing, so callers can write into it straight
		// away.
		String strSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ folderName;
		File folder = new File(strSavePath);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * 获取保存文件的文件夹
	 * 
	 * @param folderName
	 * @return
	 */
	public static String getSaveFolderPath(String folderName) {
		String strSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ folderName;
		File folder = new File(strSavePath);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
		return strSavePath;
	}

	/**
	 * 下载文件，启用3条线程同时下载
	 * 
	 * @param path
	 *            文件的下载地址
	 * @param savedir
	 *            保存文件夹
	 */
	private void download(final String path, final File savedir) {
		// The work runs on a new thread using FileDownloader with three download threads. The bar
		// maximum comes from the file size, and mDownloadedFilePath is set before transfer so the
		// finish steps can find the file. Progress is posted as message 1 flagged as a network
		// download, and any exception posts -1.
		new Thread(new Runnable() {
			public void run() {

				FileDownloader loader = new FileDownloader(Startup.this, path, savedir, 3);
				downloadProgress.setMax(loader.getFileSize());

				mDownloadedFilePath = new StringBuilder(Environment.getExternalStorageDirectory()
						.getAbsolutePath()).append(File.separator).append(DOWNLOAD_FOLDER_NAME)
						.append(File.separator).append(loader.getSaveFileName()).toString();

				try {
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							msg.getData().putInt("isNetworkDownload", 1);
							msgHandler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					msgHandler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}

	public boolean existsFile(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Reads a whole app-private file, using a buffer of at least 1024 bytes, and decodes it with
	 * the platform default charset.
	 */
	public String readFile(String fileName) throws IOException {
		FileInputStream fis = openFileInput(fileName);
		int len = fis.available();
		byte[] buffer = new byte[Math.max(len, 1024)];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((len = fis.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		byte[] data = baos.toByteArray();
		baos.close();
		fis.close();
		return new String(data);
	}

	/**
	 * MODE_APPEND adds to the end of an existing file instead of replacing it.
	 */
	public void saveFile(String fileName, String str) throws IOException {
		FileOutputStream fos = openFileOutput(fileName, MODE_APPEND);
		byte[] buffer = str.getBytes();
		fos.write(buffer);
		fos.flush();
		fos.close();
	}

	/**
	 * 跳转到主界面
	 */
	private void startMainActivity() {
		Intent i = new Intent(Startup.this, xiyou.class);
		// FLAG_ACTIVITY_CLEAR_TOP combined with finish() keeps this screen from coming back on
		// Back.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isDownloadFile) {
			updateView();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isDownloadFile) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isDownloadFile) {

		}
	}

	/**
	 * Must run before any message is handled, because every handler writes to these views;
	 * onCreate calls it before scheduling the timer.
	 */
	private void initView() {
		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		downloadSize = (TextView) findViewById(R.id.download_size);
		downloadPrecent = (TextView) findViewById(R.id.download_precent);
		mCenterTextView = (TextView) findViewById(R.id.centerTextView);
		downloadFileNameTextView = (TextView) findViewById(R.id.textViewFileName);
		mainVersionTextView = (TextView) findViewById(R.id.textViewMainVersion);
		subVersionTextView = (TextView) findViewById(R.id.textViewSubVersion);
	}

	/**
	 * Handles what 0 with obj as a DownloadManager status, arg1 as bytes done and arg2 as the
	 * total; a negative total shows an indeterminate bar.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int status = (Integer) msg.obj;
				if (isDownloading(status)) {
					downloadProgress.setVisibility(View.VISIBLE);
					downloadProgress.setMax(0);
					downloadProgress.setProgress(0);
					downloadSize.setVisibility(View.VISIBLE);
					downloadPrecent.setVisibility(View.VISIBLE);
					if (msg.arg2 < 0) {
						// total size is unknown
						downloadProgress.setIndeterminate(true);
						downloadPrecent.setText("0%");
						downloadSize.setText("0M/0M");
					} else {
						downloadProgress.setIndeterminate(false);
						downloadProgress.setMax(msg.arg2);
						downloadProgress.setProgress(msg.arg1);
						downloadPrecent.setText(getNotiPercent(msg.arg1, msg.arg2));
						downloadSize.setText(getAppSize(msg.arg1) + "/" + getAppSize(msg.arg2));
					}

				} else {
					downloadProgress.setVisibility(View.GONE);
					downloadProgress.setMax(0);
					downloadProgress.setProgress(0);
					downloadSize.setVisibility(View.GONE);
					downloadPrecent.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Any entry whose name contains "so" is written to app-private libgame.so, and any containing
	 * "app" is written to XIYOURes/100/app; names with both count as "so". Later matches overwrite
	 * earlier ones. Success needs more than one write, e.g. one of each gives 2.
	 */
	public static void unzipSOFiles(Context context, String zipFileString) throws Exception {

		Log.v("ZipFileUtils", "UnZipFolder(String, String)");

		FileInputStream inputStream = new FileInputStream(zipFileString);
		ZipInputStream inZip = new ZipInputStream(inputStream);
		ZipEntry zipEntry;
		String szName = "";
		int tmpSucc = 0;
		isSuccDownloadAndUnzipSO = false;
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();

			if (zipEntry.isDirectory()) {

			} else {

				if (szName.contains("so")) {
					FileOutputStream fos = context.openFileOutput(SO_FILE_NAME, Context.MODE_PRIVATE);

					byte[] buffer = new byte[8192];
					int read;
					while ((read = inZip.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
					}
					tmpSucc++;

					fos.close();
				} else if (szName.contains("app")) {
					String savePath = getSaveFolderPath(XIYOURRES_FOLDER) + File.separator + "100";
					File file = new File(savePath + File.separator + "app");
					// createNewFile does not create the "100" folder; it must already exist from
					// the initial asset copy.
					file.createNewFile();

					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int ch = 0;
					while ((ch = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, ch);
						out.flush();
					}
					tmpSucc++;
					out.close();
				}
			}
		}

		if (tmpSucc > 1) {
			isSuccDownloadAndUnzipSO = true;
		}

		inZip.close();
	}

	private void updateSetting(int soVersion) {
		PreferencesUtils.putInt(context, KEY_NAME_SO_VERSION, soVersion);
	}

	public void updateView() {
	}

	/**
	 * E.g. 500 gives "500B", 1536 gives "1.5K" and 3145728 gives "3M"; zero or negative gives
	 * "0M".
	 */
	public static CharSequence getAppSize(long size) {
		if (size <= 0) {
			return "0M";
		}

		if (size >= MB_2_BYTE) {
			// 如果当前尺寸大于1MB，则以MB为单位显示
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE))
					.append("M");
		} else if (size >= KB_2_BYTE) {
			// 如果当前尺寸大于1KB，则以KB为单位显示
			return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
					.append("K");
		} else {
			return new StringBuilder(16).append(size).append("B");
		}
	}

	/**
	 * E.g. 30 of 120 gives "25%"; progress over max is capped at "100%", and non-positive input
	 * gives "0%".
	 */
	public static String getNotiPercent(long progress, long max) {
		int rate = 0;
		if (progress > 0 && max > 0) {
			if (progress > max) {
				rate = 100;
			} else {
				rate = (int) ((double) progress / (double) max * 100);
			}
		}
		return new StringBuilder(16).append(rate).append("%").toString();
	}

	/**
	 * Pending, running and paused all count as an active download for the bar's visibility.
	 */
	public static boolean isDownloading(int downloadManagerStatus) {
		return downloadManagerStatus == DownloadManager.STATUS_RUNNING
				|| downloadManagerStatus == DownloadManager.STATUS_PAUSED
				|| downloadManagerStatus == DownloadManager.STATUS_PENDING;
	}

	/*
	 * 按返回键时弹出退出确认框
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always shows the exit dialog and consumes the key. Confirming finishes the activity
		// and then System.exit(0) ends the process; other keys get default handling.
		boolean isReturn = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this).setTitle("\u9000\u51fa\u6e38\u620f").setMessage("\u4eb2\uff0c\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u4e48\uff1f")
					.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							System.out.println("\u9000\u51fa...");
							Startup.this.finish();
							// 退出程序
							System.exit(0);
						}
					}).show();
			break;

		default:
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
}
