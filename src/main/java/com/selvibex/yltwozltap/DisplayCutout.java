/*
 * Each check asks the running device about one maker's notch. Oppo's check reads a package-manager
 * feature. Huawei's and Vivo's checks, and system property reads, call a maker or platform class
 * by reflection through callStatic. callStatic returns the caller's default whenever loading or
 * calling fails.
 */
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
		// The 0 is both the default handed to SystemProperties.getInt and the fallback from
		// callStatic, so a missing key and a missing class both give 0.
		return callStatic(context, "android.os.SystemProperties", "getInt", new Class<?>[] {String.class, int.class}, 0, key, 0);
	}

	public static boolean hasNotchAtOPPO(Context context) {
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	public static boolean hasNotchAtHuawei(Context context) {
		return callStatic(context, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", new Class<?>[0], false);
	}

	public static boolean hasNotchAtVivo(Context context) {
		return callStatic(context, "android.util.FtFeature", "isFeatureSupport", new Class<?>[] {int.class}, false, 0x20);
	}

	/** A static method's result, or absent where the device lacks the class or method. */
	@SuppressWarnings("unchecked")
	private static <T> T callStatic(Context context, String className, String method, Class<?>[] types, T absent, Object... args) {
		try {
			Class<?> c = context.getClassLoader().loadClass(className);
			// The receiver is null because the method is static. The cast is unchecked, so T must
			// match the boxed return type (Boolean for the notch checks, Integer for getInt); a
			// mismatch shows up as a ClassCastException in the caller, outside this catch.
			return (T) c.getMethod(method, types).invoke(null, args);
		} catch (Exception e) {
			// Catching Exception covers a missing class or method, a wrong argument list, and an
			// exception thrown inside the invoked method; all of them yield absent.
			return absent;
		}
	}
}
