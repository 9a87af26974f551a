package com.game.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DensityUtil {

	/**
	 * The screen's width and height in pixels.
	 */
	public static Point getScreenWH(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
