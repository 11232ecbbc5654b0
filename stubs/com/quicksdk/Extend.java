// Stand-in for QuickSDK's Extend (QuickSDK is not served by Maven Central): it supports no
// extra function, so each call fails.
package com.quicksdk;

import android.app.Activity;

public class Extend {

	private static final Extend instance = new Extend();

	public static Extend getInstance() {
		return instance;
	}

	public boolean isFunctionSupported(int function) {
		return false;
	}

	public void callFunctionWithParamsCallBack(Activity activity, int function, BaseCallBack callBack) {
		callBack.onFailed("function " + function + " is not supported");
	}
}
