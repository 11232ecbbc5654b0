// Stand-in for QuickSDK's BaseCallBack (QuickSDK is not served by Maven Central).
package com.quicksdk;

public interface BaseCallBack {

	void onSuccess(Object... results);

	void onFailed(Object... results);
}
