package com.game.utils;

import android.os.Build;

public class VersionUtils {

	/**
	 * The Android API level the app runs on.
	 */
	public static int getSysVersion(){
		return Build.VERSION.SDK_INT;
	}
}
