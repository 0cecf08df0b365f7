/*
 * Packs two ints into one long, high half first, and reads the high half back.
 */
package app.bits;

public class BitPacking {
	public static int getHigh(long number) {
		return (int)(number >> 32);
	}
	public static long pack(int hi, int lo) {
		long result = hi;
		result = result << 32;
		result = result | (( (long)lo ) & 0xFFFFFFFFL);
		return result;
	}
}
