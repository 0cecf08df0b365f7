package com.galmelor.pointer.lib.label.style;

import a.b.e.e.r;

/**
 * A cache for stroke styles. Maintains a style id to
 * stroke style mapping.
 *
 * Styles are kept in memory and created on first request.
 */
public class StrokeStyleCache {

	private r<StrokeStyle> styles = new r<>();
	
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
		StrokeStyle ans = styles.b(code);
		if (ans != null) {
			return ans;
		} else {
			ans = new StrokeStyleByCode(this, code);
			styles.c(code, ans);
			return ans;
		}
	}
}
