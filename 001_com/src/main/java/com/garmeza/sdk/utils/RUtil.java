package com.garmeza.sdk.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name at run time. They are part of the host app's resources
 * (same names as in com.garmeza.sdk.R), so the lookups use the app's package name. A name that
 * does not exist gives 0, which is logged.
 */
public class RUtil {

	private static final String TAG = "Garmeza RUtil";

	public static int getResourceId(Context context, String name, String type, String packageName) {
		int id = context.getResources().getIdentifier(name, type, packageName);
		if (id == 0) {
			Logs.e(TAG, "resource not found: " + type + "/" + name + " in " + packageName);
		}
		return id;
	}

	public static int getId(Context context, String name) {
		return getResourceId(context, name, "id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, name, "layout", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, name, "drawable", context.getPackageName());
	}

	public static int getAnim(Context context, String name) {
		return getResourceId(context, name, "anim", context.getPackageName());
	}

	public static int getMenuId(Context context, String name) {
		return getResourceId(context, name, "menu", context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, name, "string", context.getPackageName());
	}
}
