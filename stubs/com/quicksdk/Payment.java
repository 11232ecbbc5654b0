// Stand-in for QuickSDK's Payment (QuickSDK is not served by Maven Central): it bills no one, so
// every order is answered unpaid unless a test's own call to setPaid(true) says otherwise.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {

	private static final Payment instance = new Payment();

	private boolean paid;

	public static Payment getInstance() {
		return instance;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
		Log.i("QuickSDK", "pay " + order + " role " + role);
		if (paid) {
			QuickSDK.getInstance().payNotifier.onSuccess("stand-in", order.getCpOrderID(), order.getExtrasParams());
		} else {
			QuickSDK.getInstance().payNotifier.onFailed("stand-in", "not paid", "");
		}
	}
}
