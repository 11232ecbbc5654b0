/*
 * Bridges a Unity game to the QuickSDK channel SDK and adds an in-app APK updater. Unity sends
 * JSON strings to MainHandleUnityCall, which dispatches on methodName to login, account switch,
 * payment, role reporting, download and install helpers; results go back through
 * UnityPlayer.UnitySendMessage to the SDKHelper object. onCreate registers the SDK notifiers in
 * initData before starting SDK init, and the flags isInitSuccess and isCallLogin hold a login
 * request until init succeeds. The updater downloads on a worker thread and reports progress
 * through a Handler on the main thread. It then installs through a PackageInstaller session whose
 * status returns in onNewIntent. Most lifecycle callbacks are also forwarded to the SDK.
 */
package com.selvibex.yltwozltap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns all SDK and updater state for the game; the statics expose the live activity and the
 * constants feed SDK init and the Unity handshake.
 */
public class PlatformActivity extends MainActivity {
	

	//平台Key
	private final static String Product_Code = "YOUR_PRODUCT_CODE";
	/**
	 * Passed with Product_Code to Sdk.init in QuickInit on every init attempt, including the
	 * retries after a failed init.
	 */
	private final static String Product_Key = "YOUR_PRODUCT_KEY";

	/**
	 * Sub-channel id sent to Unity both by the GetSubPackageName case and in the InitSDKComplete
	 * message built by HXInit.
	 */
	private final static String SUB_CHANNEL_ID = "yltwotap_100000";

	
	/**
	 * Set in onCreate and not cleared in the shown code, so getInstance returns null before the
	 * first onCreate and the most recently created activity after it.
	 */
	static private PlatformActivity m_instance;
	static public PlatformActivity getInstance() {
		return m_instance;
	}
	
	/**
	 * Entry point for requests from Unity. It parses json_ and switches on its methodName; a name
	 * that matches no case does nothing. Example:
	 * {"methodName":"DownLoadGame","url":"...","saveName":"game.apk"} stores the target and starts
	 * the download.
	 */
	@Override
	public void MainHandleUnityCall(String json_)
	{
		try
		{
			JSONObject j = new JSONObject(json_);
			String methodName = j.optString("methodName");
			Log.d("HXSDK", PlatformActivity.class.getSimpleName() + ".MainHandleUnityCall msg:" + json_);
			switch (methodName)
			{
			case "InstallApk":
			{
				InstallApk();
			}
				break;
				
			case "SDKAwake":
			{
				HXInit();
			}
				break;
			case "GetSubPackageName":
			{
				// Replies to the SDKCallCS method rather than SDKCallLua, with JSON built by
				// concatenation: {"SubPackageName":"yltwotap_100000"}.
				UnityPlayer.UnitySendMessage("SDKHelper","SDKCallCS","{\"SubPackageName\":\"" + SUB_CHANNEL_ID + "\"}");
			}
				break;
			case "SDKPAY":
			{
				HXPay(json_);
			}
				break;
			case "HXSDKInit":
			{
			}
				break;

			// Login is issued at once only if SDK init has already succeeded. Otherwise the
			// request waits in isCallLogin until init succeeds.
			case "HXLogin":
			{
				isCallLogin = true;
				if (isInitSuccess)
				{
					// Cleared because the request is served now; the init success callback in
					// initData logs in only while the flag is still set, so one request gives one
					// login call.
					isCallLogin = false;
					HXLogin();
				}
			}
				break;
			case "HXSwitchAccount":
			{
				HXSwitchAccount();
			}
				break;
			case "DownLoadGame":
			{
				// saveName becomes the file name inside the Download folder, and resolveInDir
				// checks it before use.
				String url = j.optString("url");
				String savename = j.optString("saveName");
				DownLoadGame(url, savename);
			}
			break;
			case "OnGameLoginComplete":
			{
				// 查询角色 - 登陆游戏
				String roleID=j.optString("roleID");
				String roleName=j.optString("roleName");
				// This event reads roleLevel and serverId, while the other role events read level,
				// vipLevel and serverID.
				String level=j.optString("roleLevel");
				String guild_name=j.optString("guild_name");
				String roleVip=j.optString("roleVip");
				String yuanbao=j.optString("yuanbao");
				String serverID=j.optString("serverId");
				String serverName=j.optString("serverName");

				OnGameLoginComplete(roleID,roleName,level,roleVip,serverID,serverName,yuanbao,guild_name);
			}
				break;
			case "OnGameUpgradeLevel":
			{
				// 角色升级
				String roleID=j.optString("roleID");
				String roleName=j.optString("roleName");
				String level=j.optString("level");
				String guild_name=j.optString("guild_name");
				String roleVip=j.optString("vipLevel");
				String yuanbao=j.optString("yuanbao");
				String serverID=j.optString("serverID");
				String serverName=j.optString("serverName");

				OnGameUpgradeLevel(roleID,roleName,level,roleVip,serverID,serverName,yuanbao,guild_name);
			}
			break;
			case "OnRoleNameChanged":
			{
				//角色变更
				String roleID=j.optString("roleID");
				String roleName=j.optString("oldName");
				String level=j.optString("level");
				String guild_name=j.optString("currentTime");
				String roleVip=j.optString("vipLevel");
				String yuanbao=j.optString("yuanbao");
				String serverID=j.optString("serverID");
				String serverName=j.optString("serverName");

				OnRoleNameChanged(roleID,roleName,level,roleVip,serverID,serverName,yuanbao,guild_name);
			}
			break;
			case "OnGameRegistComplete":
			{
				//创建角色
				String roleID=j.optString("roleID");
				String roleName=j.optString("roleName");
				String level=j.optString("level");
				String guild_name=j.optString("guild_name");
				String roleVip=j.optString("vipLevel");
				String yuanbao=j.optString("yuanbao");
				String serverID=j.optString("serverID");
				String serverName=j.optString("serverName");

				OnGameRegistComplete(roleID,roleName,level,roleVip,serverID,serverName,yuanbao,guild_name);
			}
			break;
			}
		}
		catch (JSONException e)
		{
			// Only JSONException is caught here; other runtime exceptions thrown during dispatch
			// reach the caller.
			e.printStackTrace();
			Log.e("UnityCallAndroid", "HandleUnityCall error : " + e.getMessage());
		}
	}

	
	/**
	 * Message codes for m_downloadHandler: DOWNLOAD makes it report m_progress to Unity, and
	 * DOWNLOAD_FINISH makes it start InstallApk.
	 */
	static private final int DOWNLOAD = 1;
	static private final int DOWNLOAD_FINISH = 2;

	/**
	 * Created on the UI thread by runDownLoadGame, so handleMessage runs there and the worker
	 * thread never starts the install dialog itself.
	 */
	private Handler m_downloadHandler;

	/**
	 * Last whole percent reported to Unity. The worker thread writes it, and handleMessage reads
	 * it when the message is handled, which may be after further updates.
	 */
	private int m_progress;
	private String m_url;
	private String m_saveName;
	/**
	 * Set by the worker thread; InnerInstallApk builds the APK path from it and m_saveName, so the
	 * install path comes from the last download.
	 */
	private String m_savePath;
	
	/**
	 * Must run on the UI thread, because the no-argument Handler binds to the looper of the
	 * calling thread. Each call replaces m_downloadHandler and starts a new worker.
	 */
	@SuppressLint("HandlerLeak")
	private void runDownLoadGame() {
		m_downloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case DOWNLOAD:
						// Progress goes to Unity as a bare integer, e.g.
						// {"methodName":"DownLoadGameProgressCallback","progress":42}.
						UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"DownLoadGameProgressCallback\",\"progress\":" + String.valueOf(m_progress) + "}");
						break;
					case DOWNLOAD_FINISH:
						InstallApk();
						break;
				}
			}
		};
		// The worker is started only after the handler exists, since the worker posts to it
		// straight away.
		new downloadApkThread().start();
	}

	/**
	 * Stores the target in fields that the worker reads, then moves handler creation to the UI
	 * thread, so the Handler gets the main looper whichever thread made this call.
	 */
	public void DownLoadGame(String m_url, String m_saveName) {
		this.m_url = m_url;
		this.m_saveName = m_saveName;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runDownLoadGame();
			}
		});
	}
	

	/**
	 * A resumable download. A file already at the final name goes straight to install. Otherwise
	 * bytes go to saveName plus ".tmp", resuming from that file's length with a Range header, and
	 * the tmp file is renamed once the stream ends. An unmounted storage state or any exception
	 * sends DownLoadGameCallback with ret -1 to Unity.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {						
			try	{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {					
					// The target folder is Download on external storage, and it is created when
					// missing.
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					m_savePath = sdpath + "Download";					
					File file = new File(m_savePath);
					if (!file.exists()) {
						file.mkdir();																		
					}															
					// resolveInDir rejects a saveName that would resolve outside the folder, such
					// as one containing ../, before any file is read or written.
					File apkFile = resolveInDir(file, m_saveName);															
					// A file already at the final name counts as finished, and no request is made
					// for it.
					if (apkFile.exists()) {
						m_downloadHandler.sendEmptyMessage(DOWNLOAD_FINISH);						
						return;
					}					
					else {
						File apkTmpFile = resolveInDir(file, m_saveName + ".tmp");
						// Length of a partial file from an interrupted run, or 0 when no tmp file
						// exists, because File.length returns 0 for a missing file.
						int tmpFileLength = (int) apkTmpFile.length();						
						URL url = new URL(m_url);						
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();						
						// 断点续传，从已下载的长度开始请求
						conn.setRequestProperty("range", "bytes=" + tmpFileLength + "-");				
						conn.connect();						
						// A server that ignores the range answers with the whole file, which then
						// replaces the partial one instead of being appended to it.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
							tmpFileLength = 0;
						}
						// Total size is the bytes still to come plus those already on disk.
						// Example: 3,000,000 bytes on disk and a 206 reply of 7,000,000 give a
						// length of 10,000,000.
						int length = conn.getContentLength() + tmpFileLength;						
						// Appends to an existing partial file and creates a new one otherwise,
						// matching the offset the server answered from.
						try (InputStream inputstream = conn.getInputStream();
								FileOutputStream fileoutputstream = new FileOutputStream(apkTmpFile, tmpFileLength > 0)) {
							byte[] buffer = new byte[1024];						
							// count starts at the resumed offset, so percentages cover the whole
							// file. With the example above, the first 1024-byte read gives
							// 3,001,024 / 10,000,000 × 100 = 30.01, truncated to 30.
							int count = tmpFileLength;						
							// Reset for this download, and a first progress message is posted
							// before any data is read.
							m_progress = 0;						
							m_downloadHandler.sendEmptyMessage(DOWNLOAD);							
							do {
								int numRead = inputstream.read(buffer);							
								count += numRead;							
								int progress = (int) (((float) count / length) * 100);													
								// A message is posted only when the value rises by at least one
								// whole percent, so a full download sends at most about a hundred
								// progress messages.
								if (progress > m_progress) {								
									m_progress = progress;								
									m_downloadHandler.sendEmptyMessage(DOWNLOAD);															
								}							
								// read returns -1 at the end of the stream, which ends the loop,
								// and only positive counts are written to the file.
								if (numRead <= 0) {								
									break;																						
								}														
								fileoutputstream.write(buffer, 0, numRead);						
							}while (true);															
						} finally {
							// disconnect sits in finally, so the connection is released even when
							// a read or write throws.
							conn.disconnect();
						}
						// The rename happens after both streams have closed, so a file appears at
						// the final name only once its stream was read to the end.
						apkTmpFile.renameTo(apkFile);						
						// Install is routed through the handler so that it runs on the UI thread,
						// where InstallApk may show a dialog.
						m_downloadHandler.sendEmptyMessage(DOWNLOAD_FINISH);												
						return;					
					}				
				}				
				else {					
					// This reply is sent directly from the worker thread, not through the handler.
					UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"DownLoadGameCallback\",\"ret\":-1}");					
				}				
			} catch (Exception e) {					
				e.printStackTrace();					
				UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"DownLoadGameCallback\",\"ret\":-1}");					
			}						
		}
	}
	
	/**
	 * Builds dir/name and requires its canonical path to start with the canonical dir plus a
	 * separator, so names such as ../x throw IOException. The trailing separator also stops a
	 * sibling such as Download2 from passing the prefix test.
	 */
	private static File resolveInDir(File dir, String name) throws IOException {
		File target = new File(dir, name);
		String base = dir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * From Android O an app needs the user's permission to install packages. Without it, the
	 * dialog sends the user to that settings screen, and onActivityResult calls InstallApk again
	 * when the screen returns RESULT_OK. Cancel only closes the dialog, and setCancelable(false)
	 * stops back or an outside tap from dismissing it.
	 */
	public void InstallApk()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (getPackageManager().canRequestPackageInstalls())
			{
				InnerInstallApk();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.app_icon);
				builder.setTitle(getString(R.string.new_version_title));
				builder.setMessage(getString(R.string.new_version_tips));
				builder.setPositiveButton(getString(R.string.haoxin_setting), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							startInstallPermissionSettingActivity();
						}
					}
				});
				builder.setNegativeButton(getString(R.string.haoxin_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		}
		else
		{
			InnerInstallApk();
		}
	}

	/**
	 * Hands the downloaded APK to the system's package installer. Its status comes back to this
	 * activity through onNewIntent.
	 */
	public void InnerInstallApk()
	{
		// Copies the file into a full-install session in 64 KiB chunks and then commits it. Any
		// exception, from opening the file to commit, is reported like a failed download.
		try {
			PackageInstaller installer = getPackageManager().getPackageInstaller();
			int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			PackageInstaller.Session session = installer.openSession(sessionId);
			try (InputStream in = new FileInputStream(new File(m_savePath, m_saveName));
					OutputStream out = session.openWrite(m_saveName, 0, -1)) {
				byte[] buffer = new byte[65536];
				int numRead;
				while ((numRead = in.read(buffer)) > 0) {
					out.write(buffer, 0, numRead);
				}
			}
			Intent intent = new Intent(this, PlatformActivity.class);
			// sessionId doubles as the request code, so each session gets its own PendingIntent.
			// FLAG_MUTABLE lets the installer add the status extras that onNewIntent reads.
			session.commit(PendingIntent.getActivity(this, sessionId, intent, PendingIntent.FLAG_MUTABLE).getIntentSender());
			session.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Uses the same DownLoadGameCallback ret -1 as a failed download, so Unity cannot tell
			// the two cases apart.
			UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"DownLoadGameCallback\",\"ret\":-1}");
		}
	}

	/**
	 * Request code that lets onActivityResult link the unknown-sources settings result to the
	 * install retry.
	 */
	private final static int INSTALL_PACKAGES_REQUESTCODE = 18;

	private void startInstallPermissionSettingActivity() {
		// The package: URI opens the unknown-sources setting for this app only.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
	}



	
    /**
     * Order matters here. The SDK gets onCreate first and m_instance is set, then HXSDKInit
     * registers the notifiers before init starts, so callbacks from init find their listeners.
     * Above Android P, which means API 29 and later, the window also draws under the status bar
     * and into cutouts on the short edges.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Sdk.getInstance().onCreate(this);		
		m_instance = this;
		HXSDKInit();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 强制横屏

		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
			DisplayCutout.AppLog("全面屏适配");
			Window window=this.getWindow();
			// LAYOUT_FULLSCREEN with LAYOUT_STABLE puts content under the status bar, and the
			// transparent bar color lets it show through, which needs
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			WindowManager.LayoutParams lp=window.getAttributes();
			DisplayCutout.AppLog("全面屏适配 lp " + lp);
			// SHORT_EDGES lets the window extend into cutouts on the short edges, which are the
			// sides in this forced landscape layout.
			lp.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			DisplayCutout.AppLog("全面屏适配  lp.layoutInDisplayCutoutMode " + lp.layoutInDisplayCutoutMode);
			window.setAttributes(lp);
			DisplayCutout.AppLog("全面屏适配  xxxxx ");
		}
    }
    
    public void StartWebView(String name)
	{
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
	protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(this);
    }

    @Override
	protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
	public void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    @Override
	protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }
   
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Also receives the install session status, because the PendingIntent in InnerInstallApk
        // targets this activity.
        Sdk.getInstance().onNewIntent(intent);
        // The installer asks the user to confirm the install.
        if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // EXTRA_INTENT holds the confirmation screen to launch. Other statuses are ignored,
            // and an intent without a status defaults to success, so it is ignored too.
            startActivity(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // Only the settings screen opened by startInstallPermissionSettingActivity, returning
        // RESULT_OK, retries the install. Every other result is left to the SDK call above.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE && resultCode == RESULT_OK) {
            InstallApk();
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds the order and role records from Unity's JSON on the UI thread and opens the SDK
	 * payment; the outcome arrives later in the PayNotifier set in initData. roleLevel, roleVip
	 * and serverId are read with optInt, so a missing or non-numeric value becomes "0".
	 */
	public void HXPay(final String data){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("HXSDK", "HXPay >> ");
				try {
					JSONObject json=new JSONObject(data);
					String roleName = json.optString("roleName");
					String roleID = json.optString("roleID");
					String roleLevel = String.valueOf(json.optInt("roleLevel"));
					String roleVip = String.valueOf(json.optInt("roleVip"));
					String serverName = json.optString("serverName");
					String serverId = String.valueOf(json.optInt("serverId"));
					String orderId = json.optString("orderId");//游戏订单ID
					// optDouble gives NaN when amount is missing. The same value is used for both
					// amount and price, with a count of 1.
					Double amount = json.optDouble("amount");//支付金额
					String produceId = json.optString("produceId");//产品ID
					String produceDesc = json.optString("produceDesc");//支付描述
					String extInfo = json.optString("extInfo");//透传参数

					GameRoleInfo gameRoleInfo = new GameRoleInfo();
					gameRoleInfo.setServerID(serverId);
					gameRoleInfo.setServerName(serverName);
					gameRoleInfo.setGameRoleName(roleName);
					gameRoleInfo.setGameRoleID(roleID);
					gameRoleInfo.setRoleCreateTime("无"); // 角色创建时间
					gameRoleInfo.setGameUserLevel(roleLevel);
					gameRoleInfo.setVipLevel(roleVip);
					gameRoleInfo.setGameBalance("0");// 游戏内玩家货币数量
					gameRoleInfo.setPartyName("无"); //无公会

					OrderInfo orderInfo=new OrderInfo();
					orderInfo.setCpOrderID(orderId);//游戏订单ID
					orderInfo.setGoodsName("玉璧");//商品名称
					orderInfo.setCount(1); //购买数量
					orderInfo.setAmount(amount); //支付金额
					orderInfo.setGoodsID(produceId); //产品ID
					orderInfo.setGoodsDesc(produceDesc);//产品描述
					orderInfo.setPrice(amount); //价格
					orderInfo.setExtrasParams(extInfo);//透传参数

					Payment.getInstance().pay(PlatformActivity.this, orderInfo,gameRoleInfo);
				} catch (Exception e) {
					e.printStackTrace();
					// Only failures before the payment call, such as bad JSON, are reported as ret
					// -1 here.
					UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"PayCallback\",\"ret\":-1}" );
				}
			}
		});
	}
    
	/**
	 * Sends InitSDKComplete to Unity with layout data: displayCutoutType from isDisplayCutout on
	 * Android P and later, otherwise 0, and the status bar height in pixels. It runs for SDKAwake
	 * and again on every successful SDK init, so Unity may receive it more than once.
	 */
	public void HXInit() {
		JSONObject j = new JSONObject();
		try {
			j.put("methodName", "InitSDKComplete");
			j.put("packageName", "ANYLTWOTAP");
			j.put("displayCutoutType", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? isDisplayCutout() :0 );
			j.put("statusBarHeight", getStatusBarHeight());
			j.put("subPackage", SUB_CHANNEL_ID);
			UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", j.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	
	private int displayCutoutType = 0;

	/**
	 * Safe-area insets in pixels, filled in by isDisplayCutout only when the window reports a
	 * cutout; they stay 0 until then.
	 */
	private int displayCutoutInsetLeft;
	private int displayCutoutInsetRight;

	private int displayCutoutInsetTop;
	private int displayCutoutInsetBottom;

	/**
	 * Reads a preference stored per activity that stays true until saveFirstEnterApp writes false.
	 */
	private boolean isFirstEnterApp(){
		SharedPreferences share= getPreferences(Context.MODE_PRIVATE);
		return share.getBoolean("IS_FIRST_ENTER_APP", true);
	}

	public void saveFirstEnterApp(){
		SharedPreferences share= getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean("IS_FIRST_ENTER_APP",false);
		edit.apply();
	}

	/**
	 * Notifiers have to be registered before init starts, which is why initData runs before
	 * QuickInit.
	 */
	public void HXSDKInit() {
		initData();
		QuickInit();
	}

	/**
	 * Written only by the init notifiers. The HXLogin case reads it to decide whether to log in
	 * now or to defer the login.
	 */
	boolean isInitSuccess = false;
	/**
	 * A pending login request from Unity. MainHandleUnityCall or the init success callback
	 * consumes it, whichever of them sees init completed.
	 */
	boolean isCallLogin = false;

	public void HXLogin() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	User.getInstance().login(PlatformActivity.this);
            }
        });
	}
	
	/**
	 * Account switching is done by logging out, and Unity then receives LogoutCallback through the
	 * LogoutNotifier.
	 */
	public void HXSwitchAccount() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	User.getInstance().logout(PlatformActivity.this);
            }
        });
	}

	// 查询角色
	private void OnGameLoginComplete(final String roleID, final String roleName, final String level, final String vipLevel, final String serverID, final String serverName, final String yuanbao, final String guild_name){
		// Reports the role to the SDK with false as the third argument; only OnGameRegistComplete
		// passes true, for a newly created role. Fields that Unity does not send get fixed values
		// here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameRoleInfo gameRoleInfo = initRoleData(serverID, serverName, roleID, roleName, level, vipLevel, yuanbao, guild_name);
				gameRoleInfo.setRoleCreateTime(timestamp());
				gameRoleInfo.setPartyId("1100");
				gameRoleInfo.setGameRoleGender("男");
				gameRoleInfo.setGameRolePower("38");
				gameRoleInfo.setPartyRoleId("11");
				gameRoleInfo.setPartyRoleName("帮主");
				gameRoleInfo.setProfessionId("38");
				gameRoleInfo.setProfession("法师");
				gameRoleInfo.setFriendlist("无");

				User.getInstance().setGameRoleInfo(PlatformActivity.this, gameRoleInfo,false);
			}
		});
	}

	// 角色升级
	private void OnGameUpgradeLevel(final String roleID, final String roleName, final String level, final String vipLevel, final String serverID, final String serverName, final String yuanbao, final String guild_name){
		// Sends the same report as OnGameLoginComplete, built from the level-up event's fields.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameRoleInfo gameRoleInfo = initRoleData(serverID, serverName, roleID, roleName, level, vipLevel, yuanbao, guild_name);
				gameRoleInfo.setRoleCreateTime(timestamp());
				gameRoleInfo.setPartyId("1100");
				gameRoleInfo.setGameRoleGender("男");
				gameRoleInfo.setGameRolePower("38");
				gameRoleInfo.setPartyRoleId("11");
				gameRoleInfo.setPartyRoleName("帮主");
				gameRoleInfo.setProfessionId("38");
				gameRoleInfo.setProfession("法师");
				gameRoleInfo.setFriendlist("无");

				User.getInstance().setGameRoleInfo(PlatformActivity.this, gameRoleInfo,false);
			}
		});
	}

	//角色变更
	private void OnRoleNameChanged(final String roleID, final String roleName, final String level, final String vipLevel, final String serverID, final String serverName, final String yuanbao, final String guild_name){
		// Sends the same report as OnGameLoginComplete, built from the fields that the
		// OnRoleNameChanged case reads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameRoleInfo gameRoleInfo = initRoleData(serverID, serverName, roleID, roleName, level, vipLevel, yuanbao, guild_name);
				gameRoleInfo.setRoleCreateTime(timestamp());
				gameRoleInfo.setPartyId("1100");
				gameRoleInfo.setGameRoleGender("男");
				gameRoleInfo.setGameRolePower("38");
				gameRoleInfo.setPartyRoleId("11");
				gameRoleInfo.setPartyRoleName("帮主");
				gameRoleInfo.setProfessionId("38");
				gameRoleInfo.setProfession("法师");
				gameRoleInfo.setFriendlist("无");

				User.getInstance().setGameRoleInfo(PlatformActivity.this, gameRoleInfo,false);
			}
		});
	}

	//创建角色
	private void OnGameRegistComplete(final String roleID, final String roleName, final String level, final String vipLevel, final String serverID, final String serverName, final String yuanbao, final String guild_name){
		// The only role report that passes true, which marks a role creation for the SDK.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameRoleInfo gameRoleInfo = initRoleData(serverID, serverName, roleID, roleName, level, vipLevel, yuanbao, guild_name);
				gameRoleInfo.setPartyId("1100");
				gameRoleInfo.setGameRoleGender("男");
				gameRoleInfo.setGameRolePower("38");
				gameRoleInfo.setPartyRoleId("11");
				gameRoleInfo.setPartyRoleName("帮主");
				gameRoleInfo.setProfessionId("38");
				gameRoleInfo.setProfession("法师");
				gameRoleInfo.setFriendlist("无");
				gameRoleInfo.setRoleCreateTime(timestamp());

				User.getInstance().setGameRoleInfo(PlatformActivity.this, gameRoleInfo,true);
			}
		});
	}
	
	/**
	 * Back is always consumed. If the SDK shows its own exit dialog, Sdk.exit is called directly;
	 * otherwise a local confirmation dialog calls it on OK. The process only ends in the
	 * ExitNotifier in initData.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(QuickSDK.getInstance().isShowExitDialog()){
                Sdk.getInstance().exit(this);
            }else {
                new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出游戏?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {  
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Sdk.getInstance().exit(PlatformActivity.this);
                    }
                }).setNegativeButton("取消",null).show();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);  
    }  


	/**
	 * SDK init is retried whatever the permission result; the result only changes which line is
	 * printed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		QuickInit();
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			System.out.println("权限申请失败");
		} else {
			System.out.println("权限申请成功");
		}
	}

	/**
	 * Starts SDK init on the UI thread. It is called from HXSDKInit, after a permission result,
	 * and again from the init failure callback, which retries at once after each failure.
	 */
	private void QuickInit() {
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
				Log.d("HXSDK", "QuickInit >> ");

				Sdk.getInstance().init(PlatformActivity.this, Product_Code, Product_Key);
			}
		});
	}

	/**
	 * Registers the SDK notifiers. Most results are forwarded to Unity's SDKCallLua as JSON, while
	 * cancels and some failures are only logged.
	 */
	public void initData() {

		// SDK初始化回调
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				Log.i("GameSdk", "初始化成功");

				// Once true, HXLogin requests go to the SDK at once, and Unity is sent
				// InitSDKComplete. A login asked for before now is issued.
				isInitSuccess = true;
				HXInit();
				if (isCallLogin)
				{
					isCallLogin = false;
					HXLogin();
				}
			}

			@Override
			public void onFailed(String msg, String trace) {
				Log.i("GameSdk", "初始化失败 message : " + msg + "   trace : " + trace);

				isInitSuccess = false;
				QuickInit();
			}
		});


		// 登录回调
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {

				// The real-name check runs on its own and does not hold back the LoginCallback.
				// The callback carries the uid and token, e.g.
				// {"methodName":"LoginCallback","platform_id":"123","token":"abc"}.
				verifyRealName();
				UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"LoginCallback\",\"platform_id\":" + "\"" + userInfo.getUID() + "\",\"token\":\"" + userInfo.getToken() + "\"}");
			}

			@Override
			public void onCancel() {
				Log.i("GameSdk", "取消登陆");
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.i("GameSdk", "登录失败 message : " + message + "   trace : " + trace);
			}
		});

		// 注销回调
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"LogoutCallback\"}" );
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.i("QuickSDK", "注销失败  message : " + message + "   trace : " + trace);
			}
		});

		// 切换帐号回调
		QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.i("QuickSDK", "切换账号成功");
				// A successful switch is reported to Unity as a logout, the same as LogoutNotifier
				// success.
				UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"LogoutCallback\"}");
			}

			@Override
			public void onCancel() {
				Log.i("QuickSDK", "切换账号取消");
			}

			@Override
			public void onFailed(String message, String trace) {
				Log.i("QuickSDK", "切换账号失败  message : " + message + "   trace : " + trace);
			}
		});

		// 支付回调
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				Log.d("HXSDK", "setPayNotifier.onSuccess >> cpOrderID : " + cpOrderID);

				// Unity gets ret 0 on success and -1 on failure; a cancel sends nothing.
				UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"PayCallback\",\"ret\":0}" );
			}

			@Override
			public void onFailed(String sdkOrderID, String message, String trace) {
				Log.e("HXSDK", "setPayNotifier.onFailed >> msg:" + message + ",trace :" + trace);

				UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallLua", "{\"methodName\":\"PayCallback\",\"ret\":-1}" );
			}

			@Override
			public void onCancel(String sdkOrderID) {
			}
		});

		// 退出回调
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				// finish followed by System.exit(0) ends the whole process, not just this
				// activity.
				finish();
				System.exit(0);
			}

			@Override
			public void onFailed(String message, String trace) {
			}
		});
	}

	/**
	 * Copies Unity's values as given and stamps the creation time in epoch seconds; callers then
	 * set the remaining fields.
	 */
	public GameRoleInfo initRoleData(String serverID, String serverName, String roleID, String roleName, String level, String vipLevel, String yuanbao, String guild_name) {
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		// 游戏服ID
		gameRoleInfo.setServerID(serverID);
		// 游戏服名字
		gameRoleInfo.setServerName(serverName);
		// 角色ID
		gameRoleInfo.setGameRoleID(roleID);
		gameRoleInfo.setGameRoleName(roleName);
		gameRoleInfo.setGameUserLevel(level);
		gameRoleInfo.setVipLevel(vipLevel);
		gameRoleInfo.setGameBalance(yuanbao);
		gameRoleInfo.setPartyName(guild_name);
		// 角色创建时间 10位时间戳
		gameRoleInfo.setRoleCreateTime(timestamp());
		return gameRoleInfo;
	}

	/**
	 * Epoch seconds as a decimal string, truncated: 12,345 ms gives "12".
	 */
	private String timestamp(){
		long time = System.currentTimeMillis();
		return time/1000 + "";
	}

	/**
	 * Runs on the UI thread and calls extended function 105 only when the SDK reports that it is
	 * supported.
	 */
	private void verifyRealName(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 105: 实名认证功能
				if (Extend.getInstance().isFunctionSupported(105))
				{
					Extend.getInstance().callFunctionWithParamsCallBack(PlatformActivity.this, 105, new BaseCallBack() {
						@Override
						public void onSuccess(Object... results) {
							if (results != null && results.length > 0) {
								JSONObject jsonObject = (JSONObject)results[0];
								Log.d("json","=========="+jsonObject.toString());
								try {
									String uid = jsonObject.optString("uid");
									int age = jsonObject.optInt("age");
									boolean isRealName = jsonObject.getBoolean("realName");
									boolean isResumeGame = jsonObject.getBoolean("resumeGame");
									String other = jsonObject.optString("other");
								} catch (JSONException e) {
								}
							}
						}
						@Override
						public void onFailed(Object... results) {
						}
					});
				}
			}
		});
	}


	//是否为刘海屏
	@TargetApi(Build.VERSION_CODES.P)
	public int  isDisplayCutout(){
		// Returns 1 when the vendor check for a recognized ROM, done through the Rom and
		// DisplayCutout helpers, reports a notch. An unrecognized ROM returns 0 at once. A
		// recognized ROM whose check finds no notch falls through to the platform cutout API,
		// which returns 1 only for non-empty bounding rects. That API stores the safe insets even
		// when no rects are found.
		DisplayCutout.AppLog(getStatusBarHeight()+ "高度");
		if(Rom.isMiui()) {
			//小米返回1是刘海
			if(DisplayCutout.getInt("ro.miui.notch", this)==1){
				return 1;
			}
		}else if(Rom.isOppo()){
			DisplayCutout.AppLog(DisplayCutout.hasNotchAtOPPO(this)+" isOppo ");
			if(DisplayCutout.hasNotchAtOPPO(this)){
				return 1;
			}

		}else if(Rom.isEmui()){
			if(DisplayCutout.hasNotchAtHuawei(this)){
				return 1;
			}
		}
		else if(Rom.isVivo()){
			DisplayCutout.AppLog(DisplayCutout.hasNotchAtVivo(this)+" isVivo ");
			if(DisplayCutout.hasNotchAtVivo(this)){
				return 1;
			}

		}
		else{
			DisplayCutout.AppLog("false false false false" );
			return 0;
		}

		View decorView = getWindow().getDecorView();
		// The root insets are null until the window is attached, and then no cutout is known.
		android.view.WindowInsets insets = decorView.getRootWindowInsets();
		android.view.DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
		if (decorView != null && cutout != null) {
			//DisplayCutout这些方法返回值的单位都是px, 获得安全显示区域与四边的距离
			displayCutoutInsetLeft = cutout.getSafeInsetLeft();
			displayCutoutInsetRight = cutout.getSafeInsetRight();
			displayCutoutInsetTop = cutout.getSafeInsetTop();
			displayCutoutInsetBottom = cutout.getSafeInsetBottom();
			//获得刘海屏的区域大小与个数
			List<Rect> rects = cutout.getBoundingRects();
			if (rects == null || rects.size() == 0) {
				Log.e("TAG", "不是刘海屏");
			} else {
				Log.e("TAG", "刘海屏数量:" + rects.size());
				for (Rect rect : rects) {
					Log.e("TAG", "刘海屏区域：" + rect);
				}
				return 1;
			}
		}

		return 0;
	}



	/**
	 * Looks up the platform dimen status_bar_height by name. A resource id of 0 means it was not
	 * found, and the method returns 0; otherwise it returns the size in pixels.
	 */
	public int getStatusBarHeight(){
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0){
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}





}
