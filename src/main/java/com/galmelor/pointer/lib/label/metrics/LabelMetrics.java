package com.galmelor.pointer.lib.label.metrics;

import android.graphics.Bitmap;

/**
 * A service for connecting font descriptors to actual font data: this class deals with
 * font metrics and text rendering.
 */
public abstract class LabelMetrics { 
	/**
	 * Gets the text width for a given style. 
	 * 
	 * @param style		the style
	 * @return			the width
	 */ 
	public abstract float getTextWidth(int style);

	/**
	 * Gets a bitmap for the given style id. Only the signature is defined here, so whether null
	 * can come back depends on the subclass.
	 */
	public abstract Bitmap getBitmap(int styleId);
  
	/**
	 * Gets descent of a font line. Descent is the magnitude
	 * of the negative vertical offset from the base line to the text bottom
	 * line. Descent is always positive or zero.
	 * 
	 * @param style 	the style
	 * @return 			the descent
	 */
	public abstract float getDescent(int style);
	
	/**
	 * Gets ascent of text. Ascent is the magnitude
	 * of the negative vertical offset from the base line to the text top
	 * line. Ascent is always positive or zero.
	 * 
	 * @param style 	the style
	 * @return 			the ascent
	 */
	public abstract float getAscent(int style);
}
