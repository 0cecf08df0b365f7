/*
 * Supplies a Paint for drawing one element of a label.
 */
package com.galmelor.pointer.lib.label;

import android.graphics.Paint;

public interface PaintSource {
	public Paint getPaint();
}
