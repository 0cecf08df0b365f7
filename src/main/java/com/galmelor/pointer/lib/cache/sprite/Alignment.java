/*
 * Horizontal alignment with a fixed numeric index; fromName matches "center" or "right" ignoring
 * case and returns LEFT for null or any other name.
 */
package com.galmelor.pointer.lib.cache.sprite;

public enum Alignment
{
    LEFT(0), CENTER(1), RIGHT(2);

    public final int index;

    Alignment(final int index)
    {
        this.index = index;
    }

    public static Alignment fromName(final String name)
    {
        if (null == name) return LEFT;

        if (name.equalsIgnoreCase("center")) return CENTER;

        if (name.equalsIgnoreCase("right")) return RIGHT;

        return LEFT;
    }
}
