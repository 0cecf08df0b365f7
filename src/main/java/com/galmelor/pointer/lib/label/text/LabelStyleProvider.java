package com.galmelor.pointer.lib.label.text;

import android.graphics.Bitmap;

/**
 * An interface for accessing labels, which retrieves label descriptions and renders label text.
 */
public interface LabelStyleProvider {
    /**
     * Retrieves the label style.
     *
     * @param styleID a style number
     *
     * @return a <code>LabelStyle</code> instance, or <code>null</code> if none was found
     */
    LabelStyle getStyle(int styleID);


    /**
     * Gets the descent for a style id. The repository returns NaN when the style is not found.
     */
    float getDescent(int styleID);

    float getHeight(int styleID);

    Bitmap renderText(int styleID, String text);
}
