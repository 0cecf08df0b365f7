/*
 * Paint source that gives a new white paint on every call, used as the default for line elements.
 */
package com.galmelor.pointer.lib.label;

import android.graphics.Paint;

final class WhitePaintSource implements PaintSource {

	@Override
	public Paint getPaint() {
		Paint paint = new Paint();
		paint.setColor(getColor());
		return paint;
	}
	
	public int getColor() {
		// All four ARGB channels at full, i.e. opaque white.
		return 0xFFFFFFFF;
	}
}
