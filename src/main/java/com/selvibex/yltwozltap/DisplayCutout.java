package com.selvibex.yltwozltap;

import android.content.Context;
import android.util.Log;

/**
 * The makers' own ways of telling a notched screen, from before Android P reported cutouts.
 * A maker's class that the device lacks means no notch.
 */
public class DisplayCutout {

	public static void AppLog(String msg) {
		Log.d("DisplayCutout", msg);
	}

	/** An int system property, or 0 when it is absent. */
	public static int getInt(String key, Context context) {
		try {
			Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
			return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, key, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean hasNotchAtOPPO(Context context) {
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	public static boolean hasNotchAtHuawei(Context context) {
		return callStatic(context, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", new Class<?>[0]);
	}

	public static boolean hasNotchAtVivo(Context context) {
		return callStatic(context, "android.util.FtFeature", "isFeatureSupport", new Class<?>[] {int.class}, 0x20);
	}

	private static boolean callStatic(Context context, String className, String method, Class<?>[] types, Object... args) {
		try {
			Class<?> c = context.getClassLoader().loadClass(className);
			return (Boolean) c.getMethod(method, types).invoke(null, args);
		} catch (Exception e) {
			return false;
		}
	}
}
