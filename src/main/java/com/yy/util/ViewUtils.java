/*
 * Null-safe check that a view is VISIBLE; INVISIBLE and GONE both give false.
 */
package com.yy.util;

import android.view.View;

public class ViewUtils {
	public static boolean isVisible(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
