package com.galmelor.pointer.lib.label.style;

import android.support.v4.util.SparseArrayCompat;

/**
 * A cache for stroke styles. Maintains a style id to
 * stroke style mapping.
 *
 * Styles are kept in memory and created on first request.
 */
public class StrokeStyleCache {

	private SparseArrayCompat<StrokeStyle> styles = new SparseArrayCompat<>();
	
	/**
	 * Creates an instance of <code>StrokeStyleCache</code>
	 */
	public StrokeStyleCache() {}

	/**
	 * Gets a stroke style for a style code.
	 * 
	 * @param code	the style code
	 *
	 * @return the style
	 */
	public StrokeStyle getStyle(int code) {
		// A non-null result is returned as is. Otherwise a new style for this code is created,
		// handed to the cache under the same code and returned.
		StrokeStyle ans = styles.get(code);
		if (ans != null) {
			return ans;
		} else {
			ans = new StrokeStyleByCode(this, code);
			styles.put(code, ans);
			return ans;
		}
	}
}
