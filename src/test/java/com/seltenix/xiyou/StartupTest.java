/*
 * Robolectric tests for the launch flow of the Startup activity. Each test serves a version file
 * from Served, and sometimes a resource list, an apk or a so zip, then launches Startup. It checks
 * whether Startup opens the xiyou game, starts the installer or stops with a toast, and what it
 * left in external storage and preferences. setUp resets the phone and empties the served folder,
 * so every test begins with nothing served.
 */
package com.seltenix.xiyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.seltenix.xiyou.a360.R;
import com.seltenix.xiyou.util.MapUtils;
import com.seltenix.xiyou.util.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Version text where the apk and so versions are both 1; tests use it wherever they want no
	 * apk or so update.
	 */
	private static final String SAME_VERSIONS = "APK_VERSION=1;SO_VERSION=1;";
	/**
	 * Fixed start of the toast Startup shows when a download fails; tests match it by prefix.
	 */
	private static final String DOWNLOAD_FAILED = "\u4eb2\uff0c\u4e0b\u8f7d\u5931\u8d25";

	private final Context app = RuntimeEnvironment.getApplication();
	private File res;

	@Before
	public void setUp() throws IOException {
		Phone.setUp();
		Served.clear();
		// The external-storage folder that Startup fills; tests inspect it for copied and unzipped
		// files.
		res = new File(Environment.getExternalStorageDirectory(), Startup.XIYOURRES_FOLDER);
	}

	private Startup launch() {
		// setup() drives create, start and resume, so Startup's checks have begun before this
		// returns.
		return Robolectric.buildActivity(Startup.class).setup().get();
	}

	private Intent next(Startup startup) throws Exception {
		// Waits until some activity start is queued, then takes it off the queue, so a later call
		// sees the next start; null if none came.
		Phone.runUntil(() -> shadowOf(startup).peekNextStartedActivity() != null, null, 60);
		return shadowOf(startup).getNextStartedActivity();
	}

	private boolean opensGame(Startup startup) throws Exception {
		Intent next = next(startup);
		// A started activity other than xiyou, such as the installer, counts as not opening the
		// game.
		return next != null && next.getComponent().getClassName().equals(xiyou.class.getName());
	}

	private boolean toasts(String start) throws Exception {
		// Matches the newest toast by prefix, so toasts with extra text after the fixed part still
		// match.
		return Phone.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(start), null, 30);
	}

	private static String shown(Startup startup, int id) {
		return ((TextView) startup.findViewById(id)).getText().toString();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void startShowsVersionsAndOpensGame() throws Exception {
		Served.write("version", SAME_VERSIONS);
		// A stored so version of 3 differs from the served 1, which shows that the sub-version
		// line displays the stored value.
		PreferencesUtils.putInt(app, Startup.KEY_NAME_SO_VERSION, 3);
		Startup startup = launch();
		assertTrue(opensGame(startup));
		assertTrue(shown(startup, R.id.textViewMainVersion).endsWith("1"));
		assertTrue(shown(startup, R.id.textViewSubVersion).endsWith("3"));
	}

	/**
	 * Launches Startup and expects it to stop with exactly this toast, without starting any
	 * activity.
	 */
	private void failsWith(int tip) throws Exception {
		ShadowToast.reset();
		Startup startup = launch();
		assertTrue(Phone.runUntil(() -> ShadowToast.shownToastCount() > 0, null, 30));
		assertEquals(app.getString(tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(startup).peekNextStartedActivity());
	}

	@Test
	public void failedStartChecksEndInTheirToast() throws Exception {
		// Missing external storage is the first check to fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		failsWith(R.string.tip_findsdcard_fail);

		Phone.setUp();
		// Phone.setUp restores the storage first, so that only the missing network makes the start
		// fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		failsWith(R.string.tip_connection_fail);

		Phone.setUp();
		// With the network back but no version file served, the version fetch fails; an empty
		// version file fails in the same way.
		failsWith(R.string.tip_connection_fail);
		Served.write("version", "");
		failsWith(R.string.tip_connection_fail);
	}

	@Test
	public void littleSpaceOnlyWarns() throws Exception {
		// Registers 1000 blocks with 10 free for the storage folder, so the free-space check falls
		// short. The launch still opens the game and only shows the space toast.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
		Served.write("version", SAME_VERSIONS);
		assertTrue(opensGame(launch()));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.tip_tosmall_space)));
	}

	@Test
	public void versionAndResourceListAreFetchedBeforeTheMainThreadRuns() throws Exception {
		serveTwoResources();
		Startup startup = launch();
		// Polls for up to 3000 × 10 ms, about 30 s, until the main looper has work queued, which
		// means Startup's background fetch has delivered.
		for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		// Emptying both files now would break the start if they were fetched again, so the game
		// still opening proves the lists were already in hand.
		Served.write("version", "");
		Served.write("res", "");
		assertTrue(opensGame(startup));
		assertEquals("A", read(new File(res, "a.txt")));
	}

	@Test
	public void failedFirstCopyIsNotRecorded() throws Exception {
		// A directory sitting where the bundled readme file must be written makes the first copy
		// fail.
		new File(res, "res/readme.txt").mkdirs();
		Served.write("version", SAME_VERSIONS);
		Startup startup = launch();
		assertTrue(toasts(DOWNLOAD_FAILED));
		assertNull(shadowOf(startup).peekNextStartedActivity());
		// -1 means APP_VERSION was never stored, so the next launch tries the copy again.
		assertEquals(-1, PreferencesUtils.getInt(app, "APP_VERSION"));
	}

	@Test
	public void firstRunCopiesBundledResources() throws Exception {
		Served.write("version", SAME_VERSIONS);
		assertTrue(opensGame(launch()));
		assertTrue(new File(res, ".nomedia").exists());
		// The app file is written one key per line, each with a trailing newline.
		assertEquals("APP_VERSION=1;\nSO_VERSION=1;\nFILES_NUM=1;\n", read(new File(res, "100/app")));
		assertTrue(new File(res, "res/readme.txt").isFile());
		// Storing APP_VERSION marks the bundled copy as done, which is the opposite of the failed
		// case above.
		assertEquals(1, PreferencesUtils.getInt(app, "APP_VERSION"));
	}

	@Test
	public void nothingNewerRemovesDownloadsAndOpensGame() throws Exception {
		// APP_VERSION 1 marks the bundled copy as already done, so this launch skips it and
		// .nomedia is never written.
		PreferencesUtils.putInt(app, "APP_VERSION", 1);
		File old = new File(res, "download/old.zip");
		old.getParentFile().mkdirs();
		old.createNewFile();
		Served.write("version", SAME_VERSIONS);
		Startup startup = launch();
		assertTrue(opensGame(startup));
		// The game was the only activity started; no installer followed it.
		assertNull(shadowOf(startup).getNextStartedActivity());
		// Leftover downloads are removed even when nothing newer is served.
		assertFalse(old.getParentFile().exists());
		assertFalse(new File(res, ".nomedia").exists());
	}

	@Test
	public void newerApkIsDownloadedAndInstalled() throws Exception {
		// 100 KB of seeded random bytes, so the installed file can be compared byte for byte and
		// its size shows as 100K.
		byte[] apk = new byte[100 * 1024];
		new Random(3).nextBytes(apk);
		Served.write("xiyou2.apk", apk);
		// APK_VERSION 2 is newer than the 1 installed, so Startup downloads APK_URL into download/
		// and opens the installer instead of the game.
		Served.write("version", "APK_VERSION=2;APK_URL=" + Served.URL + "xiyou2.apk;SO_VERSION=1;");
		Startup startup = launch();
		Intent install = next(startup);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(res, "download/xiyou2.apk").getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
		assertEquals(app.getString(R.string.tip_downloading_apk), shown(startup, R.id.centerTextView));
		// Progress after completion is shown as downloaded K over total K, plus a percentage.
		assertEquals("100K/100K", shown(startup, R.id.download_size));
		assertEquals("100%", shown(startup, R.id.download_precent));
	}

	@Test
	public void failedDownloadShowsItsToast() throws Exception {
		// The apk URL names a file that is not served, so the download fails.
		Served.write("version", "APK_VERSION=2;APK_URL=" + Served.URL + "missing.apk;SO_VERSION=1;");
		Startup startup = launch();
		assertTrue(toasts(DOWNLOAD_FAILED));
		assertNull(shadowOf(startup).peekNextStartedActivity());
	}

	private void serveTwoResources() throws IOException {
		// Two one-file zips are listed under keys a and b in the resource list, and RES_URL in the
		// version text points at that list.
		Served.write("a.zip", Served.zip("a.txt", "A"));
		Served.write("b.zip", Served.zip("b.txt", "B"));
		Served.write("res", "a=" + Served.URL + "a.zip;\nb=" + Served.URL + "b.zip;");
		Served.write("version", SAME_VERSIONS + "RES_URL=" + Served.URL + "res;");
	}

	@Test
	public void newResourcesAreDownloadedUnzippedAndRecorded() throws Exception {
		serveTwoResources();
		assertTrue(opensGame(launch()));
		assertEquals("A", read(new File(res, "a.txt")));
		assertEquals("B", read(new File(res, "b.txt")));
		// Each resource that was fetched and unzipped is recorded by key with its URL, in the same
		// key=value; format.
		Map<String, String> recorded = MapUtils.parseKeyAndValueToMap(
				read(new File(res, "clientResVersion.ini")), "=", ";", true);
		assertEquals(Served.URL + "a.zip", recorded.get("a"));
		assertEquals(Served.URL + "b.zip", recorded.get("b"));
	}

	@Test
	public void resourceThatDoesNotUnzipIsNotRecorded() throws Exception {
		// A body that is not a zip downloads fine but fails to unzip, so it must not be recorded
		// and the game must not open.
		Served.write("bad.zip", "not a zip");
		Served.write("res", "bad=" + Served.URL + "bad.zip;");
		Served.write("version", SAME_VERSIONS + "RES_URL=" + Served.URL + "res;");
		Startup startup = launch();
		assertTrue(toasts(DOWNLOAD_FAILED));
		assertNull(shadowOf(startup).peekNextStartedActivity());
		assertFalse(new File(res, "clientResVersion.ini").exists());
	}

	@Test
	public void listedResourceIsNotDownloadedAgain() throws Exception {
		serveTwoResources();
		res.mkdirs();
		// Key a is already recorded with the same URL, so only b is fetched and unzipped.
		Files.write(new File(res, "clientResVersion.ini").toPath(), ("a=" + Served.URL + "a.zip;").getBytes());
		assertTrue(opensGame(launch()));
		assertFalse(new File(res, "a.txt").exists());
		assertEquals("B", read(new File(res, "b.txt")));
	}

	/**
	 * Serves a so zip built from the given entries under the given version, keeping APK_VERSION at
	 * 1 so that no apk update gets in the way.
	 */
	private void serveSo(int version, Object... entries) throws IOException {
		Served.write("so.zip", Served.zip(entries));
		Served.write("version", "APK_VERSION=1;SO_VERSION=" + version + ";SO_URL=" + Served.URL + "so.zip;");
	}

	@Test
	public void newerSoIsInstalledAndGameOpens() throws Exception {
		// Uses the real built library so that it can later be loaded; the zip also carries an app
		// file, which replaces 100/app.
		byte[] so = Files.readAllBytes(Paths.get("target/native/libgame.so"));
		serveSo(2, "libgame.so", so, "app", "APP_VERSION=1;SO_VERSION=2;");
		assertTrue(opensGame(launch()));
		// The library lands in the app's private files folder, and the stored so version becomes
		// 2.
		assertArrayEquals(so, Files.readAllBytes(new File(app.getFilesDir(), "libgame.so").toPath()));
		assertEquals("APP_VERSION=1;SO_VERSION=2;", read(new File(res, "100/app")));
		assertEquals(2, PreferencesUtils.getInt(app, Startup.KEY_NAME_SO_VERSION));
	}

	@Test
	public void soZipMissingAnEntryIsNotInstalledEvenAfterAGoodOne() throws Exception {
		byte[] so = Files.readAllBytes(Paths.get("target/native/libgame.so"));
		serveSo(2, "libgame.so", so, "app", "APP_VERSION=1;SO_VERSION=2;");
		assertTrue(opensGame(launch()));
		// The second zip lacks the app entry, so version 3 must be refused: error toast, no game,
		// and the stored version stays at 2.
		serveSo(3, "libgame.so", so);
		Startup startup = launch();
		// Fixed start of the toast Startup shows for this refusal, compared by prefix only.
		assertTrue(toasts("\u5929\u554a"));
		assertNull(shadowOf(startup).peekNextStartedActivity());
		assertEquals(2, PreferencesUtils.getInt(app, Startup.KEY_NAME_SO_VERSION));
	}

	@Test
	public void backKeyAsksAndCancelStays() throws Exception {
		Startup startup = launch();
		// Back asks for confirmation, and the negative button closes the dialog without finishing.
		// Since nothing is served, the start's own connection toast still follows.
		startup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(startup.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(startup.isFinishing());
		assertTrue(toasts(app.getString(R.string.tip_connection_fail)));
	}

	@Test
	public void mapParsingSplitsAtTheFirstSeparator() {
		// Covers trimming, a value holding "=" and "&" after the first separator, a pair with no
		// separator that is dropped, and null input.
		Map<String, String> map = MapUtils.parseKeyAndValueToMap(" A = 1 ;\nURL=http://h/p?x=1&y=2;bad;", "=", ";",
				true);
		assertEquals(2, map.size());
		assertEquals("1", map.get("A"));
		assertEquals("http://h/p?x=1&y=2", map.get("URL"));
		assertTrue(MapUtils.parseKeyAndValueToMap(null, "=", ";", true).isEmpty());
	}
}
