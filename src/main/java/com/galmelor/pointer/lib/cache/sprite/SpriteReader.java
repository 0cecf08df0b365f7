/*
 * Reads one sprite from a little-endian byte buffer. The first int is the byte offset of a block
 * of floats giving x, y, left bound, top bound, size and rotation at 0, 4, 8, 12, 16 and 20 past
 * that offset. The float getters use absolute reads, while getBitmap moves the buffer position.
 */
package com.galmelor.pointer.lib.cache.sprite;

import android.graphics.Bitmap;

import com.galmelor.pointer.lib.drawing.view.Marker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpriteReader implements Marker
{
    private final ByteBuffer buffer;

    private final int baseOffset;

    public SpriteReader(final ByteBuffer sprite)
    {
        buffer = sprite;

        buffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
        baseOffset = buffer.getInt();
        buffer.order(ByteOrder.LITTLE_ENDIAN).rewind();
    }

    @Override
    public float getBoundsLeft()
    {
        return buffer.getFloat(baseOffset + 8);
    }

    @Override
    public Bitmap getBitmap()
    {
        // Width and height are read from bytes 4 and 8, which leaves the position at 12, where the
        // ARGB_8888 pixel data starts.
        buffer.order(ByteOrder.LITTLE_ENDIAN).position(4);

        final Bitmap b = Bitmap.createBitmap(buffer.getInt(), buffer.getInt(), Bitmap.Config.ARGB_8888);

        b.copyPixelsFromBuffer(buffer);

        return b;
    }

    @Override
    public float getBoundsTop()
    {
        return buffer.getFloat(baseOffset + 12);
    }

    @Override
    public float getRotation()
    {
        return buffer.getFloat(baseOffset + 20);
    }

    @Override
    public float getSize()
    {
        return buffer.getFloat(baseOffset + 16);
    }

    @Override
    public float getX()
    {
        return buffer.getFloat(baseOffset + 0);
    }

    @Override
    public float getY()
    {
        return buffer.getFloat(baseOffset + 4);
    }
}
