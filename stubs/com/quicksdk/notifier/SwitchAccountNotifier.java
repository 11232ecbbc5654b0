// Stand-in for QuickSDK's SwitchAccountNotifier (QuickSDK is not served by Maven Central).
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {

	void onSuccess(UserInfo userInfo);
	void onCancel();
	void onFailed(String message, String trace);
}
