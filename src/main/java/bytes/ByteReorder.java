package bytes;

public class ByteReorder {

    /**
     * Перестановка байт для платформозависимого представления в платформонезависимое.
     *
     * @param source исходный массив байт
     * @return массив с перезаписанными данными.
     */
    public static byte[] reorderBytes(byte[] source) {
        // Only the first 32 bytes are used; a shorter source makes arraycopy throw
        // IndexOutOfBoundsException.
        byte[] dest = new byte[32];
        System.arraycopy(source, 0, dest, 0, 32);

        // bytes in sequences

        for (int i = 0; i < 8; i++)
            if (i / 2 == 0) {
                // i / 2 is zero only for i = 0 and 1, so those two 4-byte groups trade their
                // 2-byte halves; groups 2 to 7 swap bytes within each pair.
                byte x;
                x = dest[i * 4];
                dest[i * 4] = dest[i * 4 + 2];
                dest[i * 4 + 2] = x;

                x = dest[i * 4 + 1];
                dest[i * 4 + 1] = dest[i * 4 + 3];
                dest[i * 4 + 3] = x;
            } else {
                byte x;
                x = dest[i * 4];
                dest[i * 4] = dest[i * 4 + 1];
                dest[i * 4 + 1] = x;

                x = dest[i * 4 + 2];
                dest[i * 4 + 2] = dest[i * 4 + 3];
                dest[i * 4 + 3] = x;
            }


        // reverse series order
        for (int i = 0; i < 16; i++) {
            byte x = dest[i];
            dest[i] = dest[i + 16];
            dest[i + 16] = x;
        }

        // reverse bytes order

        for (int i = 0; i < 8; i++) {
            // Reverses only the first 16 bytes, which after the previous loop came from positions
            // 16 to 31.
            byte x = dest[i];
            dest[i] = dest[15 - i];
            dest[15 - i] = x;
        }

        return dest;
    }
}
