// Stand-in for QuickSDK's LogoutNotifier (QuickSDK is not served by Maven Central).
package com.quicksdk.notifier;

public interface LogoutNotifier {

	void onSuccess();
	void onFailed(String message, String trace);
}
