package com.nortetia.devsupport.tools;

import android.content.res.Resources;
import android.util.TypedValue;

public class ToolsDpPx {

	/**
	 * Converts dp to whole pixels with the display density, truncating: 2.5 px becomes 2. Int
	 * arguments widen to float, and the int result widens where a float is wanted.
	 */
	public static int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}
}
