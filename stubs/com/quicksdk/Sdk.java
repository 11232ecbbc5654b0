// Stand-in for QuickSDK's Sdk (QuickSDK is not served by Maven Central): it logs each lifecycle
// call under the tag "QuickSDK"; init and exit succeed, answered on the main looper.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Sdk {

	private static final Sdk instance = new Sdk();

	public static Sdk getInstance() {
		return instance;
	}

	public void init(Activity activity, String productCode, String productKey) {
		Log.i("QuickSDK", "init " + productCode + " " + productKey);
		new Handler(Looper.getMainLooper()).post(() -> QuickSDK.getInstance().initNotifier.onSuccess());
	}

	public void exit(Activity activity) {
		Log.i("QuickSDK", "exit");
		new Handler(Looper.getMainLooper()).post(() -> QuickSDK.getInstance().exitNotifier.onSuccess());
	}

	public void onCreate(Activity activity) {
		Log.i("QuickSDK", "onCreate");
	}

	public void onStart(Activity activity) {
		Log.i("QuickSDK", "onStart");
	}

	public void onRestart(Activity activity) {
		Log.i("QuickSDK", "onRestart");
	}

	public void onResume(Activity activity) {
		Log.i("QuickSDK", "onResume");
	}

	public void onPause(Activity activity) {
		Log.i("QuickSDK", "onPause");
	}

	public void onStop(Activity activity) {
		Log.i("QuickSDK", "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i("QuickSDK", "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		Log.i("QuickSDK", "onNewIntent " + intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i("QuickSDK", "onActivityResult " + requestCode + " " + resultCode);
	}
}
