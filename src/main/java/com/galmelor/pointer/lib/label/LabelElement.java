/*
 * Base type for the parts of a label template, holding each part's baseline offset and its owning
 * template.
 */
package com.galmelor.pointer.lib.label;

public abstract class LabelElement {
	protected float baseline;
	protected final LabelTemplate template;
	
	protected LabelElement(LabelTemplate template) {
		this.template = template;
	}
	
	public float getBaseline() {
		return baseline;
	}
}
