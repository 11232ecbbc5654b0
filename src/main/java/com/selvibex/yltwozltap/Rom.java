/*
 * Compares Build.MANUFACTURER with fixed names, ignoring case, so "xiaomi" and "XIAOMI" both
 * match; a null manufacturer gives false rather than an exception.
 */
package com.selvibex.yltwozltap;

import android.os.Build;

/**
 * Tells the device's maker, whose ROMs each report a notch in their own way.
 */
public class Rom {

	public static boolean isMiui() {
		return isMaker("Xiaomi");
	}

	public static boolean isOppo() {
		return isMaker("OPPO");
	}

	public static boolean isEmui() {
		return isMaker("HUAWEI");
	}

	public static boolean isVivo() {
		return isMaker("vivo");
	}

	private static boolean isMaker(String maker) {
		return maker.equalsIgnoreCase(Build.MANUFACTURER);
	}
}
