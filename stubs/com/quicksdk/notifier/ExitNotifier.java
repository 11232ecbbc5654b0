// Stand-in for QuickSDK's ExitNotifier (QuickSDK is not served by Maven Central).
package com.quicksdk.notifier;

public interface ExitNotifier {

	void onSuccess();
	void onFailed(String message, String trace);
}
