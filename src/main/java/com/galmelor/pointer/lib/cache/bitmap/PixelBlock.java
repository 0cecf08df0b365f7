/*
 * Reads back one rendered label block in the layout PixelBlockWriter produces: header fields at
 * byte offsets 0 to 24 and pixels from offset 28. The block is exposed through getters and can be
 * rebuilt into an ARGB_8888 Bitmap.
 */
package com.galmelor.pointer.lib.cache.bitmap;

import android.graphics.Bitmap;

import app.layer.cache.attribute.AttributeCacheReader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PixelBlock extends AttributeCacheReader {
	/**
	 * Field initializers run after super(image), so this takes the inherited buffer as the
	 * superclass constructor left it.
	 */
	private final ByteBuffer image = buffer;

	public PixelBlock(ByteBuffer image) {
		super(image);
	}

	public Bitmap createBitmap() {
		final Bitmap bitmap = Bitmap.createBitmap(image.getInt(20), image.getInt(24), Bitmap.Config.ARGB_8888);
		// copyPixelsFromBuffer advances the position; rewinding afterwards lets the block be read
		// again from byte 0.
		bitmap.copyPixelsFromBuffer(((Buffer) image).position(28));
		((Buffer) image.order(ByteOrder.LITTLE_ENDIAN)).rewind();
		return bitmap;
	}

	public int getHeight() {
		return image.getInt(24);
	}

	public float getBoundsLeft() {
		return image.getFloat(12);
	}

	public float getBoundsTop() {
		return image.getFloat(16);
	}

	public float getRotation() {
		return image.getFloat(4);
	}

	public float getSize() {
		return image.getFloat(8);
	}

	public int getKind() {
		return image.getInt(0);
	}
}
