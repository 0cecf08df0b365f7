/*
 * Writes one rendered label bitmap as a cache entry. The record is mapped straight from the file
 * at the channel's current position and is little-endian. It holds a length word, the bitmap width
 * and height, the raw pixels, then six floats: the two offsets, a horizontal shift, a vertical
 * shift, the height and a zero.
 */
package com.galmelor.pointer.lib.services;

import android.graphics.Bitmap;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import geo.drawing.CoordinateSystem;
import cache.CacheEntryWriter;
import com.galmelor.pointer.lib.label.LabelTemplate;

class LabelBitmapWriter implements CacheEntryWriter {
    final GenerateLabelsService service;
    final Bitmap bitmap;
    final float[] offsets;
    final LabelTemplate layout;

    LabelBitmapWriter(final GenerateLabelsService service,
                      final Bitmap bitmap,
                      final float[] offsets,
                      final LabelTemplate template) {
        this.service = service;
        this.bitmap = bitmap;
        this.offsets = offsets;
        this.layout = template;
    }

    @Override
    public void write(final FileChannel channel, final double width, final double height, final CoordinateSystem coordinateSystem) throws IOException {
        // This counts nine 4-byte words (three ints and six floats) plus the pixel rows. A 10x4
        // bitmap with 40-byte rows needs 36 + 160 = 196 bytes.
        final int length = 9*4 + bitmap.getHeight() * bitmap.getRowBytes();
        final long newLength = channel.size() + length;
        final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, channel.position(), length);
        try {
            buffer.order(ByteOrder.LITTLE_ENDIAN).position(0);
            // The stored length leaves out the first six words, so it covers the pixels plus the
            // last three floats: 196 - 24 = 172 in the example.
            buffer.putInt(length - 6*4);
            buffer.putInt(bitmap.getWidth());
            buffer.putInt(bitmap.getHeight());
            // copyPixelsToBuffer moves the buffer position past the pixel bytes, so the floats are
            // written right after them.
            bitmap.copyPixelsToBuffer(buffer);
            buffer.putFloat(offsets[0]);
            buffer.putFloat(offsets[1]);

            // translate x offset
            switch (layout.getHorizontalAlign()) {
                case CENTER:
                    buffer.putFloat(-bitmap.getWidth()/2f);
                    break;
                case RIGHT:
                    buffer.putFloat(-bitmap.getWidth()/1f);
                    break;
                default:
                    buffer.putFloat(0f);
            }

            // translate y
            buffer.putFloat(layout.getBaseline() - bitmap.getHeight());

            // height, followed by a zero
            buffer.putFloat(bitmap.getHeight());
            buffer.putFloat(0f);
        } finally {
            // This runs even when writing fails. It sets the channel position to the file size
            // before the write plus the record length.
            channel.position(newLength);
        }
    }
}
