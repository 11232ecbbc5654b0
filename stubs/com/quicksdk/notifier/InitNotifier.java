// Stand-in for QuickSDK's InitNotifier (QuickSDK is not served by Maven Central).
package com.quicksdk.notifier;

public interface InitNotifier {

	void onSuccess();
	void onFailed(String message, String trace);
}
