/*
 * Maps a numeric stroke code to hardwired color, width and dash pattern values using independent
 * switch statements. StrokeStyleCache creates one instance per code and reuses it. A code can
 * therefore have a color but no width or pattern; code 35 is red, with NaN width and a null
 * pattern.
 */
package com.galmelor.pointer.lib.label.style;

import java.nio.FloatBuffer;

/**
 * This class provides stroke styles by a numeric style code.
 *
 * The code is matched to one of a fixed set of hardwired stroke styles.
 */
class StrokeStyleByCode implements StrokeStyle {
	final StrokeStyleCache owner;
	final int type;

	StrokeStyleByCode(StrokeStyleCache styleCache, int code) {
		this.owner = styleCache;
		this.type = code;
	}

	@Override
	public int getColor() {
		// Colors are 0xaarrggbb, all fully opaque; any code not listed gets white, 0xffffffff.
		switch (type) {
		case 35:
		case 36:
		case 54:
		case 55:
		case 56:
		case 59:
		case 61:
		case 64:
		case 65:
		case 67:
		case 68:
		case 70:
		case 72:
		case 73:
		case 74:
		case 76:
		case 130:
		case 171:
		case 501:
			return 0xffff0000;
		case 90:
		case 91:
		case 92:
		case 505:
		case 508:
		case 510:
			return 0xff00f5f5;
		case 95:
		case 96:
		case 97:
		case 502:
		case 503:
		case 504:
			return 0xff00ffff;
		case 148:
		case 149:
			return 0xff00ff00;
		case 153:
		case 154:
		case 155:
		case 156:
		case 522:
		case 523:
			return 0xffcdad00;
		case 520:
			return 0xffcd8900;
		default:
			return 0xffffffff;
		}
	}

	@Override
	public float getWidth() {
		// Each width equals the sum of the absolute values in the same code's dash pattern. For
		// code 130 that is 40 + 11 + 8 + 11 = 70; for code 131 it is 40 + 5 × 6.8 + 4 × 4 = 90.
		switch (type) {
		case 61:
		case 80:
		case 536:
			return 50.0f;
		case 72:
		case 135:
			return 60.0f;
		case 73:
		case 74:
		case 134:
		case 535:
			return 70.0f;
		case 76:
			return 30.0f;
		case 130:
			return 70.0f;
		case 131:
		case 132:
			return 90.0f;
		case 133:
			return 80.0f;
		case 136:
			return 100.0f;
		}
		// Codes without a width give NaN instead of a default, so callers must check for it.
		return  Float.NaN;
	}

	@Override
	public FloatBuffer getDashPattern() {
		// The codes with a pattern are exactly those with a width. Each call wraps a fresh array,
		// so changing one returned buffer does not affect later results.
		switch (type) {
		case 61:
			return FloatBuffer.wrap(new float[] { 25.0f, -25.0f } );
		case 76:
			return FloatBuffer.wrap(new float[] { 20.0f, -10.0f } );
		case 72:
			return FloatBuffer.wrap(new float[] { 50.0f, -10.0f } );
		case 73:
		case 74:
		case 535:
			return FloatBuffer.wrap(new float[] { 60.0f, -10.0f } );
		case 130:
			return FloatBuffer.wrap(new float[] { 40.0f, -11.0f, 8.0f, -11.0f } );
		case 131:
		case 132:
			return FloatBuffer.wrap(new float[] { 40.0f, -6.8f, 4.0f, -6.8f, 4.0f, -6.8f, 4.0f, -6.8f, 4.0f, -6.8f } );
		case 133:
			return FloatBuffer.wrap(new float[] { 40.0f, -7.0f, 4.0f, -7.0f, 4.0f, -7.0f, 4.0f, -7.0f } );
		case 134:
			return FloatBuffer.wrap(new float[] { 40.0f, -7.33f, 4.0f, -7.33f, 4.0f, -7.34f } );
		case 135:
			return FloatBuffer.wrap(new float[] { 40.0f, -8.0f, 4.0f, -8.0f } );
		case 136:
			return FloatBuffer.wrap(new float[] { 60.0f, -8.5f, 2.0f, -8.5f, 2.0f, -8.5f, 2.0f, -8.5f } );
		case 80:
		case 536:
			return FloatBuffer.wrap(new float[] { 40.0f, -10.0f } );
		}
		return null;
	}
}
