package com.galmelor.pointer.lib.label.text;

import android.graphics.Paint;

import com.galmelor.pointer.lib.label.PaintSource;

/**
 * Label text styling.
 *
 * Also see {@link LabelStyleProvider}.
 */
public class LabelStyle implements PaintSource {

	/**
	 * Each style owns its own Paint. The repository sets color, typeface and scale on it after
	 * construction, so getColor reports those later settings.
	 */
	private final Paint paint = new Paint();
	private final int id;
	private final String description;
	private final float descent;
	private final float height;
	
	public LabelStyle(int id, String description, float descent, float height) {
		this.id = id;
        this.description = description;
        this.descent = descent;
        this.height = height;
		// The height doubles as the text size; a height of 12 gives a text size of 12.
		paint.setTextSize(this.height);
	}

	@Override
	public Paint getPaint() {
		return paint;
	}
	
	/**
	 * Gets color, in format <code>0xaarrggbb</code>.
	 *
	 * @return color
	 */
	public int getColor() {
		return paint.getColor();
	}

	/**
	 * Gets label descent. Descent is the magnitude
	 * of the negative vertical offset from the base line to the text bottom
	 * line. Descent is always positive or zero.
	 *
	 * @return descent
	 */
	public float getDescent() {
		return descent;
	}

	/**
	 * Gets a description of this style.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Gets text height. The height is also used as the text size.
	 *
	 * @return height
	 */
	public float getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

}
