/*
 * Maps element positions of one label template to the paint used to draw them. Text elements are
 * resolved through the style provider by their label style number and memoised per index in a
 * sparse array. Line elements share one white paint source.
 */
package com.galmelor.pointer.lib.label;

import android.support.v4.util.SparseArrayCompat;

import com.galmelor.pointer.lib.label.text.LabelStyleProvider;

public class LabelPaintCache {
	private static final PaintSource DEFAULT_PAINT = new WhitePaintSource();
	private final LabelTemplate template;
	private final LabelStyleProvider styleSource;
	private final SparseArrayCompat<PaintSource> cache = new SparseArrayCompat<PaintSource>();
	
	public LabelPaintCache(LabelTemplate template, LabelStyleProvider styleSource) {
		this.template = template;
		this.styleSource = styleSource;
	}
	
	public PaintSource getPaint(int elementIndex) {
		PaintSource paint;
		// A cached entry short-circuits the lookup; only text styles are ever stored, so line
		// elements reach the type checks on every call.
		if (null != (paint = cache.get(elementIndex))) {
			return paint;
		}
		
		final LabelElement element = template.getElement(elementIndex);
		if (element instanceof TextLabel) {
			paint = styleSource.getStyle(((TextLabel)element).getLabelStyle());
			cache.put(elementIndex, paint);
		}
		else if (element instanceof LineElement) {
			paint = DEFAULT_PAINT;
		}
		
		return paint;
	}

}
