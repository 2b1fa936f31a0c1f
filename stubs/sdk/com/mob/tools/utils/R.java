// Stand-in for MobTools' com.mob.tools.utils.R (ShareSDK's helper), only getCachePath: a writable cache
// directory of the app.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {
	/** The directory (created if needed) under the app's cache for category (null: "images"), ending in '/'. */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), category == null ? "images" : category);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
