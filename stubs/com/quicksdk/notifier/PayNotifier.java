// Stand-in for QuickSDK's PayNotifier (QuickSDK is not served by Maven Central).
package com.quicksdk.notifier;

public interface PayNotifier {

	void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);
	void onFailed(String sdkOrderID, String message, String trace);
	void onCancel(String sdkOrderID);
}
