package com.galmelor.pointer.lib.label.style;

import java.nio.FloatBuffer;

/**
 * An interface for stroke styles.
 *
 * Also see {@link StrokeStyleCache} for the management of stroke styles.
 */
public interface StrokeStyle {
	/**
	 * Gets color, in format <code>0xaarrggbb</code>.
	 *
	 * @return color
	 */
	public int getColor();

	/**
	 * Gets width.
	 *
	 * @return width
	 */
	public float getWidth();

	/**
	 * Gets pattern.
	 *
	 * @return the pattern
	 */
	public FloatBuffer getDashPattern();
}
