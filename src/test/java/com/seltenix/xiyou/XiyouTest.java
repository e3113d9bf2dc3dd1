/*
 * Robolectric tests for the xiyou game activity and its static entry points: loading libgame, the
 * SDK login chain from code to token to user, payment requests, exit, the other SDK calls,
 * self-update from a patch, and device queries. Native callbacks are observed as log lines under
 * the libgame tag. SDK screens are observed as started intents carrying a function_code extra.
 * setUp resets the phone and empties the served folder before each test.
 */
package com.seltenix.xiyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.qihoopay.insdk.matrix.Matrix;
import com.seltenix.xiyou.a360.R;
import com.seltenix.xiyou.util.PreferencesUtils;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class XiyouTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		Served.clear();
	}

	private static void idle() {
		// Runs every main-looper task that is due now, so posted callbacks have happened before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static xiyou start() {
		// setup() runs create to resume, and the idle then flushes whatever onCreate posted.
		xiyou game = Robolectric.buildActivity(xiyou.class).setup().get();
		idle();
		return game;
	}

	private static List<String> libgame() {
		// Keeps only the messages, in log order, so tests can compare them against exact call
		// lines.
		return ShadowLog.getLogsForTag("libgame").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static boolean gameLogged(String line) throws Exception {
		return Phone.runUntil(() -> libgame().contains(line), null, 30);
	}

	private static xiyou login() throws Exception {
		xiyou game = start();
		// Login is static and finishes asynchronously; it counts as done once a libgame line
		// starting with loginSuccCall appears.
		xiyou.openSDKLogin();
		assertTrue(Phone.runUntil(() -> libgame().stream().anyMatch(line -> line.startsWith("loginSuccCall")), null, 30));
		return game;
	}

	private static String maps() throws Exception {
		// /proc/self/maps lists the files mapped into this JVM, so a loaded .so shows up there by
		// its canonical path.
		return new String(Files.readAllBytes(Paths.get("/proc/self/maps")));
	}

	@Test
	public void startLoadsLibgameKeepsScreenOnAndInitsSdk() throws Exception {
		xiyou game = start();
		// With no stored so version, the library built under target/native is the one that gets
		// loaded.
		assertTrue(maps().contains(new File("target/native/libgame.so").getCanonicalPath()));
		assertEquals("platform 360", ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").get(0).msg);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// SDK initialisation is seen as a log entry under that tag.
		assertFalse(ShadowLog.getLogsForTag("初始化成功").isEmpty());
	}

	@Test
	public void newerStoredSoLoadsTheDownloadedLibrary() throws Exception {
		// A stored so version of 2 makes start load the copy in the app's files folder instead of
		// the built one.
		File so = new File(app.getApplicationInfo().dataDir, "files/libgame.so");
		so.getParentFile().mkdirs();
		Files.copy(Paths.get("target/native/libgame.so"), so.toPath());
		PreferencesUtils.putInt(app, Startup.KEY_NAME_SO_VERSION, 2);
		start();
		assertTrue(maps().contains(so.getCanonicalPath()));
	}

	@Test
	public void loginTellsTheGameTheUid() throws Exception {
		xiyou game = login();
		// Login starts the SDK screen with function code 1, and the user info it hands back
		// carries the id.
		assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("function_code", 0));
		String id = QihooUserInfo.parseJson(game.getIntent().getStringExtra("qihoo_user_info")).getId();
		// The uid the game reads is that id with a "360_" prefix, and loginSuccCall carries the
		// same uid.
		assertEquals("360_" + id, xiyou.getUID());
		assertEquals(Arrays.asList("loginSuccCall 360_" + id), libgame());
	}

	@Test
	public void loginFailuresShowTheirToast() throws Exception {
		xiyou game = start();
		// An empty code fails at once, with its own toast.
		game.onGotAuthorizationCode("");
		assertEquals(app.getString(R.string.get_code_fail), ShadowToast.getTextOfLatestToast());

		String code = UUID.randomUUID().toString();
		game.onGotAuthorizationCode(code);
		// A fresh code completes login once; using the same code again fails at the token step.
		assertTrue(Phone.runUntil(() -> libgame().size() == 1, null, 30));
		game.onGotAuthorizationCode(code);
		assertTrue(Phone.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.get_token_fail)), null, 30));

		// A token the server does not know fails at the user step, and libgame still has only the
		// one loginSuccCall.
		game.onGotTokenInfo(TokenInfo.parseJson("{\"access_token\":\"unknown\"}"));
		assertTrue(Phone.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.get_user_fail)), null, 30));
		assertEquals(1, libgame().size());
	}

	@Test
	public void payCarriesTheGamesInfosAndTellsThePaidAnswer() throws Exception {
		xiyou game = start();
		// Before login the pay request still opens the SDK screen, but without a user id.
		xiyou.openSDKPay(6, 60);
		idle();
		assertNull(shadowOf(game).getNextStartedActivity().getStringExtra("qihoo_user_id"));

		game = login();
		shadowOf(game).clearNextStartedActivities();
		// Neither of these argument pairs starts a payment screen, while (6, 60) below does.
		xiyou.openSDKPay(0, 60);
		xiyou.openSDKPay(6, 9);
		idle();
		assertNull(shadowOf(game).peekNextStartedActivity());

		xiyou.openSDKPay(6, 60);
		idle();
		Intent pay = shadowOf(game).getNextStartedActivity();
		assertEquals(2, pay.getIntExtra("function_code", 0));
		// The user id sent is the uid without its "360_" prefix, and a token must be present.
		assertEquals("600", pay.getStringExtra("amount"));
		assertEquals("60元宝", pay.getStringExtra("product_name"));
		assertEquals("7", pay.getStringExtra("app_ext_1"));
		assertEquals("wukong", pay.getStringExtra("app_user_name"));
		assertEquals(xiyou.getUID(), "360_" + pay.getStringExtra("qihoo_user_id"));
		assertFalse(pay.getStringExtra("access_token").isEmpty());
		// Without a paid answer from the SDK, payFinishSuccCall must not reach the game.
		assertFalse(libgame().contains("payFinishSuccCall"));

		// Makes the SDK answer paid for this one request; the finally block resets it so other
		// tests see unpaid.
		Matrix.setPaid(true);
		try {
			xiyou.openSDKPay(6, 60);
			idle();
		} finally {
			Matrix.setPaid(false);
		}
		assertTrue(libgame().contains("payFinishSuccCall"));
	}

	@Test
	public void exitWithChoiceOneFinishes() throws Exception {
		xiyou game = start();
		// The quit choice 1 must finish the activity; each poll advances the main looper clock by
		// 200 ms so that delayed tasks can run.
		Matrix.setQuitChoice(1);
		try {
			game.exitCallback();
			assertTrue(Phone.runUntil(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return game.isFinishing();
			}, null, 30));
		} finally {
			// Reset so that other tests see the default choice of 0.
			Matrix.setQuitChoice(0);
		}
	}

	@Test
	public void otherSdkCallsReachTheSdkAndHandleItsAnswer() throws Exception {
		xiyou game = start();
		game.doSdkBBS(true);
		game.doSdkBBSPost(true);
		game.doSdkCustomerService(true);
		game.doSdkRealNameRegister(true, false, "1");
		game.doSdkBindPhoneNum(true);
		game.doSdkSwitchAccount(true, false);
		// Each of the six calls above starts one SDK screen, in call order, with these function
		// codes.
		for (int code : new int[] { 14, 21, 10, 24, 23, 8 }) {
			assertEquals(code, shadowOf(game).getNextStartedActivity().getIntExtra("function_code", 0));
		}
		// These three start no screen: one answer reaches libgame as a single line, and toasts are
		// shown for functions 11, 12 and 13.
		game.doSdkAntiAddictionQuery("1", "token");
		game.doSdkSelfCheck();
		game.doSdkProInfoQuery();
		assertTrue(Phone.runUntil(() -> libgame().size() == 1, null, 30));
		for (int code : new int[] { 11, 12, 13 }) {
			assertTrue(ShadowToast.showedToast("function " + code + " is not served by the SDK stand-in"));
		}
		// Answers to the real-name and bind-phone calls are logged by SdkUserBaseActivity together
		// with their data.
		String answers = ShadowLog.getLogsForTag("SdkUserBaseActivity").toString();
		assertTrue(answers.contains("mRealNameRegisterCallback, data is {"));
		assertTrue(answers.contains("mBindPhoneNumCallback, data is {"));
	}

	private static String sdCard() throws Exception {
		// strSDCardPath is private and static, so it is read by reflection; its folder is created
		// so that backupApp can write there.
		Field path = xiyou.class.getDeclaredField("strSDCardPath");
		path.setAccessible(true);
		new File((String) path.get(null)).mkdirs();
		return (String) path.get(null);
	}

	@Test
	public void makeBuildsTheNewApkFromThePatchAndInstallsIt() throws Exception {
		xiyou game = start();
		String sd = sdCard();
		// backupApp writes the installed apk to new.apk, which serves as the old side of the
		// patch.
		assertTrue(game.backupApp(game.getPackageName()));
		byte[] old = Files.readAllBytes(Paths.get(sd + "new.apk"));
		// The new content adds 100 zero bytes and flips the low bit of byte 10, so the patch has
		// both a change and an append.
		byte[] newer = Arrays.copyOf(old, old.length + 100);
		newer[10] ^= 1;
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(old, newer, patch);
		Files.write(Paths.get(sd + "new.patch"), patch.toByteArray());

		// make applies new.patch to new.apk in place, opens the installer for it and deletes the
		// patch.
		xiyou.make();
		idle();
		assertArrayEquals(newer, Files.readAllBytes(Paths.get(sd + "new.apk")));
		assertEquals(Uri.fromFile(new File(sd + "new.apk")), shadowOf(game).getNextStartedActivity().getData());
		assertFalse(new File(sd + "new.patch").exists());

		game.installApp(sd + "other.apk");
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(sd + "other.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void damagedPatchOpensNoInstaller() throws Exception {
		xiyou game = start();
		String sd = sdCard();
		game.backupApp(game.getPackageName());
		// A patch that does not parse makes make fail: no installer opens and the patch file
		// stays.
		Files.write(Paths.get(sd + "new.patch"), "not a patch".getBytes());
		xiyou.make();
		idle();
		assertNull(shadowOf(game).peekNextStartedActivity());
		assertTrue(new File(sd + "new.patch").exists());
	}

	@Test
	public void deviceAnswers() throws Exception {
		xiyou game = start();
		// Memory is reported as a whole number followed by MB; machine info joins manufacturer,
		// model and release with ";".
		assertTrue(xiyou.getCurMemInfo().matches("\\d+MB"));
		assertEquals(Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE, xiyou.getMachineInfo());
		assertTrue(xiyou.getCPUSerial().matches("[0-9a-fA-F]+"));
		// The device id can only be read once the phone-state permission has been granted.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", game.getIMEI());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), xiyou.getpath());
		assertTrue(xiyou.isExistSDCard());
		assertTrue(xiyou.isAvaiableSpace(100));

		// The same small stats as in StartupTest, 1000 blocks with 10 free, make a request for 100
		// fail.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
		assertFalse(xiyou.isAvaiableSpace(100));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(xiyou.isExistSDCard());
	}

	@Test
	public void macAddressOrAndroidId() {
		xiyou game = start();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf(info).setMacAddress("00:11:22:33:44:55");
		assertEquals("00:11:22:33:44:55", game.getMacAddrOrAndroidID());
		// An empty MAC falls back to ANDROID_ID, and so does a null MAC below.
		shadowOf(info).setMacAddress("");
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals("a1b2c3d4", game.getMacAddrOrAndroidID());
		shadowOf(info).setMacAddress(null);
		assertEquals("a1b2c3d4", game.getMacAddrOrAndroidID());
	}

	@Test
	public void networkStatus() {
		xiyou game = start();
		assertTrue(game.isNetworkConnected());
		// The default connected network gives 1, a mobile network gives 3 for CMNET, and cmwap or
		// a missing extra info gives 2.
		assertEquals(1, game.checkNetworkStatus());
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		shadowOf(mobile).setExtraInfo("CMNET");
		assertEquals(3, game.checkNetworkStatus());
		shadowOf(mobile).setExtraInfo("cmwap");
		assertEquals(2, game.checkNetworkStatus());
		shadowOf(mobile).setExtraInfo(null);
		assertEquals(2, game.checkNetworkStatus());

		// With no active network, checkNetworkStatus returns -1 and also shows an alert dialog
		// with that title.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(game.isNetworkConnected());
		assertEquals(-1, game.checkNetworkStatus());
		assertEquals("没有网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
