/*
 * Looks up strings, colors and drawables by resource id through the application context that
 * SupAndroid stores; ContextCompat handles colors and drawables across API levels.
 */
package com.nortetia.devsupport.tools;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.nortetia.devsupport.app.SupAndroid;

/**
 * Resources of the application context; usable only after SupAndroid.init.
 */
public class ToolsResources {

	public static String getString(int resource) {
		return SupAndroid.appContext.getString(resource);
	}

	public static int getColor(int resource) {
		return ContextCompat.getColor(SupAndroid.appContext, resource);
	}

	public static Drawable getDrawable(int resource) {
		return ContextCompat.getDrawable(SupAndroid.appContext, resource);
	}
}
