/*
 * Robolectric tests that drive PlatformActivity as Unity would, sending JSON through
 * MainHandleUnityCall. They check the outcome by reading the log lines that UnityPlayer and the
 * QuickSDK classes write under the tags "Unity" and "QuickSDK". Each test starts from an activity
 * that is fully set up with external storage mounted. Each call is followed by an idle of the main
 * looper, so answers posted there have run. Download tests serve a 10000-byte file from a loopback
 * HTTP server and record every Range header. Because the download runs off the main thread, they
 * poll with waitUntil until an install session or a Unity answer appears.
 */
package com.selvibex.yltwozltap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.quicksdk.Payment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformActivityTest {

	/**
	 * Role fields without braces, so call can append them after methodName with a leading comma.
	 * Several values come in two spellings (serverId and serverID, roleLevel and level, roleVip
	 * and vipLevel). The role-report test expects yuanbao to appear as gameBalance and guild_name
	 * as partyName.
	 */
	private static final String ROLE = "\"roleID\":\"r1\",\"roleName\":\"n\",\"oldName\":\"n\",\"roleLevel\":\"3\",\"level\":\"3\","
			+ "\"roleVip\":\"2\",\"vipLevel\":\"2\",\"yuanbao\":\"100\",\"guild_name\":\"g\",\"currentTime\":\"g\","
			+ "\"serverId\":\"9\",\"serverID\":\"9\",\"serverName\":\"S\"";

	private ActivityController<PlatformActivity> controller;
	private PlatformActivity activity;
	private HttpServer server;
	/**
	 * The server's handler threads add to this list while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	/**
	 * serve fills byte i with (byte) i, so the content repeats every 256 bytes and a misplaced
	 * resume offset changes the bytes compared.
	 */
	private final byte[] apk = new byte[10000];
	/**
	 * Written by the test thread and read by the server's handler thread, so it is volatile.
	 */
	private volatile boolean rangeIgnored;

	@Before
	public void launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(PlatformActivity.class).setup();
		activity = controller.get();
		// Runs the init success that Sdk.init posts to the main looper, so every test begins after
		// InitSDKComplete was sent.
		idle();
	}

	@After
	public void stopServer() {
		// Only tests that called serve have a server to stop.
		if (server != null) {
			server.stop(0);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * fields must be empty or start with a comma. For example, call("SDKAwake", "") sends
	 * {"methodName":"SDKAwake"}.
	 */
	private void call(String methodName, String fields) {
		activity.MainHandleUnityCall("{\"methodName\":\"" + methodName + "\"" + fields + "}");
		idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The answers that Unity's SDKHelper got through SDKCallLua with this methodName. */
	private static List<JSONObject> toLua(String methodName) throws Exception {
		List<JSONObject> answers = new ArrayList<>();
		for (String message : logs("Unity")) {
			// Assumes every Unity log line is an SDKCallLua message, so tests that also see
			// SDKCallCS lines read them through logs instead.
			JSONObject json = new JSONObject(message.substring("SDKHelper.SDKCallLua ".length()));
			if (json.getString("methodName").equals(methodName)) {
				answers.add(json);
			}
		}
		return answers;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds, before the final assert fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Idling each round lets work that the download's thread posted to the main looper
			// run, so its answers become visible.
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private String serve() throws IOException {
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, which is read back when building the URL; a
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Any other path answers 404 with no body, which is how the missing-file download is
			// made to fail.
			if (!exchange.getRequestURI().getPath().equals("/game.apk")) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// A request without Range, or any request once rangeIgnored is set, gets the whole
				// file with status 200.
				boolean whole = range == null || rangeIgnored;
				// "bytes=4000-" loses its non-digits to give 4000, so the answer is 206 with the
				// last 6000 bytes.
				int from = whole ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				exchange.sendResponseHeaders(whole ? 200 : 206, apk.length - from);
				exchange.getResponseBody().write(apk, from, apk.length - from);
			}
			exchange.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/game.apk";
	}

	private static File downloads(String name, int length, byte[] content) throws IOException {
		// Writes the first length bytes of content under the external Download folder, to plant
		// either a partial .tmp or a finished file before DownLoadGame runs.
		File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content, 0, length);
		}
		return file;
	}

	private PackageInstaller installer() {
		return activity.getPackageManager().getPackageInstaller();
	}

	@Test
	public void launchInitsSdkAndTellsUnity() throws Exception {
		// The first answer is the one sent during launch's setup.
		JSONObject init = toLua("InitSDKComplete").get(0);
		assertEquals("ANYLTWOTAP", init.getString("packageName"));
		// 0 here because the default test device matches none of the maker checks and has no
		// cutout insets.
		assertEquals(0, init.getInt("displayCutoutType"));
		assertEquals(activity.getStatusBarHeight(), init.getInt("statusBarHeight"));
		assertEquals("yltwotap_100000", init.getString("subPackage"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

		// Drives the rest of the lifecycle so every Sdk lifecycle method gets a chance to log.
		controller.pause().stop().restart().newIntent(new Intent());
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		controller.destroy();
		HashSet<String> reached = new HashSet<>();
		for (String message : logs("QuickSDK")) {
			// Only the first word is kept, because init, onNewIntent and onActivityResult log
			// extra details. The set also ignores repeats such as a second onResume.
			reached.add(message.split(" ")[0]);
		}
		// Exact equality also shows that launch and the lifecycle made no other SDK call, such as
		// login.
		assertEquals(new HashSet<>(Arrays.asList("onCreate", "init", "onStart", "onResume", "onPause", "onStop",
				"onRestart", "onNewIntent", "onActivityResult", "onDestroy")), reached);
	}

	@Test
	public void sdkAwakeSendsInitAgain() throws Exception {
		// Clearing first makes get(0) the answer to SDKAwake, not the one from launch.
		ShadowLog.clear();
		call("SDKAwake", "");
		assertEquals("yltwotap_100000", toLua("InitSDKComplete").get(0).getString("subPackage"));
	}

	@Test
	public void cutoutTypeComesFromMakerNotchOrInsets() throws Exception {
		ShadowBuild.setManufacturer("OPPO");
		shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		ShadowLog.clear();
		call("SDKAwake", "");
		assertEquals(1, toLua("InitSDKComplete").get(0).getInt("displayCutoutType"));

		// On a Xiaomi without a notch, init may succeed before the window has insets.
		ShadowBuild.setManufacturer("Xiaomi");
		ShadowLog.clear();
		// create() alone, without start or resume, so init answers before the window has been laid
		// out.
		Robolectric.buildActivity(PlatformActivity.class).create();
		idle();
		assertEquals(0, toLua("InitSDKComplete").get(0).getInt("displayCutoutType"));
	}

	@Test
	public void subPackageNameGoesToSdkCallCs() {
		ShadowLog.clear();
		call("GetSubPackageName", "");
		// An exact list: the answer goes to SDKCallCS, not SDKCallLua, and nothing else reaches
		// Unity.
		assertEquals(Arrays.asList("SDKHelper.SDKCallCS {\"SubPackageName\":\"yltwotap_100000\"}"), logs("Unity"));
	}

	@Test
	public void loginSendsUidAndToken() throws Exception {
		call("HXLogin", "");
		JSONObject login = toLua("LoginCallback").get(0);
		// User.login logs "login" followed by the random UID, so platform_id must be that same
		// UID.
		assertEquals("login " + login.getString("platform_id"), logs("QuickSDK").get(logs("QuickSDK").size() - 1));
		assertFalse(login.getString("token").isEmpty());
	}

	@Test
	public void loginBeforeInitIsIssuedOnceInitSucceeds() throws Exception {
		// Built but not created, so the SDK has not been initialised when HXLogin arrives.
		ActivityController<PlatformActivity> early = Robolectric.buildActivity(PlatformActivity.class);
		ShadowLog.clear();
		early.get().MainHandleUnityCall("{\"methodName\":\"HXLogin\"}");
		assertTrue(toLua("LoginCallback").isEmpty());
		early.setup();
		idle();
		// Exactly one answer: the held login is issued once, when setup's init success runs, and
		// is not repeated.
		assertEquals(1, toLua("LoginCallback").size());
	}

	@Test
	public void switchAccountLogsOut() throws Exception {
		call("HXSwitchAccount", "");
		// Switching account goes through User.logout, which answers through the logout notifier.
		assertTrue(logs("QuickSDK").contains("logout"));
		assertEquals(1, toLua("LogoutCallback").size());
	}

	@Test
	public void paidOrderReachesSdkAndAnswersRet0() throws Exception {
		// Payment is a singleton, so it is set back to unpaid in finally even if the call throws.
		Payment.getInstance().setPaid(true);
		try {
			call("SDKPAY", ",\"roleName\":\"n\",\"roleID\":\"r1\",\"roleLevel\":3,\"roleVip\":2,\"serverName\":\"S\",\"serverId\":9,"
					+ "\"orderId\":\"o-1\",\"amount\":6,\"produceId\":\"p1\",\"produceDesc\":\"d\",\"extInfo\":\"x\"");
		} finally {
			Payment.getInstance().setPaid(false);
		}
		String pay = logs("QuickSDK").get(logs("QuickSDK").size() - 1);
		// Price repeats amount (6 becomes 6.0), and count is 1. The goods name, the role's create
		// time and party name, and gameBalance=0 are fixed values, not taken from the call. The
		// server and level numbers arrive as strings.
		assertEquals("pay {cpOrderID=o-1, goodsName=玉璧, count=1, amount=6.0, goodsID=p1, goodsDesc=d, price=6.0, extrasParams=x}"
				+ " role {serverID=9, serverName=S, gameRoleName=n, gameRoleID=r1, roleCreateTime=无, gameUserLevel=3,"
				+ " vipLevel=2, gameBalance=0, partyName=无}", pay);
		assertEquals(0, toLua("PayCallback").get(0).getInt("ret"));
	}

	@Test
	public void unpaidOrUnreadablePayAnswersRetMinus1() throws Exception {
		// Payment answers unpaid here, which must come back as ret -1.
		call("SDKPAY", ",\"orderId\":\"o-2\",\"amount\":6");
		// Input that is not JSON must still produce a PayCallback, also with ret -1.
		activity.HXPay("not json");
		idle();
		List<JSONObject> answers = toLua("PayCallback");
		assertEquals(2, answers.size());
		assertEquals(-1, answers.get(0).getInt("ret"));
		assertEquals(-1, answers.get(1).getInt("ret"));
	}

	@Test
	public void roleReportsReachSdkCreateOnlyOnRegist() {
		ShadowLog.clear();
		for (String report : new String[] {"OnGameLoginComplete", "OnGameUpgradeLevel", "OnRoleNameChanged", "OnGameRegistComplete"}) {
			call(report, "," + ROLE);
		}
		List<String> reports = logs("QuickSDK");
		// One SDK report per call, so each report kind reaches setGameRoleInfo exactly once.
		assertEquals(4, reports.size());
		for (int i = 0; i < 4; i++) {
			// The expected text stops at roleCreateTime=, so its value is not checked.
			assertTrue(reports.get(i), reports.get(i).startsWith("setGameRoleInfo {serverID=9, serverName=S, gameRoleID=r1,"
					+ " gameRoleName=n, gameUserLevel=3, vipLevel=2, gameBalance=100, partyName=g, roleCreateTime="));
			// The create flag is true only for the fourth report, OnGameRegistComplete.
			assertTrue(reports.get(i).endsWith(" create=" + (i == 3)));
		}
	}

	@Test
	public void downloadReportsProgressThenInstalls() throws Exception {
		// With install permission already granted, no dialog appears and the file goes straight to
		// an install session.
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		activity.DownLoadGame(serve(), "game.apk");
		// A session appears only after the download has finished, so it marks the end of the whole
		// flow.
		waitUntil(() -> installer().getAllSessions().size() == 1);
		List<JSONObject> progress = toLua("DownLoadGameProgressCallback");
		// More than two progress reports, ending at 100.
		assertTrue(progress.size() > 2);
		assertEquals(100, progress.get(progress.size() - 1).getInt("progress"));
		File saved = new File(Environment.getExternalStorageDirectory(), "Download/game.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// No .tmp remains once the final file exists.
		assertFalse(new File(saved.getPath() + ".tmp").exists());
	}

	@Test
	public void downloadResumesPartialTmp() throws Exception {
		String url = serve();
		// Plants the first 4000 bytes as a partial download.
		File tmp = downloads("game.apk.tmp", 4000, apk);
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		activity.DownLoadGame(url, "game.apk");
		waitUntil(() -> installer().getAllSessions().size() == 1);
		// Exactly one request, resuming at 4000; the 206 answer's 6000 bytes joined to the planted
		// 4000 must equal the full file.
		assertEquals(Arrays.asList("bytes=4000-"), ranges);
		assertArrayEquals(apk, Files.readAllBytes(new File(tmp.getParent(), "game.apk").toPath()));

		// A server that ignores the range sends the whole file, which replaces the partial one.
		new File(tmp.getParent(), "game.apk").delete();
		downloads("game.apk.tmp", 4000, apk);
		// The server now answers 200 with all 10000 bytes despite the Range header.
		rangeIgnored = true;
		activity.DownLoadGame(url, "game.apk");
		// Two sessions, since the first download's session remains.
		waitUntil(() -> installer().getAllSessions().size() == 2);
		// The result is exactly 10000 bytes, not the 4000 planted plus 10000.
		assertArrayEquals(apk, Files.readAllBytes(new File(tmp.getParent(), "game.apk").toPath()));
	}

	@Test
	public void finishedDownloadInstallsWithoutFetching() throws Exception {
		String url = serve();
		// Only 10 bytes, yet it is installed as is: an existing final file is never checked
		// against the server.
		downloads("game.apk", 10, apk);
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		activity.DownLoadGame(url, "game.apk");
		waitUntil(() -> installer().getAllSessions().size() == 1);
		// No request at all reached the server.
		assertTrue(ranges.isEmpty());
	}

	@Test
	public void downloadFailuresAnswerRetMinus1() throws Exception {
		String url = serve();
		ShadowLog.clear();
		// A name climbing out of the folder must fail without any request.
		activity.DownLoadGame(url, "../x.apk");
		waitUntil(() -> logs("Unity").size() == 1);
		// This path gets a 404.
		activity.DownLoadGame(url.replace("game.apk", "missing.apk"), "game.apk");
		waitUntil(() -> logs("Unity").size() == 2);
		// With storage unmounted, the download fails before any request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.DownLoadGame(url, "game.apk");
		waitUntil(() -> logs("Unity").size() == 3);
		// Only the missing file was asked of the server.
		assertEquals(1, ranges.size());
		for (JSONObject answer : toLua("DownLoadGameCallback")) {
			assertEquals(-1, answer.getInt("ret"));
		}
		// One answer per failed download, all three with ret -1.
		assertEquals(3, toLua("DownLoadGameCallback").size());
	}

	@Test
	public void installAsksForPermissionThenHandsApkToInstaller() throws Exception {
		String url = serve();
		downloads("game.apk", 10, apk);
		activity.DownLoadGame(url, "game.apk");
		// The install permission is not granted here, so the activity asks through a dialog first.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.new_version_title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.new_version_tips), shadowOf(dialog).getMessage());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the unknown-sources settings for this package, started for a
		// result.
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
		assertEquals("package:com.selvibex.yltwozltap", settings.intent.getDataString());
		// Nothing is installed until permission comes back.
		assertTrue(installer().getAllSessions().isEmpty());

		// Granting permission and then returning from settings resumes the pending install.
		shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(1, installer().getAllSessions().size());
		// The install also starts an intent aimed at PlatformActivity itself.
		assertEquals(PlatformActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Delivered as a new intent with a pending-user-action status, the activity must start the
		// confirmation intent wrapped in EXTRA_INTENT.
		controller.newIntent(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
				.putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL")));
		assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backAsksBeforeExit() {
		// Back does not leave at once; it opens a confirmation dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
		idle();
		// The negative button dismisses the dialog without calling Sdk.exit or finishing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(logs("QuickSDK").contains("exit"));
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the click: the exit success that the SDK posts next would end this JVM.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(logs("QuickSDK").contains("exit"));
	}

	@Test
	public void firstEntryIsSaved() {
		activity.saveFirstEnterApp();
		// Reading with a default of true makes a missing key fail the assert.
		assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("IS_FIRST_ENTER_APP", true));
	}

	@Test
	public void callsThatAreNotJsonOrUnknownAreIgnored() {
		ShadowLog.clear();
		// Neither unparseable input nor an unknown methodName may throw or send anything to Unity.
		activity.MainHandleUnityCall("not json");
		call("NoSuchMethod", "");
		assertTrue(logs("Unity").isEmpty());
	}
}
