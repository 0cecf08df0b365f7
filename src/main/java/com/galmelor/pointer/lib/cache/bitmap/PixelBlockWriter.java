/*
 * Renders a label's text through LabelStyleProvider and writes it to a file channel as one block:
 * a little-endian header followed by the bitmap's raw pixels, the layout PixelBlock reads back.
 * Callers set the public kind, angle and path before writeTo. Nothing is written when path is null
 * or empty or when no bitmap is rendered.
 */
package com.galmelor.pointer.lib.cache.bitmap;

import android.graphics.Bitmap;

import app.layer.cache.attribute.AttributeWriter;

import com.galmelor.pointer.lib.label.text.LabelStyleProvider;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class PixelBlockWriter implements AttributeWriter {
	public int kind = 0;
	/**
	 * Stays NaN in the header unless a caller sets it.
	 */
	public float angle = Float.NaN;
	public String path = null;
	
	private final LabelStyleProvider source;

	public PixelBlockWriter(LabelStyleProvider source) {
		this.source = source;
	}

	@Override
	public void writeTo(FileChannel outputStream) throws IOException {
		if(path == null || path.equals(""))
			return;
		
		Bitmap bitmap = this.source.renderText(kind, path);
		if(bitmap == null)
			return;
		
		// 28-byte header (kind, angle, height, 0, descent, width, height) followed by the pixels
		ByteBuffer image = ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmap.getHeight() + 28);
		((Buffer) image.order(ByteOrder.LITTLE_ENDIAN)).position(0);

		// Absolute puts leave the position untouched. The buffer is sized rowBytes × height + 28,
		// so 400 row bytes and a height of 20 give 8028 bytes.
		image.putInt(0, kind);
		image.putFloat(4, angle);
		image.putFloat(8, source.getHeight(kind));
		image.putFloat(12, 0f);
		image.putFloat(16, source.getDescent(kind));

		image.putInt(20, bitmap.getWidth());
		image.putInt(24, bitmap.getHeight());

		bitmap.copyPixelsToBuffer(((Buffer) image).position(28));

		((Buffer) image.order(ByteOrder.LITTLE_ENDIAN)).rewind();
		// Rewound so the whole buffer, header included, is written starting at byte 0.
		outputStream.write(image);
	}

}
