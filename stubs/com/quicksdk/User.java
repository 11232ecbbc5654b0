// Stand-in for QuickSDK's User (QuickSDK is not served by Maven Central): login signs in a
// guest with a random UID and token; calls are logged under the tag "QuickSDK".
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {

	private static final User instance = new User();

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		UserInfo guest = new UserInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		Log.i("QuickSDK", "login " + guest.getUID());
		QuickSDK.getInstance().loginNotifier.onSuccess(guest);
	}

	public void logout(Activity activity) {
		Log.i("QuickSDK", "logout");
		QuickSDK.getInstance().logoutNotifier.onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreate) {
		Log.i("QuickSDK", "setGameRoleInfo " + info + " create=" + isCreate);
	}
}
